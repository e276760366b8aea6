/*
 * Shows a free-text question and emits an edited copy of its answer once the user stops typing.
 * bind fills the title and input from the question and returns the stream; refreshAnswer replaces
 * the answer that later copies are built from.
 */
package app.survey.holder

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.survey.R
import app.survey.model.SurveyAnswer
import app.survey.model.TextAnswer
import app.survey.model.TextQuestion
import com.jakewharton.rxbinding2.widget.textChanges
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class SurveyTextHolder(itemView: View) : SurveyQuestionHolder<TextQuestion>(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.tv_survey_text_question_title)
    private val inputView: EditText = itemView.findViewById(R.id.et_survey_question_item)

    private lateinit var answer: TextAnswer

    override fun bind(item: TextQuestion): Observable<SurveyAnswer<*>> {
        answer = item.answer

        titleView.text = item.title
        // The stored text is set before the stream exists, and skipInitialValue drops the value
        // emitted on subscription, so prefilled text is not reported as an edit.
        inputView.setText(item.answer.value)
        inputView.isSelected = false

        // Emits the edited answer once typing pauses.
        return inputView.textChanges().skipInitialValue()
                .observeOn(AndroidSchedulers.mainThread())
                .debounce(400L, TimeUnit.MILLISECONDS)
                .map {
                    // Copies whatever answer is stored at emission time, so refreshAnswer affects
                    // later edits.
                    answer.copy(value = it.toString())
                }
    }

    fun refreshAnswer(item: TextQuestion) {
        answer = item.answer
    }
}
