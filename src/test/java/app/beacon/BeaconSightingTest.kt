/*
 * Robolectric tests that turn location alerts on through the beacon rule, then check what the
 * screens show. The first test opens the around-me screen, sights two beacons, and checks that
 * each alert opened its venue link and that both venue names appear. The second test checks that
 * the diagnostics screen lists its settings and service rows. Both tests wait by polling with
 * idle() until a condition holds or 20 s pass, and then assert, so a timeout fails with the shown
 * texts.
 */
package app.beacon

import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.VenueScheduleRows
import com.selbero.azimov.fragments.VenueScheduleRows.Screens.idle
import com.selbero.azimov.fragments.VenueScheduleRows.Screens.open
import com.selbero.azimov.fragments.VenueScheduleRows.Screens.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Location alerts turned on, a beacon sighting lists its venue "/around_me" and alerts with its link; the diagnostics screen. */
@RunWith(RobolectricTestRunner::class)
class BeaconSightingTest {
    companion object { @ClassRule @JvmField val server = StandInServerRule() }

    private val beacons = BeaconStandIn(server)

    /**
     * Chain order matters: VenueScheduleRows starts first, then the beacon rule adds its rows, and
     * the schedule rule starts last, after those rows exist.
     */
    @get:Rule val schedule: RuleChain = RuleChain.outerRule(VenueScheduleRows(server)).around(beacons).around(StandInScheduleRule())

    @Test fun sightingsListTheirVenuesAroundMeAndAlert() {
        beacons.turnOn()
        val aroundMe = open("/around_me")
        // Confirms the venue is absent before any sighting, so its later presence comes from the
        // sightings.
        assertFalse(texts(aroundMe.requireView()).contains("Main Hall"))

        beacons.see("B1", TriggerType.ARRIVAL)
        // Waiting for the first route before the second sighting keeps B2's alert separate, so two
        // routes are expected below.
        beacons.awaitOpened(1) // alerts queued together become one
        beacons.see("B2", TriggerType.ARRIVAL)
        // awaitOpened returns the routes sorted, so the expected list does not depend on delivery
        // order.
        assertEquals(listOf("/venue?serial=1", "/venue?serial=2"), beacons.awaitOpened(2))
        val until = System.currentTimeMillis() + 20_000
        while (!texts(aroundMe.requireView()).containsAll(listOf("Main Hall", "Room B")) && System.currentTimeMillis() < until) idle()
        assertTrue(texts(aroundMe.requireView()).toString(), texts(aroundMe.requireView()).containsAll(listOf("Main Hall", "Room B")))
    }

    @Test fun diagnosticsScreenShowsTheBeaconService() {
        beacons.turnOn()
        val page = open("/beacon_debug")
        val until = System.currentTimeMillis() + 20_000 // the rows are built off the main thread
        while (!texts(page.requireView()).contains("Global Settings") && System.currentTimeMillis() < until) idle()
        val shown = texts(page.requireView())
        assertTrue(shown.toString(), shown.containsAll(listOf("Global Settings", "CONFIG_beacon_all_enable", "Service(s) setup", "Gimbal included in the build")))
    }
}
