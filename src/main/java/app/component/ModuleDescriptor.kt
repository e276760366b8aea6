/*
 * Contract a module implements to describe itself: a name, a version, its component bundles, and
 * two optional extras, feature bundles and cursor handlers keyed by string, both defaulting to
 * null.
 */
package app.component

import android.database.Cursor
import app.feature.Feature
import com.selbero.azimov.contracts.CursorItem
import com.selbero.azimov.contracts.TabHost
import com.selbero.azimov.model.DataObject

interface ModuleDescriptor {
    val moduleName: String
    val version: String
    val components: Array<ComponentBundle<out Payload>>

    val extraComponents: Array<ComponentBundle<out Feature>>?
        get() = null

    val cursorHandlers: Map<String, ((cursor: Cursor, host: TabHost, item: DataObject) ->
    CursorItem)>?
        get() = null
}
