package app.component2

import android.content.pm.ShortcutManager
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ProductManager
import app.database.domain.DatabaseUpdateUseCase
import com.selbero.azimov.Settings
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CompletableFuture

/** The model cache reloaded when the schedule database changes; launcher shortcuts from application_shortcut. */
@RunWith(RobolectricTestRunner::class)
class DatabaseLazyInitTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()
    private val shortcuts get() = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager::class.java)
    private fun labels() = shortcuts.dynamicShortcuts.map { it.shortLabel.toString() }.toSet()
    /**
     * Polls up to 400 times, idling the main looper before each check and sleeping 50 ms after a
     * failed one, so it gives up after about 20 seconds; any returns true on the first pass whose
     * condition holds.
     */
    private fun await(condition: () -> Boolean) =
        (0 until 400).any { ShadowLooper.idleMainLooper(); condition().also { ok -> if (!ok) Thread.sleep(50) } }

    @Test fun modelAndShortcutsFollowTheDatabase() {
        assertTrue(await { labels() == setOf("My profile", "Attendees") })
        assertTrue(await { Settings.getString("event_name", "") == "Stand-in Conference" })
        // Renames the event and retitles shortcut serial 1 as Everyone with sort order 0; the
        // Attendees label vanishes afterwards, so serial 1 is the shortcut that opens /attendees.
        standIn.server.addScheduleDiff("UPDATE settings_kv SET value = 'Renamed Conference' WHERE key = 'event_name'",
            "UPDATE application_shortcut SET title = 'Everyone', sort_order = 0 WHERE serial = 1")
        val name = ProductManager.getInstance().getComponent(AppInfoProvider::class.java).createAppInfo().dbName!!
        val sync = ProductManager.getInstance().getComponent(AppComponentImpl::class.java).scheduleSyncManager
        // off the main thread: the update's reload needs the main looper, which await() idles
        val update = CompletableFuture.supplyAsync { runBlocking { sync.updateDatabase(DatabaseUpdateUseCase.Request(name, forceCheck = true)).last() } }
        // Both must hold: the future is done, and the last state it got from the update flow
        // reports completion.
        assertTrue(await { update.isDone } && update.get().isCompleted)
        // the reload clears the cached settings; the shortcuts are published again
        assertTrue(await { Settings.getString("event_name", "") == "Renamed Conference" })
        assertTrue(await { labels() == setOf("Everyone", "My profile") })
        // The retitled shortcut still opens the attendees path, so only its title and order
        // changed.
        assertEquals("/attendees", shortcuts.dynamicShortcuts.first { it.shortLabel == "Everyone" }.intent!!.data!!.path)
    }
}
