/*
 * Binds one schedule session into a list row: title, subtitle, time, venue, thumbnail, an action
 * row and pluggable extra-data binders. A full bind runs every step and stores the session id in
 * the view's tag, which the shared click listener reads to post a navigation request to "/event".
 * bindWithPayloads redraws only the parts whose names appear as keys in the first payload map.
 * Time formatting and action updates run as jobs in the supplied background scope. Each new call
 * cancels the holder's previous job, so a recycled row does not get a stale result.
 */
package com.pritelor.library.feature.schedule.view.adapter

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import actions.core.ActionItem
import actions.core.ActionKey
import app.core.schedule.view.list.R
import app.action.layout.ActionLayoutConfig
import e.c.n.a.g.semantics.ScheduleSemantics
import com.pritelor.actions.integration.view.ActionBarPresenter
import com.pritelor.actions.integration.view.ActionViewFactory
import com.pritelor.actions.integration.view.ActionViewRow
import com.pritelor.library.feature.schedule.view.session.ScheduleSessionDetails
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.binding.ExtraDataBinder
import com.pritelor.library.feature.schedule.view.widget.binding.PlaceholderExtraDataBinder
import com.pritelor.library.feature.schedule.view.widget.binding.SemanticsExtraDataBinder
import com.pritelor.library.feature.schedule.view.widget.setGone
import com.pritelor.library.feature.schedule.view.widget.setVisible
import com.pritelor.ui.GlideApp
import com.selbero.azimov.agenda.ActionDispatcher
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.model.ThemeUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The default extraDataBinding list is built from the theme and semantics parameters, so a caller
 * passing its own list replaces both default binders.
 */
open class SessionViewHolder(
    itemView: View,
    protected open val dateFormatter: ScheduleDateFormatter,
    protected open val actionViewRecycler: ActionViewFactory,
    protected open val actionOnClick: ((ActionItem) -> Unit)?,
    protected open val backgroundScope: CoroutineScope,
    private val semantics: ScheduleSemantics,
    protected open val theme: ScheduleTheme,
    protected open val actionLayoutConfig: ActionLayoutConfig,
    protected open val extraDataBinding: List<ExtraDataBinder> = listOf(
        PlaceholderExtraDataBinder(),
        SemanticsExtraDataBinder(theme, semantics)
    )
) : ScheduleViewHolder<ScheduleSessionDetails>(itemView) {

    /**
     * Each id must exist in the inflated layout; a missing one makes construction fail because
     * these properties are declared non-null.
     */
    protected open val titleView: TextView = itemView.findViewById(R.id.tv_session_title)
    protected open val subtitleView: TextView = itemView.findViewById(R.id.tv_session_subtitle)
    protected open val timeView: TextView = itemView.findViewById(R.id.tv_session_time)
    protected open val venueView: TextView = itemView.findViewById(R.id.tv_session_venue)
    protected open val locationIcon: ImageView = itemView.findViewById(R.id.iv_location)
    protected open val thumbnailView: ImageView = itemView.findViewById(R.id.iv_session_thumbnail)
    protected open val dividerView: View = itemView.findViewById(R.id.divider_action_container)
    protected val actionRow: ActionViewRow = itemView.findViewById(R.id.avr_action_container)

    // Opens the session whose id is stored in the clicked view's tag
    private object EventClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            // The tag is read with a safe cast, so a view without a String tag yields a request
            // with a null session key rather than an exception.
            val navRequest = NavigationRequest("/event").also { it.setSessionKey(view.tag as? String) }
            ActionDispatcher.post(navRequest)
        }
    }

    /**
     * Handles to the latest background jobs, kept so the next bind can cancel work started for the
     * item this holder showed before.
     */
    protected open var timeJob: Job? = null
    protected open var actionsJob: Job? = null

    init {
        // One stateless listener object is shared by all holders; it depends on bind having set
        // itemView.tag.
        itemView.setOnClickListener(EventClickListener)
        actionRow.recycler = actionViewRecycler
        actionRow.actionOnClick = actionOnClick
        actionRow.layoutManager = ActionBarPresenter(
            actionLayoutConfig.primaryActions,
            actionLayoutConfig.secondaryActions
        ).also {
            // The presenter reports whether the action list is empty. The divider becomes
            // INVISIBLE and keeps its space, while the row becomes GONE; both show again when
            // actions appear.
            it.emptyListener = { isEmpty ->
                if (isEmpty) {
                    dividerView.visibility = View.INVISIBLE
                    actionRow.visibility = View.GONE
                } else {
                    dividerView.visibility = View.VISIBLE
                    actionRow.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun updateTime(item: ScheduleSessionDetails) {
        // Cleared at once so a recycled row does not show the previous item's time while the new
        // job runs.
        timeView.text = null
        timeView.contentDescription = null
        timeJob?.cancel() // Cancel previous task
        timeJob = backgroundScope.launch {
            val timeDisplayText: String?
            val timeDisplayContentDescription: String?
            if (item.timeDisplay != null) {
                timeDisplayText = item.timeDisplay
                timeDisplayContentDescription = item.timeDisplay
            } else {
                val formattedTime = dateFormatter.formatTimeRange(
                    item.timeStart,
                    item.timeStop,
                    item.isTba
                )
                timeDisplayText = formattedTime.first
                timeDisplayContentDescription = formattedTime.second
            }

            // View changes must happen on the main thread, while the formatting above runs on
            // whatever dispatcher backgroundScope uses.
            withContext(Dispatchers.Main) {
                // Only values from Typeface.NORMAL (0) to BOLD_ITALIC (3) are valid styles; any
                // other value leaves the current typeface untouched.
                if (theme.secondaryTextStyle() in Typeface.NORMAL..Typeface.BOLD_ITALIC) {
                    timeView.setTypeface(null, theme.secondaryTextStyle())
                }
                timeView.text = timeDisplayText
                timeView.contentDescription = timeDisplayContentDescription
            }
        }
    }

    protected open fun updateActions(actions: Map<ActionKey, ActionItem>) {
        actionsJob?.cancel() // Cancel previous task
        // The job only hops to the main thread to assign the map; cancelling the previous job
        // drops an older map that has not been applied yet.
        actionsJob = backgroundScope.launch {
            withContext(Dispatchers.Main) {
                actionRow.actions = actions
            }
        }
    }

    protected open fun bindExtraData(extraData: Map<String, Any?>?) {
        // Every binder receives the same map, which may be null.
        extraDataBinding.forEach {
            it.update(extraData)
        }
    }

    protected open fun bindSubtitle(item: ScheduleSessionDetails) {
        if (!item.subtitle.isNullOrEmpty()) {
            subtitleView.apply {
                if (theme.secondaryTextStyle() in Typeface.NORMAL..Typeface.BOLD_ITALIC) {
                    setTypeface(null, theme.secondaryTextStyle())
                }
                text = item.subtitle
                setVisible(this)
            }
        } else {
            setGone(subtitleView)
        }
    }

    protected open fun bindThumbnail(item: ScheduleSessionDetails) {
        // Hidden first so that an item without a picture clears the thumbnail left by the previous
        // item bound to this recycled row.
        setGone(thumbnailView)

        val pictureUrl = item.pictureUrl ?: return
        setVisible(thumbnailView)
        thumbnailView.clipToOutline = true
        // Glide loads asynchronously, tied to itemView; if the load fails, the themed placeholder
        // drawable is shown instead.
        GlideApp.with(itemView)
            .load(pictureUrl)
            .error(ThemeUtils.getDrawable("ic_session_thumbnail_placeholder", true))
            .into(thumbnailView)
    }

    protected open fun bindTitle(item: ScheduleSessionDetails) {
        // A blank title (empty or only whitespace) hides the view, whereas the subtitle and venue
        // hide only when null or empty.
        if (!item.title.isBlank()) {
            titleView.apply {
                if (theme.primaryTextStyle() in Typeface.NORMAL..Typeface.BOLD_ITALIC) {
                    setTypeface(null, theme.primaryTextStyle())
                }

                text = item.title
                setVisible(this)
            }
        } else {
            setGone(titleView)
        }
    }

    /**
     * The venue text and the location icon always share the same visibility.
     */
    protected open fun bindVenue(item: ScheduleSessionDetails) {
        if (!item.venue.isNullOrEmpty()) {
            venueView.text = item.venue
            setVisible(venueView)
            setVisible(locationIcon)
        } else {
            setGone(venueView)
            setGone(locationIcon)
        }
    }

    override fun bind(item: ScheduleSessionDetails) {
        // Run for extra data binders
        extraDataBinding.forEach {
            // Binders attach to the row's views here, before bindExtraData later in this method
            // feeds them data.
            it.bind(itemView)
        }

        updateTime(item)
        bindTitle(item)
        bindSubtitle(item)
        bindVenue(item)
        updateActions(item.actions)
        bindExtraData(item.extraData)
        bindThumbnail(item)
        // Set last; EventClickListener reads this id when the row is tapped.
        itemView.tag = item.key.id
    }

    @Suppress("NestedBlockDepth", "CyclomaticComplexMethod")
    override fun bindWithPayloads(item: ScheduleSessionDetails, payloads: List<Any>) {
        // An empty payload list returns without redrawing anything.
        if (payloads.isEmpty()) return

        // Only the first payload is used, and only if it is a Map. Its keys name the changed
        // fields: a map with keys "title" and "venue" rebinds just the title and the venue, and
        // the values are ignored.
        val payload = payloads[0] as? Map<*, *> ?: return

        if (payload.containsKey("title")) {
            bindTitle(item)
        }

        if (payload.containsKey("subtitle")) {
            bindSubtitle(item)
        }

        // Rebind whenever any time field changes
        if (payload.containsKey("timeStart") ||
            payload.containsKey("timeStop") ||
            payload.containsKey("isTba") ||
            payload.containsKey("timeDisplay")
        ) {
            updateTime(item)
        }

        if (payload.containsKey("venue")) {
            bindVenue(item)
        }

        if (payload.containsKey("actions")) {
            updateActions(item.actions)
        }

        if (payload.containsKey("extraData")) {
            bindExtraData(item.extraData)
        }

        if (payload.containsKey("pictureUrl")) {
            bindThumbnail(item)
        }
    }
}
