package com.selbero.azimov.fragments

import app.analytics.tracking.EventSink

/**
 * Event to log events related to
 * the updating of an existing privacy setting
 *
 */
class PrivacySettingUpdateEvent(
    private val enabled: Boolean,
    private val userTracking: Boolean
) : EventSink {
    override val name: String
        get() = "privacy_setting_update.v1"

    /**
     * Both flags are always sent, including when false, in a fresh map on each read.
     */
    override val parameters: Map<String, Any>
        get() = mutableMapOf<String, Any>().apply {
            put("enabled", enabled)
            put("user_tracking", userTracking)
        }
}
