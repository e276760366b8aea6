package com.selbero.azimov.agenda.updates

import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.canonicalType
import shared.core.analytics.model.ScreenView

/**
 * Event Detail Screen View
 */
class EventDetailScreenView(val nav: NavigationRequest) : ScreenView {

    override val name: String
        get() = buildEventName()

    override val title: String?
        get() = nav.title

    override val path: String
        get() = nav.urlString(false)

    /**
     * The [DataObject] of the navigation, loaded lazily on first use
     */
    private val dataObject: DataObject? by lazy {
        // The object is loaded once, on the first read of name or parameters. A null result is
        // kept as well and not retried.
        nav.loadDataObject()
    }

    /**
     * Build the event name
     *
     * @return the event name "[object_type] details", or an empty string without a data object
     */
    private fun buildEventName(): String {
        dataObject?.let { dataObject ->
            val eventNameBuilder = StringBuilder()
            val detailDisplayType = dataObject.detailsDisplayType
            if (detailDisplayType.startsWith("et_")) {
                // Everything after the first underscore is kept, with the other underscores turned
                // to spaces. For example, "et_speaker_bio" gives "speaker bio details".
                val displayType = detailDisplayType.substring(detailDisplayType.indexOf("_") + 1)
                eventNameBuilder.append(displayType.replace("_", " "))
            } else {
                // Any display type without the "et_" prefix falls back to canonicalType of the
                // object.
                eventNameBuilder.append(dataObject.canonicalType())
            }
            eventNameBuilder.append(" details")
            return eventNameBuilder.toString()
        }
        // With no data object the name is empty.
        return ""
    }

    /**
     * Build the parameters
     *
     * @return a map of parameters, defaults include:
     *  * objectId: the object's ID, default null
     *  * externalId: the object's external ID, default null
     *  * objectSubType: the object's sub type, default null
     *  * objectName: the object's name, default null
     */
    override val parameters: Map<String, Any?>
        get() {
            // All four keys are always present, and each value is null when the object failed to
            // load.
            return mutableMapOf<String, Any?>().apply {
                put("objectId", dataObject?.serial)
                put("externalId", dataObject?.originalSerial)
                put("objectSubType", dataObject?.detailsDisplayType)
                put("objectName", dataObject?.name())
            }
        }

}
