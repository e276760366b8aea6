/*
 * Adds two map regions to the server's schedule before the schedule is opened: 'annex', which is
 * off the main map, and 'garden', which is on it. The test checks that region 1 is the current
 * one, that saving serial 3 switches the display name to 'garden', and that observing region 2
 * fails.
 */
package map.region

import app.component.shortcut.ProductManager
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.model.DataBootstrap
import lib.core.modules.maps.MapsModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The map region chosen (first main-map region, a saved choice) and a region that is not on the main map refused. */
@RunWith(RobolectricTestRunner::class)
class MapRegionChoiceTest {
    companion object { @ClassRule @JvmField val server = StandInServerRule() }

    private val annex = object : ExternalResource() {
        override fun before() = server.server.addScheduleDiff(
            "INSERT INTO map_region (serial, name, tiles_url, show_main_map, sort_order) VALUES (2, 'annex', NULL, 0, 0)",
            "INSERT INTO map_region (serial, name, tiles_url, show_main_map, sort_order) VALUES (3, 'garden', NULL, 1, 2)")
    }

    /**
     * RuleChain places annex outside StandInScheduleRule, so its rows reach the server before the
     * schedule rule runs.
     */
    @get:Rule val schedule: RuleChain = RuleChain.outerRule(annex).around(StandInScheduleRule())

    @Test fun firstMainRegionThenSavedChoiceAndHiddenRegionRefused() {
        val regions = ProductManager.getInstance().getProvider(MapsModule::class.java).getMapRegionRepository()
        assertEquals(1L, DataBootstrap.getCurrentSerial())
        assertEquals(2, DataBootstrap.countMapRegions())
        assertTrue(regions.observeRegion(1).blockingGet().tilesUrl!!.endsWith("/maps/venue.zip"))

        DataBootstrap.saveSelectedSerial(3)
        assertEquals("garden", DataBootstrap.getCurrentDisplayName())

        // A success maps to "shown" and an error to its class name, so a failure shows which case
        // happened.
        val refused = regions.observeRegion(2).map { "shown" }.onErrorReturn { it.javaClass.simpleName }.blockingGet()
        assertEquals("IllegalArgumentException", refused)
    }
}
