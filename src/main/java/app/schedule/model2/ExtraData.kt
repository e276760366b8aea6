/*
 * Pairs an object identifier with one keyed value, which may be null.
 */
package app.schedule.model2

import app.component.shortcut.ObjectIdentifier

data class ExtraData(val id: ObjectIdentifier, val key: String, val value: Any?)
