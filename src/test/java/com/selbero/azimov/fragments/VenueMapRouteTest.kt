package com.selbero.azimov.fragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.VenueScheduleRows.Screens.click
import com.selbero.azimov.fragments.VenueScheduleRows.Screens.idle
import com.selbero.azimov.fragments.VenueScheduleRows.Screens.open
import com.selbero.azimov.map.MapHostStandIn
import com.selbero.azimov.model.PersistentStorage
import com.selbero.azimov.model.UserPreferences
import com.selbero.azimov.services.MapTileDownloader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.tan

/**
 * "/map" (DrawerHostFragment -> VenueHeaderFragment): the venues' markers from the DB, the region's tiles
 * downloaded from the stand-in, and a user pin dropped, renamed and deleted (kept in PersistentStorage); the map renderer
 * is the stand-in the host puts in at start (stubs/). A venue page with a map section opens.
 */
@RunWith(RobolectricTestRunner::class)
class VenueMapRouteTest {
    companion object { @ClassRule @JvmField val server = StandInServerRule() }

    @get:Rule val schedule: RuleChain = RuleChain.outerRule(VenueScheduleRows(server)).around(StandInScheduleRule())

    private fun choose(item: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val items = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }
        val i = items.indexOf(item)
        assertTrue("$item in $items", i >= 0)
        dialog.listView.performItemClick(dialog.listView.adapter.getView(i, null, dialog.listView), i, i.toLong())
        idle()
    }

    private fun editText(view: View): EditText? =
        view as? EditText ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }

    @Test fun markersTilesAndPins() {
        // A venue page with a map section opens (its map controller's markers need the maps library the host initialized).
        val venue = open("/venue?serial=1") as DetailsViewFragment
        repeat(5) { idle() }
        assertEquals("Main Hall", venue.title.toString())
        val host = open("/map")
        repeat(10) { idle() }
        assertEquals(listOf("Main Hall|VENUE-1- ", "Room B|VENUE-2- "), MapHostStandIn.markers.map { it.title + "|" + it.snippet }.sorted())

        // The tile under Main Hall (48.1374, 11.5755) at zoom 16, from the zip MapTileDownloader fetched.
        val provider: TileProvider = MapHostStandIn.overlays.single().tileProvider!!
        val n = 1 shl 16
        val lat = 48.1374 * PI / 180
        val tile = provider.getTile(((11.5755 + 180) / 360 * n).toInt(), ((1 - ln(tan(lat) + 1 / cos(lat)) / PI) / 2 * n).toInt(), 16)
        assertNotNull(tile)
        assertNotEquals(TileProvider.NO_TILE, tile)
        assertEquals(256, (tile as Tile).width)

        assertTrue(click(host.requireView(), "Drop pin"))
        idle()
        val pin = MapHostStandIn.markers.single { it.snippet!!.startsWith("USER_PIN-") }
        val pinId = pin.snippet!!.split("-")[1].toLong()
        val map = host.childFragmentManager.fragments.filterIsInstance<MapBaseFragment>().single()
        val storage = PersistentStorage().apply { open(host.requireContext()) }

        map.onInfoWindowClick(pin.marker)
        choose("Pin options")
        choose("Rename pin")
        val rename = ShadowDialog.getLatestDialog() as AlertDialog
        editText(rename.window!!.decorView)!!.setText("Car park")
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Car park", pin.title)
        assertEquals("Car park", storage.getUserLocationLabel(pinId))

        map.onInfoWindowClick(pin.marker)
        choose("Pin options")
        choose("Delete pin")
        assertTrue(MapHostStandIn.markers.none { it.snippet!!.startsWith("USER_PIN-") })
        assertNull(storage.getUserLocationLabel(pinId))

        // Of two pins, the first dragged twice is still one saved pin, at its last place (its new serial reaches its marker).
        repeat(2) { assertTrue(click(host.requireView(), "Drop pin")); idle() }
        val first = MapHostStandIn.markers.filter { it.snippet!!.startsWith("USER_PIN-") }.sortedBy { it.snippet!!.split("-")[1].toLong() }.first()
        for (lat in listOf(48.1380, 48.1390)) { first.position = LatLng(lat, 11.5760); map.onMarkerDragEnd(first.marker) }
        val lats = storage.queryUserLocations().use { c -> generateSequence { if (c.moveToNext()) c.getDouble(2) else null }.toList() }
        assertTrue(lats.toString(), lats.size == 2 && 48.1390 in lats)
        storage.close()
    }

    /** A tile archive cut short stores no "downloaded" marker (so it is fetched again); one named without an extension unzips. */
    @Test fun brokenArchiveLeavesNoMarkerAndExtensionlessArchiveUnzips() {
        val context = RuntimeEnvironment.getApplication()
        val zip = ByteArrayOutputStream().also { b -> ZipOutputStream(b).use { it.putNextEntry(ZipEntry("hall/16/1/1.png")); it.write(Random(1).nextBytes(20000)) } }.toByteArray()
        val url = StandInServer.BASE_URL + "maps/hall.zip"
        assertNull(MapTileDownloader.unzipStream(context, ByteArrayInputStream(zip.copyOf(zip.size / 2)), 1L, null, url))
        assertFalse(UserPreferences.getDefault().contains(MapTileDownloader.downloadedMarkerKey(url)))
        val path = MapTileDownloader.unzipStream(context, ByteArrayInputStream(zip), 1L, null, StandInServer.BASE_URL + "maps/hall")
        assertTrue(path, path!!.endsWith("/hall"))
    }
}
