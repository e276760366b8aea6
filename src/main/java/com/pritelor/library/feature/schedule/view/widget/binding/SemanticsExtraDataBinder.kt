/*
 * Shows a themed reason label for sessions whose extra data marks them as recommended. bind finds
 * the label; an update before bind changes nothing.
 */
package com.pritelor.library.feature.schedule.view.widget.binding

import android.view.View
import android.widget.TextView
import app.schedule.R
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import e.c.n.a.g.semantics.ScheduleSemantics

/**
 * Shows why a session is recommended (the configured reason text) when its extra data holds a
 * recommendation.
 */
open class SemanticsExtraDataBinder(
    private val theme: ScheduleTheme,
    private val semantics: ScheduleSemantics,
) : ExtraDataBinder {
    private var reasonView: TextView? = null

    override fun bind(view: View) {
        reasonView = view.findViewById(R.id.tv_session_reason)
    }

    override fun update(extraData: Map<String, Any?>?) {
        // Only the key's presence counts: a key with a null value still marks the session as
        // recommended, while a null map does not.
        val recommended = extraData?.containsKey(RECOMMENDATION_KEY) == true
        reasonView?.apply {
            // The text is cleared when the session is not recommended, so a reused view shows no
            // stale reason.
            text = if (recommended) semantics.sessionRecommendationReason else null
            // The colour is set on every update, from the theme's current week header colour.
            setTextColor(theme.weekHeaderColor)
            visibility = if (recommended) View.VISIBLE else View.GONE
        }
    }

    companion object {
        const val RECOMMENDATION_KEY = "recommendation"
    }
}
