package com.selbero.azimov.events

import app.analytics.tracking.EventSink
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.canonicalType

/**
 * An event triggered whenever an object is favorited (or unfavorited).
 * This is the "v2" logging scheme
 */
class FavoriteToggleV2Event(
    private val dataObject: DataObject,
    private val favorite: Boolean) : EventSink {

    override val name = "favorite_toggle.v2"

    // For "et_" display types, the text after the first underscore with spaces for underscores;
    // otherwise the canonical type.
    private val eventType: String
        get() = StringBuilder().apply {

            val t = dataObject.detailsDisplayType

            if (t.startsWith("et_")) {
                // Only text after the first underscore is kept, for example "et_keynote_talk"
                // becomes "keynote talk".
                append(t.substring(t.indexOf("_")+1).replace("_"," "))
            } else {
                append(dataObject.canonicalType())
            }
        }.toString()

    /**
     * A fresh read-only map is built on every read; the favorite state is sent as text rather than
     * the 1/0 used in v1.
     */
    override val parameters: Map<String, Any>
        get() =
            mapOf(
                    "title" to  dataObject.name(),
                    "type" to eventType,
                    "action_value" to if (favorite) "favorite" else "unfavorite",
                    "originalSerial" to dataObject.originalSerial,
                    "objectId" to  dataObject.serial,
                    "objectSubType" to dataObject.detailsDisplayType
            )
}
