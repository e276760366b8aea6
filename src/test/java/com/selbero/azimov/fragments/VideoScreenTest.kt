/*
 * Shows a "/video" route's fragment, built by FragmentReplaceInfo, in a plain activity, idles the
 * main looper, and reads its VideoView through Robolectric's shadow. A resource parameter becomes
 * an android.resource URI under the app's package in raw/, with the view in its started state.
 * Then a fragment for a video parameter replaces the first and gets the link back as its URI.
 */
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

/** Job M2: "/video" plays a bundled video, or a linked one, in the VideoView with its media controls. */
@RunWith(RobolectricTestRunner::class)
class VideoScreenTest {
    @Test fun bundledVideoPlays() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = FragmentReplaceInfo(NavigationRequest("/video?resource=intro")).fragment
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Idling runs the work posted during the commit, so the URI and play state are set before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle()
        val video = fragment.requireView().findViewById<VideoView>(ResourceIds2.videoView)
        assertEquals("android.resource://${activity.packageName}/raw/intro", shadowOf(video).videoURIString)
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).currentVideoState)

        // a "video" link (a deep link's or a menu row's) plays the linked file
        val link = "https://127.0.0.1:8787/files/clip.mp4"
        // Uri.encode escapes the link's ':' and '/' so it travels as one query value; the check
        // below shows the fragment decodes it back to the exact link.
        val linked = FragmentReplaceInfo(NavigationRequest("/video?video=" + android.net.Uri.encode(link))).fragment
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, linked).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(link, shadowOf(linked.requireView().findViewById<VideoView>(ResourceIds2.videoView)).videoURIString)
    }
}
