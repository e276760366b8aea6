package com.selbero.azimov.services

import analytics.events.Record

class LogoutEvent : Record {

    override val name: String = "eb_logout.v1"

    override val properties: Map<String, Any> = emptyMap()

}
