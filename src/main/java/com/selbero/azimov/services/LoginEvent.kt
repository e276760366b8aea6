package com.selbero.azimov.services

import analytics.events.Record

/**
 * Analytics record for a login, carrying the auth source it was given.
 */
class LoginEvent(authSource: String) : Record {

    override val name = "login.v1"

    /**
     * The only property is the auth source, under the key "auth_source".
     */
    override val properties: Map<String, Any> = mapOf("auth_source" to authSource)

}
