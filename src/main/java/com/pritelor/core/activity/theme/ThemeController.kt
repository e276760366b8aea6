/*
 * Applies an AppTheme to an activity in steps. The style resource is set as soon as the controller
 * is built, and setTitle styles the action bar title with the theme's font style and color.
 * applyThemers then runs each themer against the same activity and theme; by default this is the
 * action bar themer followed by the status bar themer.
 */
package com.pritelor.core.activity.theme

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AppCompatActivity
import app.callback2.PairConsumer
import com.selbero.azimov.agenda.CustomFontManager

open class ThemeController @JvmOverloads constructor(
    private val activity: AppCompatActivity,
    private val theme: AppTheme = DefaultTheme(activity),
    private vararg val themers: PairConsumer<in AppCompatActivity, in AppTheme> = arrayOf(
        ActionBarThemer(),
        StatusBarThemer()
    )
) {

    private val appUtils = CustomFontManager.getInstance(activity.applicationContext)

    init {
        // Runs in the constructor, so the controller has to be created before the activity
        // inflates its views for the style to take effect.
        activity.setTheme(theme.styleRes())
    }

    open fun setTitle(title: String) {
        activity.supportActionBar?.let { supportActionBar ->
            val text = appUtils.styleText(title, theme.titleStyle())
            // Colors the whole title, from 0 to title.length. Without an action bar, the title is
            // neither styled nor set.
            text.setSpan(
                ForegroundColorSpan(theme.titleColor()),
                0,
                title.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )

            supportActionBar.title = text
        }

    }

    /**
     * Themers run in array order, and each receives the same activity and theme.
     */
    open fun applyThemers() {
        this.themers.forEach { _themer ->
            _themer.accept(activity, theme)
        }
    }

}
