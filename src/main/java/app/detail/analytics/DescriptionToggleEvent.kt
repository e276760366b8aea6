/*
 * Reports a description being expanded or collapsed: the event name comes from the flag, and the
 * parameters are read from the data object on each access, because both are getters.
 */
package app.detail.analytics

import app.analytics.tracking.EventSink
import com.selbero.azimov.model.DataObject

class DescriptionToggleEvent(private val expanded: Boolean, private val dataObject: DataObject) : EventSink {
    override val name get() = if (expanded) "description_expand.v1" else "description_collapse.v1"

    override val parameters get() = mapOf<String, Any?>(
            "originalSerial" to dataObject.originalSerial,
            "objectType" to dataObject.typeName,
            "objectSubType" to dataObject.detailsDisplayType,
            "objectId" to dataObject.serial,
            "objectName" to dataObject.name()
    )
}
