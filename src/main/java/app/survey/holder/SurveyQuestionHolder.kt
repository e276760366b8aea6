package app.survey.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.survey.model.SurveyAnswer
import io.reactivex.Observable

/**
 * A question row: shows [T] and emits the answers given in it.
 */
abstract class SurveyQuestionHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: T): Observable<SurveyAnswer<*>>
}
