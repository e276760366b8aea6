package com.pritelor.player.service

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.component.shortcut.ProductManager
import com.selbero.azimov.ShellLauncher
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.RouteScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job M2: the player component (or a shell's route) starts the audio service on the configured stream; the shell's media controls bind to it, pause it, and go when it stops. */
@RunWith(RobolectricTestRunner::class)
class AudioPlaybackTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule(standIn,
        "INSERT INTO settings_kv VALUES ('CONFIG_media_player_url', NULL, 'https://127.0.0.1:8787/audio/live.mp3')",
        "INSERT INTO settings_kv VALUES ('SEMANTICS_media_player_title', NULL, 'Live Radio')")

    @Test fun playerServiceAndMediaControls() {
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val players = ProductManager.getInstance().getComponent(PlayerService::class.java)
        players.startPlayer()
        val service = runStartedService()
        assertEquals(PlaybackService::class.java, players.getServiceClass())

        // the shell started from the launcher shows the running service's controls in its own container
        ShellLauncher.start()
        val shell = Robolectric.buildActivity(DualPanelActivity::class.java, ShellLauncher.next()).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val container = shell.get().findViewById<ViewGroup>(ResourceIds2.media_controls_container)
        assertEquals("Live Radio", container.findViewById<TextView>(ResourceIds2.title).text.toString())
        container.findViewById<View>(ResourceIds2.playButton).performClick()
        assertFalse(service.player!!.playWhenReady)
        shell.pause() // the shell listens for the service from here on
        service.onDestroy()
        assertEquals(0, container.childCount)
    }

    @Test fun shellRouteStartsThePlayerAndShowsItsControls() {
        ShellLauncher.start(Intent(Intent.ACTION_MAIN).putExtra("navigation", Uri.parse("/about?player=1")))
        val next = ShellLauncher.next()
        // a screen's shell opened and closed before: its controls no longer listen (the service's start threw in them)
        Robolectric.buildActivity(DualPanelActivity::class.java, Intent(next).putExtra("navigation", Uri.parse("/about"))).setup().pause().stop().destroy()
        // the shell on the route starts the service: its controls show it before any pause, and drive it
        val shell = Robolectric.buildActivity(DualPanelActivity::class.java, next).setup()
        val service = runStartedService()
        val container = shell.get().findViewById<ViewGroup>(ResourceIds2.media_controls_container)
        assertTrue(RouteScreens.await { container.findViewById<TextView>(ResourceIds2.title)?.text?.toString() == "Live Radio" })
        container.findViewById<View>(ResourceIds2.playButton).performClick()
        assertFalse(service.player!!.playWhenReady)
    }

    /** Creates and starts the service that the app asked to start, as the system does, bindable by the shell. */
    private fun runStartedService(): PlaybackService {
        val app = RuntimeEnvironment.getApplication()
        val intent = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(PlaybackService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java), service.onBind(intent))
        service.onStartCommand(intent, 0, 1)
        return service
    }
}
