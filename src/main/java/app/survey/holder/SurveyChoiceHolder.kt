/*
 * Shows a single-choice question as a radio group and turns the user's picks into updated answers.
 * bind keeps the question's answer and adds one button per option, with the option stored as the
 * button's tag. It checks the button whose value matches the kept answer and returns a stream of
 * copies of that answer that carry the newly picked value. refreshAnswer replaces the kept answer,
 * so later picks are copied from the newer state.
 */
package app.survey.holder

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.survey.R
import app.survey.model.ChoiceAnswer
import app.survey.model.ChoiceQuestion
import app.survey.model.SurveyAnswer
import app.survey.model.SurveyOption
import com.jakewharton.rxbinding2.widget.checkedChanges
import com.selbero.azimov.view.AzimovRadioButton
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class SurveyChoiceHolder(itemView: View) : SurveyQuestionHolder<ChoiceQuestion>(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.tv_survey_text_question_title)
    private val optionsGroup: RadioGroup = itemView.findViewById(R.id.rg_survey_question_options)

    /**
     * Vertical padding for each option button in pixels, read once from a dimension resource and
     * truncated to Int.
     */
    private val optionPadding: Int

    init {
        optionPadding = itemView.context.resources.getDimension(R.dimen.survey_option_padding).toInt()
    }

    /**
     * Set by bind and refreshAnswer. The flatMap below reads it when a pick happens, not when bind
     * runs, so a refresh after bind changes what later copies are built from.
     */
    private lateinit var answer: ChoiceAnswer

    override fun bind(item: ChoiceQuestion): Observable<SurveyAnswer<*>> {
        answer = item.answer

        titleView.text = item.title
        // The holder is reused for other questions, so buttons left from the previous bind must go
        // before new ones are added.
        optionsGroup.removeAllViews()

        var checked: RadioButton? = null
        for (option in item.options) {
            val button = AzimovRadioButton(optionsGroup.context)
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            button.layoutParams = ViewGroup.LayoutParams(-1, -2)
            button.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            button.setPadding(0, optionPadding, 0, optionPadding)
            button.setTextAppearance(R.style.SurveyOptionText)
            button.text = option.text
            button.tag = option

            // If several options share the answer's value, the last one is checked. If none match,
            // the group is left with nothing checked.
            if (option.value == answer.value) {
                checked = button
            }

            optionsGroup.addView(button)
        }
        // The group is reset to no selection, and then only the matching button is checked. That
        // check happens before the stream is returned, and skipInitialValue drops the state
        // emitted on subscription, so the preset choice is not reported as a pick.
        optionsGroup.clearCheck()
        checked?.isChecked = true

        // Only buttons carrying an option produce a new answer.
        return optionsGroup.checkedChanges().skipInitialValue()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // A cleared group reports id -1, which finds no view. The tag is then null and
                    // the flatMap emits nothing.
                    val button = optionsGroup.findViewById<View>(it)
                    val tag = button?.tag
                    if (tag is SurveyOption) Observable.just(answer.copy(value = tag.value))
                    else Observable.empty()
                }
    }

    fun refreshAnswer(item: ChoiceQuestion) {
        answer = item.answer
    }
}
