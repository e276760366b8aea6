/*
 * Opens "/about" through RouteScreens in a tall screen configuration, taps its two action rows by
 * their text, and reads the intents Robolectric recorded as started. Both actions start a chooser;
 * chosen() checks that wrapper and returns the intent inside it, which is what the test examines.
 */
package com.selbero.azimov.fragments

import android.content.Intent
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The about screen ("/about" as the shell opens it) shares the app and writes the feedback e-mail. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class AboutActionsTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()

    /** The intent inside the chooser the last tap started. */
    private fun chosen(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        .also { assertEquals(Intent.ACTION_CHOOSER, it.action) }.getParcelableExtra(Intent.EXTRA_INTENT)!!

    @Test fun shareAndFeedbackStartTheirIntents() {
        val about = RouteScreens.open("/about").requireView()
        assertTrue(RouteScreens.tap(about, "Tell a friend"))
        // nextStartedActivity takes the oldest recorded start off Robolectric's queue, so each tap
        // is followed by exactly one chosen() call, or the next read would get the earlier
        // chooser.
        val share = chosen()
        assertEquals(Intent.ACTION_SEND, share.action)
        // The share text is only checked to contain the app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(RuntimeEnvironment.getApplication().packageName))
        assertTrue(RouteScreens.tap(about, "Send feedback"))
        val mail = chosen()
        // "message/rfc822" is the MIME type of an e-mail message, so the chooser offers mail apps.
        assertEquals("message/rfc822", mail.type)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Device: " + android.os.Build.DEVICE)) // the app info for support
    }
}
