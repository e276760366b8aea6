package com.selbero.azimov

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import standin.StandInServer
import java.io.File

/** The schedule download fails at the first start (no server): Loader offers retry, which goes on once the server answers. Own JVM: no database yet. */
@RunWith(RobolectricTestRunner::class)
class LaunchDownloadFailureTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }

    /**
     * Looks only at the latest dialog, and only while it is showing; it checks the positive and
     * negative buttons and gives null when neither has the text.
     */
    private fun button(text: String): Button? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf(Dialog::isShowing)?.let { d ->
        listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE).map { d.getButton(it) }
            .firstOrNull { it != null && it.text.toString() == text }
    }

    @Test fun failedDownloadOffersRetryThatGoesOn() {
        // Robolectric reports no free space until told, so "/" is given room for the download.
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000)
        // With no server answering, the first schedule download must fail.
        server.server.stop()
        val loader = Robolectric.buildActivity(Loader::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val retry = loader.getString(StringIds.retry)
        // Up to 200 rounds of 50 ms, about 10 s; the sleep lets background work go on between
        // looper idles.
        repeat(200) { if (button(retry) == null) { ShadowLooper.idleMainLooper(); Thread.sleep(50) } }
        assertNotNull("no retry offered", button(retry))
        // Uses the same temp directory as the rule's server, and the rule's field is replaced so
        // the class rule's after() stops this instance.
        server.server = StandInServer(File(System.getProperty("java.io.tmpdir"), "standin-test")).start()
        var started: Intent? = null
        // Up to 400 rounds, about 20 s; the check on started ends the polling after the first
        // recorded start.
        repeat(400) {
            if (started == null) {
                ShadowLooper.idleMainLooper()
                // nextStartedActivity consumes the recorded start, so each start is seen once.
                started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                (button(retry) ?: button(loader.getString(StringIds.play_services_continue)))?.performClick()
                Thread.sleep(50)
            }
        }
        assertEquals(DualPanelActivity::class.java.name, started?.component?.className)
    }
}
