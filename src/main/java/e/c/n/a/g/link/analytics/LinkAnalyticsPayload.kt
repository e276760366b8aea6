/*
 * An analytics event named "link_action.v1" that describes one link action on one data object. Its
 * parameters combine identifiers, type and title from the object with the link key name and URL
 * from the action model.
 */
package e.c.n.a.g.link.analytics

import app.analytics.tracking.EventSink
import app.action.link.LinkActionModel
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.canonicalType

internal class LinkAnalyticsPayload(
    private val dataObject: DataObject,
    private val actionModel: LinkActionModel,
) : EventSink {
    override val name = "link_action.v1"
    /**
     * The map is built once at construction, so later changes to dataObject or actionModel are not
     * reflected.
     */
    override val parameters = mapOf(
        "originalSerial" to dataObject.originalSerial,
        "objectId" to dataObject.serial,
        "linkType" to actionModel.key.name,
        "objectType" to dataObject.canonicalType(),
        "objectSubType" to dataObject.detailsDisplayType,
        "title" to dataObject.name(),
        "url" to actionModel.url,
    )
}
