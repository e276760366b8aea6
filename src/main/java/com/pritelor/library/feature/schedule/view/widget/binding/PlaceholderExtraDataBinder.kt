/*
 * Fills a session view's status label from one extra-data entry. bind must run on the view first;
 * before that, update does nothing.
 */
package com.pritelor.library.feature.schedule.view.widget.binding

import android.view.View
import android.widget.TextView
import app.schedule.R

/**
 * Shows the session's status (extra data "session_status", e.g. "Full") in its status label.
 */
open class PlaceholderExtraDataBinder : ExtraDataBinder {
    private var statusView: TextView? = null

    override fun bind(view: View) {
        statusView = view.findViewById(R.id.tv_session_status)
    }

    override fun update(extraData: Map<String, Any?>?) {
        // Any value type is shown through toString. A missing key or a null map gives null.
        val status = extraData?.get(STATUS_KEY)?.toString()
        statusView?.apply {
            text = status
            // A null or empty status hides the label, so a reused view does not keep an old
            // session's text.
            visibility = if (status.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    companion object {
        const val STATUS_KEY = "session_status"
    }
}
