/*
 * Each test resets the loader's static flag and the stored acceptance, sets a terms URL in the
 * prefs cache, launches Loader and follows its first started activity with next(). The accepted
 * test builds TermsOfServiceActivity from that intent, checks both buttons' contrast, accepts,
 * then pauses and resumes the loader and expects DualPanelActivity. The declined test checks that
 * the page finishes and nothing is stored. NAME_ASCENDING fixes the order because the static
 * caches outlive each test.
 */
package com.selbero.azimov

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.pritelor.screen.tos.TermsOfServiceActivity
import app.feature.settings.SettingsProvider
import com.selbero.azimov.model.GlobalPreferences
import com.selbero.azimov.model.PrefsCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import standin.StandInServer
import java.io.File

/**
 * Loader's terms branches (accepted or declined). The app keeps caches in
 * static singletons across the tests of a JVM, so the terms run first (name order: declined, accepted), before a start-up fills them.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class LaunchFlowTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }

    @Before fun freshStart() {
        // Clears the static flag that an earlier launch in this JVM leaves set.
        Loader.initialized = false
        // Without a stored acceptance the loader offers the terms page again.
        GlobalPreferences.getInstance().remove(SettingsProvider.ACCEPTED_KEY)
        ShadowLooper.idleMainLooper()
        // Drains starts recorded by an earlier test, so next() cannot return a stale intent.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit // an earlier test's start-up
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000)
    }

    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)) =
        Robolectric.buildActivity(Loader::class.java, intent).setup()

    /** A showing dialog's button with the text, if any. */
    private fun button(text: String): Button? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf(Dialog::isShowing)?.let { d ->
        listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE).map { d.getButton(it) }
            .firstOrNull { it != null && it.text.toString() == text }
    }

    /** The next activity the loader starts; no Play services here, so the prompt's "continue" goes on as the user would. */
    private fun next(loader: Activity): Intent? {
        // Up to 400 rounds of 50 ms, about 20 s, before giving null.
        repeat(400) {
            ShadowLooper.idleMainLooper()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
            button(loader.getString(StringIds.play_services_continue))?.performClick()
            Thread.sleep(50)
        }
        return null
    }

    /**
     * The key comes from Settings.cacheKey with an empty second argument, the same form the loader
     * reads through the cache.
     */
    private fun setTermsPage(url: String) =
        PrefsCache.getInstance().putString(Settings.cacheKey("CONFIG_terms_of_use_url", ""), url)

    @Test fun termsThenAcceptedGoOnToTheShell() {
        setTermsPage(StandInServer.BASE_URL + "terms")
        val loader = launch()
        val terms = next(loader.get())!!
        assertEquals(TermsOfServiceActivity::class.java.name, terms.component?.className)
        val page = Robolectric.buildActivity(TermsOfServiceActivity::class.java, terms).setup().get()
        // both buttons' words readable on the page
        val background = android.util.TypedValue().also { page.theme.resolveAttribute(android.R.attr.colorBackground, it, true) }.data
        for (id in listOf(R.id.terms_accept, R.id.terms_decline))
            // 4.5 is the WCAG contrast ratio for normal-size text.
            assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(page.findViewById<Button>(id).currentTextColor, background) >= 4.5)
        page.findViewById<Button>(R.id.terms_accept).performClick()
        assertTrue(page.isFinishing && GlobalPreferences.getInstance().getBoolean(SettingsProvider.ACCEPTED_KEY, false))
        // After acceptance the loader is paused and resumed, as on returning from the terms page;
        // next() then expects the shell.
        loader.pause().resume()
        assertEquals(DualPanelActivity::class.java.name, next(loader.get())?.component?.className)
    }

    @Test fun termsDeclinedLeaveTheApp() {
        setTermsPage(StandInServer.BASE_URL + "terms")
        val terms = next(launch().get())!!
        assertEquals(TermsOfServiceActivity::class.java.name, terms.component?.className)
        val page = Robolectric.buildActivity(TermsOfServiceActivity::class.java, terms).setup().get()
        page.findViewById<Button>(R.id.terms_decline).performClick()
        assertTrue(page.isFinishing)
        // A missing key reads as false, so declining must store no acceptance.
        assertFalse(GlobalPreferences.getInstance().getBoolean(SettingsProvider.ACCEPTED_KEY, false))
    }
}
