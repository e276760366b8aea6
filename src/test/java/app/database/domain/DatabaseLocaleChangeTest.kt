package app.database.domain

import android.content.res.Configuration
import app.database.domain.ScheduleUpdates.current
import app.database.domain.ScheduleUpdates.events
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.RouteScreens
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

/** A change of the device language removes the schedule database and downloads it again. */
@RunWith(RobolectricTestRunner::class)
class DatabaseLocaleChangeTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()

    @Test fun languageChangeDownloadsTheScheduleAgain() {
        val old = current()!!
        old.withTransaction { driver, _ -> driver.execute(null, "DELETE FROM event", 0) }
        Locale.setDefault(Locale.FRENCH) // as the system does, then it tells the application (DatabaseLazyInit registered the callback)
        RuntimeEnvironment.getApplication().onConfigurationChanged(Configuration().apply { setLocale(Locale.FRENCH) })
        // the old handle is closed by the removal, so only its replacement is read (no race with the close)
        assertTrue(RouteScreens.await { current() !== old && events() == 3L })
    }
}
