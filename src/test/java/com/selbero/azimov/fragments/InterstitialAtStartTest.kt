package com.selbero.azimov.fragments

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.selbero.azimov.Loader
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.StringIds
import com.selbero.azimov.model.UserPreferences
import com.selbero.azimov.services.AppExecutors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import app.component.shortcut.ProductManager
import org.junit.Before
import org.junit.ClassRule
import timber.log.Timber
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Job M3: the interstitial shows at start when due (one impression a showing) and its tap opens the ad's link; before the interval has passed the start goes on without it. */
@RunWith(RobolectricTestRunner::class)
class InterstitialAtStartTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() { if (standIn.server.scheduleVersion() == 1) standIn.server.addScheduleDiff(
            "INSERT INTO settings_kv VALUES ('INFO_interstitial_picture_local', NULL, 'ic_empty_events')," +
                " ('INFO_interstitial_picture_link', NULL, '${StandInServer.BASE_URL}files/ad.html'), ('info_interstitial_duration_secs', NULL, '60')") }
    }).around(StandInScheduleRule())

    private var launcher: org.robolectric.android.controller.ActivityController<Loader>? = null

    /** Launches the Loader and idles until [done]; the maps prompt is passed as the user would. */
    private fun start(done: (Loader) -> Boolean): Loader {
        val loader = Robolectric.buildActivity(Loader::class.java).setup().also { launcher = it }.get()
        RouteScreens.await { passPlayServicesPrompt(loader); done(loader) }
        return loader
    }

    private fun passPlayServicesPrompt(loader: Loader) = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
        ?.getButton(DialogInterface.BUTTON_NEGATIVE)?.takeIf { it.text == loader.getString(StringIds.play_services_continue) }?.performClick()

    /** What the app's analytics records (AnalyticsModule logs each tracked event under "Analytics"), and the Loader's steps. */
    private val analytics = mutableListOf<String>()
    private val steps = mutableListOf<String>()
    @Before fun recordAnalytics() = Timber.plant(object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { if (tag == "Analytics") synchronized(analytics) { analytics += message }
            else if (tag == "Loader") synchronized(steps) { steps += message } }
    })

    private fun interstitial(loader: Loader) = loader.supportFragmentManager.findFragmentByTag("interstitial")

    @Test fun dueInterstitialShowsAndOpensItsLink() {
        val loader = start { interstitial(it)?.view?.findViewById<View>(ResourceIds2.interstitialContainer)?.visibility == View.VISIBLE }
        interstitial(loader)!!.requireView().findViewById<View>(ResourceIds2.interstitialImage).performClick()
        val opened = shadowOf(loader).nextStartedActivity
        assertEquals("${StandInServer.BASE_URL}files/ad.html", opened.dataString ?: opened.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.dataString)
        ProductManager.getInstance().startLazyInitializers() // as the terms' acceptance does: analytics starts
        assertTrue(RouteScreens.await { synchronized(analytics) { analytics.toList() }.map { it.substringBefore(' ') }
            .containsAll(listOf("ad_interstitial_impression.v1", "ad_interstitial_click.v1")) })
        // back from the link the same showing resumes (its image reloaded): still one impression
        val image = interstitial(loader)!!.requireView().findViewById<android.widget.ImageView>(ResourceIds2.interstitialImage)
        val before = image.drawable
        launcher!!.pause().resume()
        assertTrue(RouteScreens.await { image.drawable !== before })
        // the resume runs the Loader's steps again (past the Play services prompt, as the user would) to the interstitial's step
        assertTrue(RouteScreens.await { passPlayServicesPrompt(loader); synchronized(steps) { steps.count { it == "load step: GOOGLE_MAPS_AVAILABLE_CHECKED" } } == 2 })
        assertTrue(CountDownLatch(1).also { ran -> AppExecutors.getDisk().execute { ran.countDown() } }.await(20, TimeUnit.SECONDS)) // the step's disk task has run
        RouteScreens.idle()
        assertEquals(1, loader.supportFragmentManager.fragments.count { it.tag == "interstitial" }) // not a second one on top
        assertEquals(1, synchronized(analytics) { analytics.count { it.startsWith("ad_interstitial_impression.v1") } })

        // its skip ends the showing and saves its time: a second start within the interval goes on without it
        interstitial(loader)!!.requireView().findViewById<View>(ResourceIds2.interstitialSkip).performClick()
        assertTrue(RouteScreens.await { shadowOf(loader).nextStartedActivity != null })
        var next: Intent? = null
        val again = start { next = shadowOf(it).nextStartedActivity; next != null || interstitial(it) != null }
        assertNull(interstitial(again))
        assertTrue(next != null)
        assertEquals(1, synchronized(analytics) { analytics.count { it.startsWith("ad_interstitial_impression.v1") } })
    }

    @Test fun interstitialNotYetDueIsSkipped() {
        UserPreferences.getDefault().putLong("PREF_interstitial_last_shown", System.currentTimeMillis())
        var next: Intent? = null
        val loader = start { next = shadowOf(it).nextStartedActivity; next != null }
        assertTrue(next != null)
        assertNull(interstitial(loader))
    }
}
