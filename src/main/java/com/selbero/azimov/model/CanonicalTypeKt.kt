package com.selbero.azimov.model

import java.util.Locale

/**
 * Return standard data type name for a data object.
 *
 * Some subtypes of [DataObject] are mapped to fixed names; any other object
 * uses its own type in lower case.
 */
fun DataObject.canonicalType(): String {
    // The fallback lowercases with the default locale, so its output can differ between device
    // locales.
    return when (this) {
        is Event -> "session"
        is Attendee -> "attendee"
        is Venue -> "venue"
        is EventType -> "entity"
        else -> typeName.lowercase(Locale.getDefault())
    }
}
