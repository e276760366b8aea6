/*
 * Two banner tests. The first seeds the advertising tables in the server's schedule and opens the
 * home action-links page. It finds the page's BannerFlipper by a depth-first search and waits for
 * the second banner to show, then checks that a click posts a FragmentReplaceInfo carrying that
 * banner's link on MainThreadBus. The second drives an AdController on a bare ImageSwitcher
 * through start, pause and resume, and checks that the displayed child stays fixed only while
 * paused.
 */
package com.selbero.azimov.view

import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.squareup.otto.Subscribe
import android.view.View
import android.view.ViewGroup
import android.widget.ImageSwitcher
import com.selbero.azimov.answers.AdController
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.RouteScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer

/** Job M3: the banners linked to a list's page rotate in its header (their images decoded for real: native graphics); tapping one opens its link in the app's web screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdBannerHeaderTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    /**
     * Banner 3 is linked to page 'other', so only banners 1 and 2 belong to 'home', which is why
     * two items are expected. The settings row gives the banner duration key the value 0.5.
     */
    @get:Rule val schedule = StandInScheduleRule(standIn,
        "CREATE TABLE advertising_banners (serial INTEGER PRIMARY KEY, text TEXT, sponsor TEXT, link_url TEXT, time_start TEXT," +
            " time_stop TEXT, gps_lat REAL, gps_long REAL, picture_url TEXT, ad_type TEXT, sort_order INTEGER)",
        "CREATE TABLE advertising_links (serial_ref INTEGER, page TEXT)",
        "INSERT INTO advertising_banners (serial, text, link_url, picture_url, ad_type, sort_order) VALUES" +
            " (1, 'First', '${StandInServer.BASE_URL}files/first.html', '${StandInServer.BASE_URL}images/promo.png', 'banner', 1)," +
            " (2, 'Second', '${StandInServer.BASE_URL}files/second.html', '${StandInServer.BASE_URL}images/promo.png', 'banner', 2)," +
            " (3, 'Elsewhere', NULL, '${StandInServer.BASE_URL}images/promo.png', 'banner', 3)",
        "INSERT INTO advertising_links VALUES (1, 'home'), (2, 'home'), (3, 'other')",
        "INSERT INTO settings_kv VALUES ('CONFIG_whatson_banner_duration_sec', NULL, '0.5')")

    /**
     * Returns the view itself if it is a BannerFlipper, otherwise the first match found among its
     * children in order. A leaf that is not one gives null.
     */
    private fun flipper(view: View): BannerFlipper? = view as? BannerFlipper
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { flipper(group.getChildAt(it)) } }

    @Test fun bannersRotateAndOpenTheirLink() {
        val page = RouteScreens.open("/action_links?navigation_page_ref=1&page=home")
        val banners = flipper(page.requireView())!!
        assertEquals(2, banners.items.size)
        // displayedChild 1 means the flipper has moved from the first banner to the second, whose
        // link the click below must open.
        assertTrue(RouteScreens.await { banners.childCount == 2 && banners.displayedChild == 1 })
        val opened = mutableListOf<FragmentReplaceInfo>()
        // This is registered before the click so that the posted FragmentReplaceInfo is caught.
        // Otto finds the handler through the @Subscribe method on the anonymous object.
        MainThreadBus.register(object { @Subscribe fun on(info: FragmentReplaceInfo) { opened.add(info) } })
        banners.currentView.performClick()
        assertTrue(RouteScreens.await { opened.isNotEmpty() })
        assertEquals("${StandInServer.BASE_URL}files/second.html", opened.last().navigation.url)
    }

    @Test fun pausedRotationKeepsItsBannerUntilResumed() {
        val switcher = ImageSwitcher(RuntimeEnvironment.getApplication())
        val ads = AdController("home", switcher, null)
        ads.startRotation()
        assertTrue(RouteScreens.await { switcher.displayedChild == 1 })
        ads.pauseRotation()
        repeat(2) { RouteScreens.idle() } // a banner already on its way still shows
        val held = switcher.displayedChild
        repeat(16) { RouteScreens.idle(); assertEquals(held, switcher.displayedChild) } // over a rotation period (5 s + 1 s)
        ads.resumeRotation()
        assertTrue(RouteScreens.await { switcher.displayedChild != held })
    }
}
