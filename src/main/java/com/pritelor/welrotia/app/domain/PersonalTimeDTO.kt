package com.pritelor.welrotia.app.domain

import java.util.Date

/**
 * [PersonalTimeDTO] represents a `PersonalTime` model.
 */
data class PersonalTimeDTO(
    var id: String?,
    var name: String?,
    var description: String?,
    var location: String?,
    var startTime: Date?,
    var endTime: Date?
)
