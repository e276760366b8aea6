package com.pritelor.library.feature.schedule.view

import androidx.appcompat.app.AppCompatActivity
import com.pritelor.library.feature.schedule.view.position.NowPositionResolver
import com.pritelor.library.feature.schedule.view.position.PositionUpdater
import com.pritelor.library.feature.schedule.view.session.ScheduleDataViewModel
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.selbero.azimov.schedule.ScheduleScreens
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.ZonedDateTime

/** "/sessions": when the loading state and the sessions reach the screen together, the list shows the sessions
 *  (ScheduleAdapter hands its updates on in the order they were made). */
@RunWith(RobolectricTestRunner::class)
class ScheduleListOrderTest {
    companion object { @JvmStatic @get:ClassRule val server = ScheduleScreens.Server() }
    @get:Rule val schedule = ScheduleScreens.Schedule()

    @Test fun updatesArrivingTogetherEndWithTheSessions() {
        val fragment = FragmentReplaceInfo(NavigationRequest("/sessions")).fragment as ScheduleFragment2
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // the main looper stays still until the view model holds the sessions, so every state is rendered at once
        for (i in 0 until 200) {
            val last = fragment.viewModel.viewStates.test().also { it.dispose() }.values().lastOrNull()
            if (last?.data != null) break
            Thread.sleep(100)
        }
        assertTrue(ScheduleScreens.texts(fragment.requireView()).toString(),
            RouteScreens.await { ScheduleScreens.texts(fragment.requireView()).contains("Opening keynote") })
    }

    /** A window without sessions: the list's empty state tells so. */
    @Test fun noSessionsShowTheEmptyMessage() {
        val fragment = ScheduleScreens.open("/sessions?time_start=2031-01-01T10%3A00%3A00Z&time_stop=2031-01-01T12%3A00%3A00Z")
        val texts = ScheduleScreens.await(fragment, "No matching sessions")
        assertTrue(texts.toString(), texts.contains("No matching sessions"))
    }

    /** Schedule data without pages gives no scroll update. */
    @Test fun noPagesGiveNoScrollUpdate() {
        val positions = PositionUpdater(NowPositionResolver(ZonedDateTime.now()), null)
            .update(ScheduleDataViewModel(emptyList(), emptyList()))
        assertNull(positions?.updates)
    }
}
