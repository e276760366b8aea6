/*
 * RecyclerView adapter that lists survey items by title. setSurveys replaces the whole list and
 * redraws every row. Each row stores its position in its view tag when bound, and one click
 * listener shared by all rows reads that tag back, looks up the item and forwards it to the
 * OnSurveyClickListener given at construction.
 */
package e.c.websurveys.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selbero.azimov.model.ThemeUtils
import com.selbero.azimov.model.ViewUtils
import app.core.websurveys.R

class WebSurveysAdapter(
        private var listener: OnSurveyClickListener?
) : RecyclerView.Adapter<WebSurveysAdapter.SurveyViewHolder>() {
    /**
     * Starts empty, so getItemCount is 0 until setSurveys is called.
     */
    private var surveys: List<WebSurveysListViewModel.SurveyList.Item> = emptyList()

    interface OnSurveyClickListener {
        fun onSurveyClicked(survey: WebSurveysListViewModel.SurveyList.Item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(parent.context)
        // itemClickListener is declared lower down, but as a property initializer it is set during
        // construction, before any holder can be created.
        return SurveyViewHolder(
                context,
                inflater.inflate(R.layout.item_websurvey, parent, false),
                itemClickListener
        )
    }

    override fun onBindViewHolder(holder: SurveyViewHolder, position: Int) {
        holder.bind(position, surveys[position])
    }

    override fun getItemCount() = surveys.size

    class SurveyViewHolder(
            context: Context,
            itemView: View,
            listener: View.OnClickListener
    ) : RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView

        /**
         * Theming runs once per holder, not on each bind, because rows are recycled with the same
         * views.
         */
        init {
            val layout = itemView.findViewById<RelativeLayout>(R.id.layout)
            // The layout and divider are optional in the row layout, and each is themed only when
            // found and when its drawable or colour resolves.
            if (layout != null) {
                val drawable = ThemeUtils.getThemedDrawable(context, R.drawable.row_background)
                if (drawable != null) {
                    ViewUtils.setBackgroundDrawable(layout, drawable)
                }
            }
            titleView = itemView.findViewById(R.id.title)
            ThemeUtils.ColorBuilder.with(context)
                    .resource(R.color.row_title_textColor)
                    .get()?.also {
                        titleView.setTextColor(it)
                    }
            itemView.findViewById<View?>(R.id.divider)?.also {
                ThemeUtils.ColorBuilder.with(context)
                        .resource(R.color.divider_line)
                        .get()?.also(it::setBackgroundColor)
            }
            itemView.setOnClickListener(listener)
        }

        fun bind(position: Int, viewModel: WebSurveysListViewModel.SurveyList.Item) {
            // The position stored here is what the click listener uses to find the item.
            // setSurveys rebinds every row, which keeps these tags in step with the list.
            itemView.tag = position
            titleView.text = viewModel.title
        }
    }

    fun setSurveys(surveys: List<WebSurveysListViewModel.SurveyList.Item>) {
        this.surveys = surveys
        notifyDataSetChanged()
    }

    private val itemClickListener = View.OnClickListener {
        // The tag is only ever set in bind, so a row is clickable for lookup once it has been
        // bound.
        val position = it.tag as Int
        // With no listener, clicks are ignored.
        if (listener != null) {
            listener?.onSurveyClicked(surveys[position])
        }
    }
}
