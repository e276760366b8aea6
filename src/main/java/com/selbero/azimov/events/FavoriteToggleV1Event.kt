/*
 * Builds the v1 analytics payload for favoriting or unfavoriting an object. Each read of
 * parameters assembles a fresh insertion-ordered map from the object's canonical type, display
 * subtype, serial and name.
 */
package com.selbero.azimov.events

import app.analytics.tracking.EventSink
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.canonicalType

/**
 * An event triggered whenever an object is favorited (or unfavorited).
 * This is the "v1" logging scheme.
 */
class FavoriteToggleV1Event(
    private val dataObject: DataObject,
    private val favorite: Boolean
) : EventSink {

    override val name = "favorite_toggle.v1"

    override val parameters : Map<String, Any>
        get() {
            val params = LinkedHashMap<String, Any>()
            params["favoriteType"] = "favorite"
            params["objectType"] = dataObject.canonicalType()
            params["objectSubType"] = dataObject.detailsDisplayType
            params["objectId"] = dataObject.serial
            params["title"] = dataObject.name()
            // The toggle is sent as 1 for favorite and 0 for unfavorite.
            params["value"] = if (favorite) 1 else 0
            return params
        }
}
