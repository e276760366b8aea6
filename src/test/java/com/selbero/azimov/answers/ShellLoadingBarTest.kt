package com.selbero.azimov.answers

import android.widget.ProgressBar
import androidx.appcompat.app.ActionBar
import androidx.test.platform.app.InstrumentationRegistry
import com.selbero.azimov.ShellLauncher
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.UserPreferences
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.schedule.EmptyMarkerL
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Back in the foreground with a schedule update waiting, the shell shows the download in its action bar (LoadingProgressHandler) and gives the title back once the new schedule is in. */
@RunWith(RobolectricTestRunner::class)
class ShellLoadingBarTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule(server, "INSERT OR REPLACE INTO settings_kv VALUES ('CONFIG_database_check_min_delay_seconds', '0', NULL)")

    @Test fun actionBarShowsTheDownloadUntilTheNewScheduleIsIn() {
        val shell = ShellLauncher.launch()!!
        server.server.addScheduleDiff("INSERT INTO event (serial, name, time_start, time_stop, venue, event_type, show_whatson) VALUES (4, 'Late addition', '2030-05-02 18:00:00', '2030-05-02 19:00:00', 2, 1, 1)")
        server.server.addScheduleDiff() // two versions ahead: the whole file comes, with its size, so the download's progress is known
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(shell); callActivityOnResume(shell) }
        val bar = shell.supportActionBar!!
        assertTrue(bar.customView.findViewById<ProgressBar>(ResourceIds2.actionBarProgress).isShown)
        assertTrue(RouteScreens.await { bar.displayOptions and (ActionBar.DISPLAY_SHOW_CUSTOM or ActionBar.DISPLAY_SHOW_TITLE) == ActionBar.DISPLAY_SHOW_TITLE })
        assertTrue(RouteScreens.await { runCatching { Event(4).getString("name") }.getOrNull() == "Late addition" })
    }

    @Test fun retryFromAnotherShellsDownloadDialogLeavesAShellThatIsGoneAlone() {
        val shell = ShellLauncher.launch()!!
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(shell); callActivityOnStop(shell); callActivityOnDestroy(shell) }
        UserPreferences.getDefault().putBoolean("PREF_DB_DOWNLOAD_DIALOG_SHOWN", false) // a check shows the download dialog again
        // Still on the bus, the gone shell's controller would put its dialog into the destroyed shell, which throws.
        assertNull(runCatching { MainThreadBus.post(EmptyMarkerL()) }.exceptionOrNull())
    }
}
