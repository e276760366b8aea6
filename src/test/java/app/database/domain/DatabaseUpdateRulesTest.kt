package app.database.domain

import app.database.domain.ScheduleUpdates.current
import app.database.domain.ScheduleUpdates.events
import app.database.domain.ScheduleUpdates.update
import app.database.error.DiffDatabaseUpdateError
import app.database.error.NoAvailableFileSpaceError
import com.pritelor.database.schedule.DatabaseVersion
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs

/** Refused schedule updates (server unreachable, no free space, a diff that fails) leave the old database in use. */
@RunWith(RobolectricTestRunner::class)
class DatabaseUpdateRulesTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()
    /**
     * The open handle's openMode carries its DatabaseVersion, which the assertions compare.
     */
    private fun version() = current()!!.openMode

    @Test fun refusedUpdatesKeepTheOldDatabase() {
        val first = version()
        standIn.server.stop() // the server can't be reached
        try {
            assertNotNull(update().error)
        } finally {
            standIn.server.start()
        }
        assertEquals(first, version())

        standIn.server.addScheduleDiff("DELETE FROM event WHERE serial = 3")
        standIn.server.addScheduleDiff("DELETE FROM event WHERE serial = 2") // two versions ahead: a full download
        // Registers the root file system with 100 blocks, none free or available, so the full
        // download finds no space.
        ShadowStatFs.registerStats("/", 100, 0, 0)
        assertTrue(update().error is NoAvailableFileSpaceError)
        assertEquals(first to 3L, version() to events())

        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000)
        assertTrue(update().isCompleted)
        // Version 3 after the two queued diffs, with 1 of the 3 events left once serials 3 and 2
        // are deleted.
        assertEquals(DatabaseVersion(3) to 1L, version() to events())
        // The second statement names a missing table, so the diff fails and the first statement's
        // deletion must not show.
        standIn.server.addScheduleDiff("DELETE FROM event", "INSERT INTO no_such_table VALUES (1)")
        assertTrue(update().error is DiffDatabaseUpdateError)
        assertEquals(DatabaseVersion(3) to 1L, version() to events())
    }
}
