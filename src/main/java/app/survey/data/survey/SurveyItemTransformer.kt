package app.survey.data.survey

import app.survey.model.ChoiceAnswer
import app.survey.model.ChoiceQuestion
import app.survey.model.SurveyElement
import app.survey.model.SurveyOption
import app.survey.model.SurveyTitle
import app.survey.model.TextAnswer
import app.survey.model.TextQuestion
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * Turns survey_item rows into screen elements and back. Item type "title" is the survey header;
 * type "question" has question type "text" or "choice". Options are a JSON array of
 * {"text", "value"}; parameters a JSON object whose "required" marks a question that must be answered.
 */
open class SurveyItemTransformer {

    private val gson = Gson()
    private val optionsType = object : TypeToken<List<SurveyOption>>() {}.type

    open fun transform(item: SurveyItem): SurveyElement? {
        val required = item.parameters
            ?.let { gson.fromJson(it, JsonObject::class.java)?.get("required")?.asBoolean } ?: false
        return when {
            item.type == "title" -> SurveyTitle(item.id, item.title)
            item.type != "question" -> null
            item.questionType == "text" -> TextQuestion(item.id, item.title, required, TextAnswer(item.id, null, ""))
            item.questionType == "choice" -> ChoiceQuestion(item.id, item.title, required,
                item.options?.let { gson.fromJson<List<SurveyOption>>(it, optionsType) }.orEmpty(),
                ChoiceAnswer(item.id, null, ""))
            else -> null
        }
    }

    open fun toItem(index: Int, surveyId: String, element: SurveyElement): SurveyItem {
        fun item(type: String, title: String, questionType: String?, required: Boolean, options: String?) =
            SurveyItem(element.id, title, type, questionType, true, index, null, surveyId, options,
                if (required) "{\"required\":true}" else null)
        return when (element) {
            is SurveyTitle -> item("title", element.title, null, false, null)
            is TextQuestion -> item("question", element.title, "text", element.required, null)
            is ChoiceQuestion -> item("question", element.title, "choice", element.required, gson.toJson(element.options))
            else -> throw IllegalArgumentException("Unknown survey element ${element.id}")
        }
    }
}
