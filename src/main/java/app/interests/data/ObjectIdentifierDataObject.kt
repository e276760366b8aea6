package app.interests.data

import app.component.shortcut.ObjectIdentifier
import com.selbero.azimov.model.DataObject

/** The schedule object this identifier names (its id is the serial), or null for an unknown type or id. */
internal fun ObjectIdentifier.toDataObject(): DataObject? {
    val segment = when (objectType.type) {
        "session", "private_session", "invite_session" -> "event"
        "entity" -> "index"
        else -> objectType.type
    }
    return id.toLongOrNull()?.let { DataObject.createFromUrlPath(segment, it) }
}
