package app.beacon

import android.Manifest.permission.ACCESS_FINE_LOCATION
import androidx.appcompat.app.AppCompatActivity
import app.component.shortcut.ProductManager
import app.trigger.ParcelableTrigger
import com.pritelor.gimbal.GimbalBeaconDelegate
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.agenda.Database
import com.selbero.azimov.model.DatabaseProvider
import com.selbero.azimov.fragments.VenueScheduleRows
import com.selbero.azimov.model.ModelCache
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.selbero.azimov.schedule.EventWrapper
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Rule (before StandInScheduleRule): the beacon tables in the stand-in's schedule; sightings go to the engine through
 * the vendor beacon SDK's stand-in that it takes in (stubs/java/com/pritelor/gimbal/GimbalBeaconDelegate.java).
 */
class BeaconStandIn(private val server: StandInServerRule) : ExternalResource() {

    /** Routes opened since turnOn: no main shell here, so an alert's deep link is opened at once (LegacyActionHandler). */
    val opened = CopyOnWriteArrayList<String>()

    @Subscribe fun onOpen(info: FragmentReplaceInfo) { opened.add(info.navigation.uri.toString()) }

    /** Actions fired since turnOn (the controller posts one EventWrapper each). */
    var fired = 0

    @Subscribe fun onFired(action: EventWrapper) { fired++ }
    private val handler get() = ProductManager.getInstance().getComponent(BeaconServiceConfig::class.java).permissionHandler

    override fun before() = server.server.addScheduleDiff(*ROWS)

    /** The user turns location alerts on (location granted, Bluetooth not needed). */
    fun turnOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var result: Boolean? = null
        val until = System.currentTimeMillis() + 20_000 // the feature flag comes with the first model load
        // the diff is in the open schedule (a flag cached by the previous test is no sign of it)
        val ready = { app.config.SettingsKt.isBeaconAllEnabled() && Database.tableExists(DatabaseProvider.getDatabase(), "beacon_device") }
        while (!ready() && System.currentTimeMillis() < until) VenueScheduleRows.idle()
        ProductManager.getInstance().getComponent(BeaconServiceConfig::class.java).sharing.applySharing(activity, true) { result = it }
        while (result == null && System.currentTimeMillis() < until) VenueScheduleRows.idle()
        assertEquals(true, result)
        // The beacon tables came in a diff after the first download; the engine reads them at the next model load
        // (the first load may come before the diff is read), as at the next start.
        ModelCache.reloadModel(RuntimeEnvironment.getApplication(), true)
        MainThreadBus.register(this)
    }

    /** Waits (up to 20 s) until [count] routes were opened. */
    fun awaitOpened(count: Int): List<String> {
        val until = System.currentTimeMillis() + 20_000
        while (opened.size < count && System.currentTimeMillis() < until) VenueScheduleRows.idle()
        return opened.sorted()
    }

    /** One sighting of a beacon (its original serial), once the engine listens and has read the beacon tables. */
    fun see(id: String, type: TriggerType, dwellMillis: Long = 0) {
        val controller = field("beaconController").get(handler)
        val beacons = DefaultBeaconController::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(controller) as BeaconRepository
        val ready = { GimbalBeaconDelegate.isListening() && beacons.deviceDao.findByIdentifier("B1") != null }
        val until = System.currentTimeMillis() + 20_000
        while (!ready() && System.currentTimeMillis() < until) VenueScheduleRows.idle()
        assertTrue("beacon engine not started: listening=${GimbalBeaconDelegate.isListening()}, B1 loaded=${beacons.deviceDao.findByIdentifier("B1") != null}", ready())
        GimbalBeaconDelegate.sight(ParcelableTrigger(id, type, null, System.currentTimeMillis(), dwellMillis, null))
        ShadowLooper.idleMainLooper()
    }

    private fun field(name: String) = DefaultBeaconDelegateManager::class.java.getDeclaredField(name).apply { isAccessible = true }

    companion object {
        /** Two beacons of one major (Main Hall, Room B): arrival alerts showing the venue around me, a dwell with footfall. */
        val ROWS = arrayOf(
            "INSERT OR REPLACE INTO settings_kv VALUES ('CONFIG_beacon_all_enable', '1', '1')",
            "INSERT OR REPLACE INTO settings_kv VALUES ('CONFIG_multi_message_delay_seconds', '0', '0')",
            "CREATE TABLE IF NOT EXISTS beacon_action (serial INTEGER PRIMARY KEY, message TEXT, deep_link_url TEXT,"
                + " trigger_time_start TEXT, trigger_time_stop TEXT, on_departure INTEGER, on_arrival INTEGER, linger_seconds INTEGER,"
                + " fallback_deep_link_url TEXT, fallback_message TEXT, background_mode INTEGER, in_range INTEGER,"
                + " track_footfall INTEGER, trigger_frequency INTEGER, trigger_min_rssi INTEGER, trigger_max_rssi INTEGER, description TEXT)",
            "CREATE TABLE IF NOT EXISTS beacon_device (serial INTEGER PRIMARY KEY, major INTEGER, minor INTEGER, label TEXT, original_serial TEXT)",
            "CREATE TABLE IF NOT EXISTS beacon_device_beacon_action_links (beacon_action INTEGER, beacon_device TEXT,"
                + " PRIMARY KEY (beacon_action, beacon_device))",
            "INSERT OR REPLACE INTO beacon_device VALUES (1, 7, 1, 'Main Hall door', 'B1'), (2, 7, 2, 'Room B door', 'B2')",
            "INSERT OR REPLACE INTO beacon_action VALUES (1, 'Welcome to the Main Hall', '/venue?serial=1', NULL, NULL, 0, 1, 0, NULL, NULL,"
                + " 1, 1, 0, 0, 0, 0, 'arrival'), (2, 'Welcome to Room B', '/venue?serial=2', NULL, NULL, 0, 1, 0, NULL, NULL,"
                + " 1, 1, 0, 0, 0, 0, 'arrival'), (3, 'Still in the Main Hall', '/venue?serial=1&lat=48.1374&lng=11.5755', NULL, NULL,"
                + " 0, 0, 60, NULL, NULL, 1, 0, 1, 0, 0, 0, 'dwell')",
            "INSERT OR REPLACE INTO beacon_device_beacon_action_links VALUES (1, 'B1'), (2, 'B2'), (3, 'B1')",
        )
    }
}
