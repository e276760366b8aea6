/*
 * Shows the "/web?content=1" route's fragment, a WebContentFragment, in an activity whose WebViews
 * use FreshWebView as their shadow, and reads the page handed to loadData. Links are tested by
 * calling the WebViewClient's shouldOverrideUrlLoading directly and taking the intents the
 * activity started, in order: mailto first, then tel. A second test follows requestedOrientation
 * for a landscape page through the activity's pause, stop, start and resume.
 */
package com.selbero.azimov.fragments

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import android.webkit.WebResourceRequest
import android.webkit.WebBackForwardList
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.R
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Job M1: "/web" shows a content page of the schedule database; its mailto and tel links hand on to the mail and phone apps. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WebContentPageTest.FreshWebView::class])
class WebContentPageTest {
    /** A WebView that restores nothing from no state, as Android's does (Robolectric's shadow throws); it keeps the body last posted. */
    @Implements(WebView::class)
    class FreshWebView : ShadowWebView() {
        var postedBody: String? = null
        /**
         * Only a non-null bundle reaches ShadowWebView's restoreState; null returns null at once.
         */
        @Implementation override fun restoreState(inState: Bundle?): WebBackForwardList? = inState?.let { super.restoreState(it) }
        @Implementation fun postUrl(url: String, postData: ByteArray) { postedBody = String(postData) }
    }

    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()

    /**
     * Builds the least request a link tap needs (main frame, with a gesture, GET, no headers) and
     * returns the client's answer; true means the client took the URL over instead of letting the
     * WebView load it.
     */
    private fun click(web: WebView, url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    @Test fun contentPageAndLinks() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val fragment = FragmentReplaceInfo(NavigationRequest("/web?content=1")).fragment
        assertTrue(fragment is WebContentFragment)
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val web = fragment.requireView().findViewById<WebView>(R.id.web)
        // The page was handed over Base64-encoded, so its data is decoded before the heading is
        // searched.
        val page = String(Base64.decode(shadowOf(web).lastLoadData.data, Base64.DEFAULT))
        assertTrue(page, page.contains("<h1>Stand-in Conference</h1>"))

        assertTrue(click(web, "mailto:info@example.com?subject=Hello"))
        // nextStartedActivity takes the intents out in the order they were started, so this one
        // belongs to the mailto tap.
        val mail = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        // Only the address reaches EXTRA_EMAIL; the subject query is not part of the recipient.
        assertArrayEquals(arrayOf("info@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertTrue(click(web, "tel:+4989123"))
        // The tel tap starts an intent that carries the dial intent in EXTRA_INTENT; the !! fails
        // the test when that extra is missing.
        val dial = shadowOf(controller.get()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Comparing a pair checks action and number in one assert and shows both when either
        // differs.
        assertEquals(Intent.ACTION_DIAL to "tel:+4989123", dial.action to dial.dataString)
    }

    /** A landscape page holds the screen in landscape while it shows: leaving the app lets go, coming back holds it again. */
    @Test fun landscapePageLetsGoWhenLeft() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val fragment = FragmentReplaceInfo(NavigationRequest("/web?content=1&landscape=1")).fragment
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, controller.get().requestedOrientation)
        // Pausing and stopping stand for leaving the app: the lock falls back to SENSOR, the plain
        // sensor orientation, not to the landscape one.
        controller.pause().stop()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, controller.get().requestedOrientation)
        controller.start().resume()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, controller.get().requestedOrientation)
    }

}
