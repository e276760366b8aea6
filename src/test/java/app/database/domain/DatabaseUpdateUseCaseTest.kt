package app.database.domain

import app.database.domain.ScheduleUpdates.component
import app.database.domain.ScheduleUpdates.current
import app.database.domain.ScheduleUpdates.events
import app.database.domain.ScheduleUpdates.update
import com.pritelor.database.schedule.DatabaseVersion
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.model.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The schedule database kept up to date by a diff, old groups cleaned up. */
@RunWith(RobolectricTestRunner::class)
class DatabaseUpdateUseCaseTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()
    /**
     * Polls up to 200 times, sleeping 50 ms after each failure, about 10 seconds in all; unlike
     * the other await helpers it does not idle the main looper.
     */
    private fun await(condition: () -> Boolean) = (0 until 200).any { condition().also { ok -> if (!ok) Thread.sleep(50) } }

    @Test fun diffOfferedByTheServerIsApplied() {
        standIn.server.addScheduleDiff("INSERT INTO event (serial, name, time_start, time_stop, venue, event_type, show_whatson)"
            + " VALUES (4, 'Late addition', '2030-05-02 18:00:00', '2030-05-02 19:00:00', 2, 1, 1)")
        val held = current()!! // a screen still reading the database that the diff replaces
        val state = update()
        assertTrue(state.toString(), state.isCompleted)
        assertEquals(DatabaseVersion(standIn.server.scheduleVersion().toLong()), current()!!.openMode)
        assertEquals("Late addition", Event(4).getString("name"))
        // The handle taken before the update counts the same rows as the current one, so a screen
        // holding it sees the inserted event too.
        assertEquals(events(), held.executeQuery(null, "SELECT count(*) FROM event", 0)?.use { it.next(); it.getLong(0) })
    }

    @Test fun oldGroupsAreCleanedUp() {
        // Two levels above the database file: the folder above the current database's own folder,
        // where old-event is planted beside it.
        val folder = File(current()!!.path).parentFile!!.parentFile!!
        val old = File(folder, "old-event").apply { mkdirs() }
        // The last-modified time is set 30 days back, 30 × 24 × 3600 × 1000 = 2,592,000,000 ms;
        // the product is a Long because its first factor is 30L.
        File(old, "1.sqlite").apply { writeText("old"); setLastModified(System.currentTimeMillis() - 30L * 24 * 3600 * 1000) }
        component.createSyncWorker().cleanUpDatabases()
        assertTrue(await { !old.exists() })
        assertFalse(old.exists())
        assertTrue(File(current()!!.path).exists())
    }
}
