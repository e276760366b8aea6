package app.survey.model

import app.survey.data.answer.Answer

typealias SurveyAnswer<T> = Answer<T>
typealias TextAnswer = app.survey.data.answer.TextAnswer
/** A choice is stored as the chosen option's value. */
typealias ChoiceAnswer = app.survey.data.answer.TextAnswer

/**
 * One row of a survey screen: its title or a question.
 */
interface SurveyElement {
    val id: String
}

data class SurveyTitle(override val id: String, val title: String) : SurveyElement

data class SurveyOption(val text: String, val value: String)

data class TextQuestion(
    override val id: String,
    val title: String,
    val required: Boolean,
    val answer: TextAnswer
) : SurveyElement

data class ChoiceQuestion(
    override val id: String,
    val title: String,
    val required: Boolean,
    val options: List<SurveyOption>,
    val answer: ChoiceAnswer
) : SurveyElement
