/*
 * Drives the Airship-backed push component inside Robolectric. Tag checks poll the channel's tag
 * set while idling the main looper. Opt-in is set either through the component's push state or
 * through the Settings screen's switch. Whether a push was posted is read from deliverPush's
 * result and the shadow NotificationManager. The getters resolve the application, the component
 * and the notification shadow again on each access, so nothing is cached across tests.
 */
package com.pritelor.push.urbanairship

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.component.shortcut.ProductManager
import app.notifications.AppComponent
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import org.junit.ClassRule
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.model.Event
import com.selbero.azimov.view.SettingsSwitch
import com.urbanairship.UAirship
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job L3: push started with the user's opt-in, tags kept in step with the device and favourites, a push shown with its link. */
@RunWith(RobolectricTestRunner::class)
class PushOptInTagsTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()
    private val app get() = RuntimeEnvironment.getApplication()
    private val push get() = ProductManager.getInstance().getComponent(AppComponent::class.java) as AirshipComponent
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Polls up to 400 times with a 50 ms sleep between rounds, about 20 seconds in all. Each round
     * idles the main looper first so posted tag updates can run. It returns the current tags
     * whether or not done ever became true, leaving the failure to the caller's assertion.
     */
    private fun tagsUntil(done: (Set<String>) -> Boolean): Set<String> {
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done(UAirship.shared().channel.tags)) break
            Thread.sleep(50)
        }
        return UAirship.shared().channel.tags
    }

    @Test fun pushTagsAndReceivedPush() {
        assertTrue(tagsUntil { "device/android" in it }.contains("locale/en_US"))
        // After this call on Event(1), the next poll waits for a tag ending in /internal/1 and
        // then expects an interest/ tag among them.
        Event(1).getSpanCount(app, 0)
        assertTrue(tagsUntil { tags -> tags.any { it.endsWith("/internal/1") } }.any { it.startsWith("interest/") })

        // Opt-in is set before the service starts, and the looper is idled before delivery, so the
        // push reaches a started, opted-in service.
        push.getPushState().setOptedIn(true)
        push.pushService.start()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(UAirship.shared().pushManager.deliverPush(app, 7, "Room change", "The keynote moves", "insight://event?serial=1"))
        val shown = notifications.getNotification(7)
        // The content intent must carry the push's link unchanged as its data.
        assertEquals("insight://event?serial=1", shadowOf(shown.contentIntent).savedIntent.dataString)
    }

    /** The Settings switch (ProfileSettingsFragment) sets the consent: on, off and on again reach the push SDK started with the app. */
    @Test fun optedOutPushIsNotShown() {
        shadowOf(Looper.getMainLooper()).idle()
        fun row(view: View): SettingsSwitch? = (view as? SettingsSwitch)?.takeIf { it.text.startsWith("Push notifications") }
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { row(group.getChildAt(it)) } }
        val switch = row(RouteScreens.open("/settings").requireView())!!
        // Forces the switch off first, so the loop's first click always turns it on, whatever
        // state earlier setup left.
        if (switch.isChecked) switch.performClick()
        // The three clicks give on, off, on. The index gives notification ids 8, 9 and 10, so each
        // delivered push has its own id.
        for ((i, on) in listOf(true, false, true).withIndex()) {
            switch.performClick()
            RouteScreens.idle()
            assertEquals(on, push.getPushState().isOptedIn)
            // a push after it is shown only while opted in
            assertEquals(on, UAirship.shared().pushManager.deliverPush(app, 8 + i, "News", "Push $i", "insight://event"))
        }
        // Only the two opted-in rounds, ids 8 and 10, post a notification, which gives 2.
        assertEquals(2, notifications.allNotifications.size)
    }
}
