/*
 * Checks the sessions route against schedule data set up by ScheduleScreens. The class rule adds a
 * url_link extension for session 2 and a setting that puts url_link in the action bar's primary
 * slot; the first test sees this as the "Link" row after the second session. Navigation is
 * observed by registering this test on MainThreadBus and collecting each FragmentReplaceInfo's
 * request. The other tests filter by category and add a page augmenter that drops the first item,
 * removing it again in finally.
 */
package com.pritelor.library.feature.schedule.view

import app.component.shortcut.ProductManager
import app.schedule.ScheduleComponent
import app.schedule.model2.ScheduleItem
import app.schedule.repository.ScheduleItemsMapper
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.selbero.azimov.schedule.ScheduleScreens
import com.squareup.otto.Subscribe
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The schedule tab "/sessions": sessions under their start times and a row's tap, a session's action row,
 *  the category filter and the schedule's page augmenters (the sponsorship part adds its rows there). */
@RunWith(RobolectricTestRunner::class)
class SessionsScreenTest {
    /**
     * table_name 'e' with serial_ref 2 attaches the link to the event with serial 2, which the
     * first test expects under "Databases on the JVM".
     */
    companion object { @JvmStatic @get:ClassRule val server = ScheduleScreens.Server(
        "INSERT INTO data_extensions (serial, key, value, table_name, serial_ref) VALUES (90, 'url_link', 'https://example.com/talk', 'e', 2)",
        "INSERT INTO settings_kv VALUES ('CONFIG_schedule_v2_action_bar_layout', '{\"primary\": [\"url_link\"], \"secondary\": []}', NULL)") }
    @get:Rule val schedule = ScheduleScreens.Schedule()

    /**
     * Appended by onOpen and read by await, so the checks poll it instead of reading it once.
     */
    private val opened = mutableListOf<NavigationRequest>()
    /**
     * Receives bus events only after register(this) below, so requests posted earlier are not
     * collected.
     */
    @Subscribe fun onOpen(info: FragmentReplaceInfo) { opened += info.navigation }

    @Test fun sessionsUnderTheirStartTimesWithTheirActions() {
        val fragment = ScheduleScreens.open("/sessions")
        val texts = ScheduleScreens.await(fragment, "Link")
        assertEquals(texts.toString(), listOf("Wed, May 1, 9:00 AM", "9:00 – 10:00 AM", "Opening keynote", "Main Hall",
            "Wed, May 1, 10:30 AM", "10:30 – 11:30 AM", "Databases on the JVM", "Room B", "Link"), texts.take(9))
        // Registered once the list is shown, so navigation done while the screen opens stays out
        // of opened.
        MainThreadBus.register(this)
        assertTrue(RouteScreens.click(fragment.requireView(), "Link"))
        assertTrue(opened.toString(), RouteScreens.await { opened.any { it.path == "/web" && it.url == "https://example.com/talk" } })
        ScheduleScreens.idle()
        // After idle, exactly one /web request must have been posted: a single tap must not open
        // the link twice.
        assertEquals("one tap opens the link once", listOf("/web"), opened.map { it.path })
        // The row's tap must post an /event request for serial 1, the opening keynote.
        assertTrue(RouteScreens.tap(fragment.requireView(), "Opening keynote"))
        assertTrue(opened.toString(), RouteScreens.await { opened.any { it.path == "/event" && it.serial == 1L } })
    }

    @Test fun categoryFilterKeepsTheSessionsOfTheCategory() {
        val texts = ScheduleScreens.await(ScheduleScreens.open("/sessions?category_ids=1"), "Closing panel")
        // Only session titles are compared, so headers and times don't affect the check.
        assertEquals(texts.toString(), listOf("Opening keynote", "Closing panel"), texts.filter { it in ScheduleScreens.SESSIONS })
    }

    @Test fun pageAugmentersShapeTheList() {
        val augmenters = ProductManager.getInstance().getComponent(ScheduleComponent::class.java).pageAugmenters
        val dropFirst = object : ScheduleItemsMapper {
            // Drops the first item of every list it receives; in the sessions list the opening
            // keynote is no longer shown.
            override fun apply(upstream: Observable<List<ScheduleItem>>) = upstream.map { it.drop(1) }
        }
        // pageAugmenters is shared component state, so the mapper is removed in finally to keep it
        // out of later tests.
        augmenters += dropFirst
        try {
            val texts = ScheduleScreens.await(ScheduleScreens.open("/sessions"), "Closing panel")
            assertEquals(texts.toString(), listOf("Databases on the JVM", "Closing panel"), texts.filter { it in ScheduleScreens.SESSIONS })
        } finally {
            augmenters -= dropFirst
        }
    }
}
