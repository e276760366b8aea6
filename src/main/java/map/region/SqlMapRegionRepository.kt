/*
 * Loads one map region row by serial from the current schedule database and wraps it in a Single
 * of MapRegion. observeRegion calls queryRegion, which first adds any optional columns the table
 * has to the shared regionColumns list and then builds the SELECT from that list. Reading then
 * finds each value's cursor position through the same list, so the query and the reads must keep
 * the same column order. A missing row, a missing database handle or an SQLException all end in an
 * error emitted by the Single.
 */
package map.region

import android.database.SQLException
import app.component2.AppComponentImpl
import app.extensions.getAppComponent2
import app.extensions.productInstance
import com.squareup.sqldelight.db.SqlCursor
import com.selbero.azimov.agenda.ClassNameSet
import com.selbero.azimov.agenda.Database
import io.reactivex.Single

class SqlMapRegionRepository : MapRegionRepository {
    
    /**
     * The column list is shared by query building and reading, and serial is aliased as _id. The
     * three optional columns are appended only inside queryRegion, so lookups for them only find
     * an index after it has run.
     */
    val regionColumns: ClassNameSet = ClassNameSet(
        "map_region.serial _id",
        "map_region.name",
        "map_region.tiles_url",
        "map_region.gps_lat",
        "map_region.gps_long",
        "map_region.zoom_level",
        "map_region.show_main_map",
        "map_region.min_zoom",
        "map_region.max_zoom",
        "map_region.sort_order",
        "map_region.subtitle", 
        "map_region.ocean_map")
    
    /**
     * Returns null when there is no database handle or when the query throws an SQLException. The
     * caller owns the cursor and must close it.
     */
    private fun queryRegion(serial: Long): SqlCursor? {
        // Optional columns are only selected when the table has them
        if (Database.hasColumn("map_region", "is_deep_map")) {
            regionColumns.add("map_region.is_deep_map")
        }
        if (Database.hasColumn("map_region", "deep_map_centre_id")) {
            regionColumns.add("map_region.deep_map_centre_id")
        }
        if (Database.hasColumn("map_region", "meridian_map_id")) {
            regionColumns.add("map_region.meridian_map_id")
        }

        // Only regions flagged for the main map match, so for a serial that exists but is hidden
        // from the main map no row is returned and observeRegion emits an error.
        val whereClause = "map_region.show_main_map=1"
        val query = "SELECT ${regionColumns.toCsv()} FROM map_region WHERE $whereClause AND serial=$serial"

        // A null database handle makes the whole let expression null, which the caller treats the
        // same as a caught SQLException.
        return try {
            productInstance().getAppComponent2(AppComponentImpl::class).createScheduleStore().getCurrentDatabase()?.let { handle ->
                handle.executeQuery(null, query, 0)
            }
        } catch (e: SQLException) {
            null
        }
    }
    
    override fun observeRegion(serial: Long): Single<MapRegion> {
        // The query runs inside create, so every subscription hits the database again.
        return Single.create { emitter ->

            var mapRegion: MapRegion? = null
            // use closes the cursor even if reading throws, and only the first matching row is
            // read.
            queryRegion(serial)?.use { cursor ->

                if (cursor.next()) {
                    // An index below 0 means the optional column was not selected because the
                    // table lacks it, so the defaults false and null are kept.
                    val isDeepMapIndex = regionColumns.indexOfName("map_region.is_deep_map")
                    var isDeepMap = false
                    if (isDeepMapIndex >= 0) {
                        val deepMapInt = cursor.getLong(isDeepMapIndex)
                        // Only a stored 1 counts as true, while NULL, 0 or 2 all give false.
                        // show_main_map and ocean_map follow the same rule.
                        isDeepMap = deepMapInt != null && deepMapInt == 1L
                    }
                    val centreIdIndex = regionColumns.indexOfName("map_region.deep_map_centre_id")
                    var centreId: String? = null
                    if (centreIdIndex >= 0) {
                        centreId = cursor.getString(centreIdIndex)
                    }
                    val meridianMapIdIndex = regionColumns.indexOfName("map_region.meridian_map_id")
                    var meridianMapId: String? = null
                    if (meridianMapIdIndex >= 0) {
                        meridianMapId = cursor.getString(meridianMapIdIndex)
                    }
                    
                    val name = cursor.getString(regionColumns.indexOfName("map_region.name"))
                    val tilesUrl = cursor.getString(regionColumns.indexOfName("map_region.tiles_url"))
                    val gpsLat = cursor.getDouble(regionColumns.indexOfName("map_region.gps_lat"))
                    val gpsLong = cursor.getDouble(regionColumns.indexOfName("map_region.gps_long"))
                    // A NULL column stays null. Otherwise the Long is narrowed with toInt.
                    val zoomLevel = cursor.getLong(regionColumns.indexOfName("map_region.zoom_level"))?.toInt()
                    
                    val showMainMapInt = cursor.getLong(regionColumns.indexOfName("map_region.show_main_map"))
                    val showMainMapFlag = showMainMapInt != null && showMainMapInt == 1L
                    val minZoom = cursor.getLong(regionColumns.indexOfName("map_region.min_zoom"))?.toInt()
                    val maxZoom = cursor.getLong(regionColumns.indexOfName("map_region.max_zoom"))?.toInt()
                    val sortOrder = cursor.getLong(regionColumns.indexOfName("map_region.sort_order"))?.toInt()
                    val subtitle = cursor.getString(regionColumns.indexOfName("map_region.subtitle"))
                    val oceanMapInt = cursor.getLong(regionColumns.indexOfName("map_region.ocean_map"))
                    val oceanMap = (oceanMapInt != null && oceanMapInt == 1L)

                    mapRegion = MapRegion(serial, name, tilesUrl, gpsLat, gpsLong, 
                        zoomLevel, showMainMapFlag, minZoom, maxZoom, sortOrder,
                        subtitle, oceanMap, isDeepMap, centreId, meridianMapId)
                }
            }
            
            // A found region succeeds. If there is no row, for example because serial 42 is absent
            // or hidden, an IllegalArgumentException is emitted unless the subscriber has already
            // disposed.
            mapRegion?.let { region ->
                emitter.onSuccess(region)
            } ?: run {
                if (!emitter.isDisposed) {
                    emitter.onError(IllegalArgumentException("No map region exists for given serial"))
                }
            }
        }
    }
}
