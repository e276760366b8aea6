/*
 * Asks the ScreenComponent's mapper for a feature theme by key and blocks on each result. The
 * known key must yield a non-empty theme, and an unknown key must yield null.
 */
package com.pritelor.ui.theme

import app.component.shortcut.ProductManager
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A feature's theme comes from the theme server (ThemeApi); a feature without one has none. */
@RunWith(RobolectricTestRunner::class)
class FeatureThemeTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()

    @Test fun featureThemeFromTheServer() {
        val themes = ProductManager.getInstance().getComponent(ScreenComponent::class.java).mapper
        val today = themes.execute("today").blockingGet()
        assertNotNull(today)
        assertFalse(today!!.isEmpty())
        // A null result means the source ended without a value for this key rather than failing
        // with an error.
        assertNull(themes.execute("no_such_feature").blockingGet())
    }
}
