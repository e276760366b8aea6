/*
 * Shows a day section header whose title is formatted off the main thread by the shared
 * ScheduleDateFormatter and then set on the main thread. applyTheme colours the header once after
 * creation, while bind runs for each item.
 */
package com.pritelor.library.feature.schedule.view.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.pritelor.library.feature.schedule.view.session.ScheduleTimeItem
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.setStrokeColor
import com.pritelor.library.schedule.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class SectionViewHolder(
  itemView: View,
  protected val dateFormatter: ScheduleDateFormatter,
  protected val backgroundScope: CoroutineScope,
  protected val theme: ScheduleTheme
) : ScheduleViewHolder<ScheduleTimeItem>(itemView) {
  protected val sectionLayout: FrameLayout = itemView.findViewById(R.id.fl_section)
  protected val titleView: TextView = itemView.findViewById(R.id.tv_section_title)
  private var updateJob: Job? = null

  fun applyTheme() {
    // The gradient colours and stroke apply only when the layout background is a GradientDrawable;
    // the title colour is set in every case.
    val background = this.sectionLayout.background as? GradientDrawable
    background?.apply {
      colors = intArrayOf(
        this@SectionViewHolder.theme.sectionBackgroundStartColor(),
        this@SectionViewHolder.theme.sectionBackgroundEndColor()
      )
      setStrokeColor(this@SectionViewHolder.theme.sectionBorderColor())
    }

    this.titleView.setTextColor(theme.sectionTitleTextColor())
  }

  override fun bind(model: ScheduleTimeItem) {
    // Cleared first so that a recycled holder never shows the previous item's title while
    // formatting runs.
    this.titleView.text = null
    this.titleView.contentDescription = null

    // Cancelling the earlier job stops a slower previous bind from overwriting this item's title.
    updateJob?.cancel()
    updateJob = backgroundScope.launch {
      val formattedStartTime = this@SectionViewHolder.dateFormatter.formatStartTime(model.day)
      withContext(Dispatchers.Main) {
        this@SectionViewHolder.titleView.text = formattedStartTime.first
        this@SectionViewHolder.titleView.contentDescription = formattedStartTime.second
      }
    }
  }
}
