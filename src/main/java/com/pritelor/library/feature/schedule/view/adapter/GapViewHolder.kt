/*
 * Shows a free-time gap between sessions as a list row. bind fills the duration, title and
 * session-count texts and formats the start-stop range off the main thread. A tap records an
 * analytics event, then posts a navigation request to a filtered sessions list. The item and
 * duration from the last bind are kept in fields that the click listener reads later. applyTheme
 * sets colours separately from binding.
 */
package com.pritelor.library.feature.schedule.view.adapter

import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.AnalyticsTrackUseCase
import app.schedule.R
import app.schedule.analytics.FreeTimeAnalyticsEvent
import e.c.n.a.g.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.session.ScheduleTimedItem
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.selbero.azimov.Controller
import com.selbero.azimov.agenda.ActionDispatcher
import com.selbero.azimov.events.NavigationRequest
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Displays a gap session in the schedule.
 */
open class GapViewHolder(
    itemView: View,
    protected open val dateFormatter: ScheduleDateFormatter,
    protected open val backgroundScope: CoroutineScope,
    protected open val analyticsTrackUseCase: AnalyticsTrackUseCase,
    protected open val semantics: ScheduleSemantics,
    protected open val theme: ScheduleTheme,
) : ScheduleViewHolder<ScheduleTimedItem>(itemView) {

    protected open val outerLayout: ConstraintLayout = itemView.findViewById(R.id.cl_gap)
    protected open val durationTv: TextView = itemView.findViewById(R.id.tv_gap_time)
    protected open val timeTv: TextView = itemView.findViewById(R.id.tv_gap_title)
    protected open val descriptionTv: TextView = itemView.findViewById(R.id.tv_gap_subtitle)
    protected open val ctaTv: TextView = itemView.findViewById(R.id.tv_gap_action)
    /**
     * Set by bind and read by the click listener; null until the first bind, so a tap before then
     * tracks nothing.
     */
    private var selectedScheduleItem: ScheduleTimedItem? = null
    /**
     * Last formatted duration, sent with the analytics event; null when the duration text came out
     * empty.
     */
    private var selectedDuration: String? = ""
    /**
     * Range-formatting job of the current bind, kept so the next bind can cancel it.
     */
    protected open var backgroundJob: Job? = null

    /**
     * The listener is set once here but serves every item this holder is later bound to, because
     * it reads the fields at tap time rather than capturing an item.
     */
    init {
        // Setup click listener
        itemView.setOnClickListener {
            // Track analytics
            selectedScheduleItem?.also { item ->
                analyticsTrackUseCase.track(
                    FreeTimeAnalyticsEvent(item, selectedDuration)
                ) { it }
            }

            // Open the sessions list for the gap's time range
            ActionDispatcher.post(
                NavigationRequest(
                    selectedScheduleItem.sessionsUri,
                )
            )
        }
    }

    /**
     * Builds the /sessions navigation path from the localized title and both ends of the gap as
     * ISO offset date-time strings; on a null receiver both times are null.
     */
    private val ScheduleTimedItem?.sessionsUri: Uri
        get() {
            val startTimeIso = this?.timeStart?.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            val stopTimeIso = this?.timeStop?.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            return Uri.Builder()
                .path("/sessions")
                .appendQueryParameter("title", semantics.agendaGapFilteredListTitle)
                .appendQueryParameter("time_start", startTimeIso)
                .appendQueryParameter("time_stop", stopTimeIso)
                .build()
        }

    private fun updateGapTime(freeTimeScheduleItem: ScheduleTimedItem) {
        // Clearing first stops a recycled row from showing the previous item's range while the new
        // one is formatted.
        durationTv.text = null
        durationTv.contentDescription = null
        // Cancelling the earlier job keeps a slower previous format from overwriting this item's
        // text.
        backgroundJob?.cancel()
        backgroundJob = backgroundScope.launch {
            val (freeTime, freeTimeDescription) = dateFormatter.formatTimeRange(
                freeTimeScheduleItem.timeStart,
                freeTimeScheduleItem.timeStop,
                isTBA = false
            )
            // Views may only be touched on the main thread, so results are written after switching
            // to Dispatchers.Main.
            withContext(Dispatchers.Main) {
                durationTv.text = freeTime
                durationTv.contentDescription = freeTimeDescription
            }
        }
    }

    /**
     * Called by the factory once per created holder, not on each bind; the background is
     * recoloured only when it is a GradientDrawable.
     */
    fun applyTheme() {
        // Gap background
        (outerLayout.background as? GradientDrawable)?.let {
            it.setColor(theme.gapBackgroundColor())

            // Stroke width is read as whole pixels from a dimension resource.
            val strokeWidth = Controller.getContext().resources.getDimensionPixelOffset(R.dimen.gap_stroke_width)
            it.setStroke(strokeWidth, theme.gapBorderColor())
        }

        // Texts colors
        durationTv.setTextColor(theme.gapTimeTextColor())
        timeTv.setTextColor(theme.gapTitleTextColor())
        descriptionTv.setTextColor(theme.gapSubtitleTextColor())
        ctaTv.setTextColor(theme.gapActionTextColor())
    }

    /**
     * The item is stored before the texts are updated, so the click listener works with the item
     * this row currently shows.
     */
    override fun bind(item: ScheduleTimedItem) {
        // Update the time, duration and session count texts
        selectedScheduleItem = item
        updateGapTime(item)
        updateGapDuration(item)
        updateGapSessionCount(item)

        // Use the item key as View tag
        this.itemView.tag = item.key as? String

        // Update the action text
        ctaTv.text = semantics.agendaGapCellActionText
    }

    protected open fun updateGapSessionCount(freeTimeScheduleItem: ScheduleTimedItem) {
        // slotIndex is passed as the count; zero gives an empty string, which becomes null so the
        // text is cleared.
        val text = formatSessionCount(freeTimeScheduleItem.slotIndex).ifEmpty { null }
        descriptionTv.text = text
    }

    private fun formatSessionCount(sessionCount: Int): String {
        val res = Controller.getContext().resources

        return if (sessionCount == 0) {
            ""
        } else {
            // The count is passed twice: once to choose the plural form, once as the format
            // argument.
            res.getQuantityString(
                R.plurals.gap_session_count,
                sessionCount,
                sessionCount,
            )
        }
    }

    protected open fun updateGapDuration(freeTimeScheduleItem: ScheduleTimedItem) {
        // Both times must be set; !! throws NullPointerException otherwise.
        val text = formatDuration(freeTimeScheduleItem.timeStart!!, freeTimeScheduleItem.timeStop!!)
        selectedDuration = text.ifEmpty { null }
        this.timeTv.text = selectedDuration
    }

    private fun formatDuration(start: ZonedDateTime, stop: ZonedDateTime): String {
        val res = Controller.getContext().resources
        // Both counts are whole units truncated toward zero, e.g. a gap of 1h45 gives hours 1 and
        // minutes 105.
        val hours = ChronoUnit.HOURS.between(start, stop).toInt()
        val minutes = ChronoUnit.MINUTES.between(start, stop).toInt()

        // Just hours and maybe minutes format
        val hsStringId = R.plurals.gap_hours
        val hoursString = res.getQuantityString(hsStringId, hours, hours)
        // Whole-hour gaps show hours only: 120 minutes gives the hours text for 2.
        if (minutes == 60 || minutes % 60 == 0) { // forcing minutes to be "xh"
            return Controller.getContext().getString(R.string.gap_duration, hoursString)
        }

        // Under an hour, e.g. 45 minutes, returns the minutes text alone; above, e.g. 90 minutes,
        // keeps the 30 left after whole hours to combine with the 1-hour text below.
        val minutesString = if (minutes < 60) {
            // minutes only
            val msStringId = R.plurals.gap_minutes
            val min = minutes
            val minutesString = res.getQuantityString(msStringId, min, min)
            return Controller.getContext().getString(R.string.gap_duration, minutesString)
        } else if (minutes > 60) {
            val residualMinutes = minutes % 60
            val msStringId = R.plurals.gap_minutes
            val min = residualMinutes
            res.getQuantityString(msStringId, min, min)
        } else {
            // Can't happen
            return ""
        }

        // Mix of hours and minutes
        return Controller.getContext().getString(R.string.gap_duration_hours_minutes, hoursString, minutesString)
    }
}
