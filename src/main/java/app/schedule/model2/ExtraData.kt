package app.schedule.model2

import com.pritelor.component.shortcut.ObjectIdentifier

/**
 * Equality and hashCode cover id, key and value, and value may be null.
 */
data class ExtraData(val id: ObjectIdentifier, val key: String, val value: Any?)
