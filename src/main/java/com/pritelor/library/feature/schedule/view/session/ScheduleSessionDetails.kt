package com.pritelor.library.feature.schedule.view.session

import app.component.shortcut.ObjectIdentifier

interface ScheduleSessionDetails : ScheduleSessionItem {
    /**
     * Narrows the id from Any to ObjectIdentifier for session details.
     */
    override val key: ObjectIdentifier
    /** The URL of the session's picture */
    val pictureUrl: String?
    /** Determines if the session is To Be Announced */
    val isTba: Boolean
}
