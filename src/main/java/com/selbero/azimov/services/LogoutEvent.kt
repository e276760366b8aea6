/*
 * Analytics event named eb_logout.v1 with no parameters attached.
 */
package com.selbero.azimov.services

import app.analytics.tracking.EventSink

class LogoutEvent : EventSink {

    override val name: String = "eb_logout.v1"

    override val parameters: Map<String, Any> = emptyMap()

}
