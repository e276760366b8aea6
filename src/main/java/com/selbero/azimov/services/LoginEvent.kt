/*
 * Analytics event named login.v1 carrying the given authentication source as auth_source.
 */
package com.selbero.azimov.services

import app.analytics.tracking.EventSink

class LoginEvent(authSource: String) : EventSink {

    override val name = "login.v1"

    override val parameters: Map<String, Any> = mapOf("auth_source" to authSource)

}
