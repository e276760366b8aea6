/*
 * Holds the survey heading row in a RecyclerView list and sets its text from a SurveyTitle. Unlike
 * the question holders, it returns no answer stream.
 */
package app.survey.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.survey.R
import app.survey.model.SurveyTitle

class SurveyTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.tv_survey_title)

    fun bindTitle(item: SurveyTitle) {
        titleView.text = item.title
    }
}
