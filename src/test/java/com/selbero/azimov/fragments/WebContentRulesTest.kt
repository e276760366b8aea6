/*
 * Opens the /web route through RouteScreens with one query parameter set and checks which view
 * received the content: the VideoView for an .mp4 url, the WebView's loadDataWithBaseURL for html,
 * and the body recorded by the FreshWebView shadow for post_data. Each test reads its result from
 * the Robolectric shadows straight after open returns, with no wait in between.
 */
package com.selbero.azimov.fragments

import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.VideoView
import com.selbero.azimov.R
import com.selbero.azimov.StandInServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

/** Job M1's branches: a video URL goes to the player instead of the page; inline HTML is shown from the app's assets base; post data is posted as given. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WebContentPageTest.FreshWebView::class])
class WebContentRulesTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }

    @Test fun videoUrlHandsOnToThePlayer() {
        val url = "https://127.0.0.1:8787/media/talk.mp4"
        // Uri.encode escapes ':' and '/', so the whole URL stays one value of the url parameter.
        val view = RouteScreens.open("/web?url=" + Uri.encode(url)).requireView()
        val video = view.findViewById<VideoView>(R.id.videoView)
        assertEquals(View.VISIBLE, video.visibility)
        assertEquals(url, shadowOf(video).videoURIString)
        // A null lastLoadedUrl means loadUrl was never called, so the page was not loaded in the
        // WebView as well as played.
        assertNull(shadowOf(view.findViewById<WebView>(R.id.web)).lastLoadedUrl)
    }

    @Test fun inlineHtmlLoadsAgainstTheAssets() {
        val view = RouteScreens.open("/web?html=" + Uri.encode("<p>Hello</p>")).requireView()
        val page = shadowOf(view.findViewById<WebView>(R.id.web)).lastLoadDataWithBaseURL
        // Comparing pairs checks base URL and data in one assertion, and a failure shows both.
        assertEquals("file:///android_asset/" to "<p>Hello</p>", page.baseUrl to page.data)
    }

    @Test fun postDataIsPostedAsGiven() {
        // The body is encoded so its own '&' and '=' do not split into further route parameters;
        // the route must decode it back to name=Ann&day=1.
        val view = RouteScreens.open("/web?url=" + Uri.encode("https://127.0.0.1:8787/form") + "&post_data=" + Uri.encode("name=Ann&day=1")).requireView()
        // postedBody lives on WebContentPageTest's FreshWebView shadow, so Shadow.extract is used
        // to get that type instead of the standard shadow.
        assertEquals("name=Ann&day=1", Shadow.extract<WebContentPageTest.FreshWebView>(view.findViewById<WebView>(R.id.web)).postedBody)
    }
}
