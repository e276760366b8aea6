package com.pritelor.player.service

import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.component.shortcut.ProductManager
import com.selbero.azimov.CShell
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job M2: the player component starts the audio service on the configured stream; the shell's media controls bind to it, pause it, and go when it stops. */
@RunWith(RobolectricTestRunner::class)
class AudioPlaybackTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule(standIn,
        "INSERT INTO settings_kv VALUES ('CONFIG_media_player_url', NULL, 'https://127.0.0.1:8787/audio/live.mp3')",
        "INSERT INTO settings_kv VALUES ('SEMANTICS_media_player_title', NULL, 'Live Radio')")

    @Test fun playerServiceAndMediaControls() {
        val app = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().application
        val players = ProductManager.getInstance().getComponent(PlayerService::class.java)
        players.startPlayer()
        val intent = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(PlaybackService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java), service.onBind(intent))
        service.onStartCommand(intent, 0, 1)
        assertEquals(PlaybackService::class.java, players.getServiceClass())

        // the shell started from the launcher shows the running service's controls in its own container
        CShell.start()
        val shell = Robolectric.buildActivity(DualPanelActivity::class.java, CShell.next()).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val container = shell.get().findViewById<ViewGroup>(ResourceIds2.media_controls_container)
        assertEquals("Live Radio", container.findViewById<TextView>(ResourceIds2.title).text.toString())
        container.findViewById<View>(ResourceIds2.playButton).performClick()
        assertFalse(service.player!!.playWhenReady)
        shell.pause() // the shell listens for the service from here on
        service.onDestroy()
        assertEquals(0, container.childCount)
    }
}
