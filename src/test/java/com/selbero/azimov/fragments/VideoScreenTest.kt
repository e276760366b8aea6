package com.selbero.azimov.fragments

import android.os.Looper
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job M2: "/video" plays a bundled video in the VideoView with its media controls. */
@RunWith(RobolectricTestRunner::class)
class VideoScreenTest {
    @Test fun bundledVideoPlays() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = FragmentReplaceInfo(NavigationRequest("/video?resource=intro")).fragment
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val video = fragment.requireView().findViewById<VideoView>(ResourceIds2.videoView)
        assertEquals("android.resource://${activity.packageName}/raw/intro", shadowOf(video).videoURIString)
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).currentVideoState)
    }
}
