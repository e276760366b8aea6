package app.beacon

import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.model.userdata.DatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Beacon trigger rules: dwell time and footfall, no second alert of an action, an unknown beacon. */
@RunWith(RobolectricTestRunner::class)
class BeaconTriggerRulesTest {
    companion object { @ClassRule @JvmField val server = StandInServerRule() }

    private val beacons = BeaconStandIn(server)

    @get:Rule val schedule: RuleChain = RuleChain.outerRule(beacons).around(StandInScheduleRule())

    @Test fun dwellAlertsOnlyAfterItsLingerTimeAndRecordsFootfall() {
        beacons.turnOn()
        // A 30-second linger stays below the dwell threshold, so no alert fires; the 60-second
        // sighting below it raises fired to 1.
        beacons.see("B1", TriggerType.DWELL, dwellMillis = 30_000)
        assertEquals(0, beacons.fired)
        beacons.see("B1", TriggerType.DWELL, dwellMillis = 60_000)
        assertEquals(1, beacons.fired)
        assertEquals(listOf("/venue?serial=1&lat=48.1374&lng=11.5755"), beacons.awaitOpened(1))
        // The footfall row pairs the beacon id with item 1, the same serial as in the opened path.
        DatabaseHelper.getDatabase().rawQuery("SELECT DISTINCT device, item_id FROM footfall", null).use {
            it.moveToFirst()
            assertEquals("B1/1", it.getString(0) + "/" + it.getInt(1))
        }
    }

    @Test fun anActionAlertsOnceAndAnUnknownBeaconNever() {
        beacons.turnOn()
        // B9 is the unknown beacon: seeing it fires nothing.
        beacons.see("B9", TriggerType.ARRIVAL)
        assertEquals(0, beacons.fired)
        beacons.see("B1", TriggerType.ARRIVAL)
        // The repeated arrival at B1 leaves fired at 1, so the action alerts only once.
        beacons.see("B1", TriggerType.ARRIVAL)
        assertEquals(1, beacons.fired)
        assertEquals(listOf("/venue?serial=1"), beacons.awaitOpened(1))
    }
}
