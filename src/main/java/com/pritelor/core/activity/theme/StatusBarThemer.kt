/*
 * Sets the window's status bar color from the theme only when the STATUS_BAR_THEMED boolean
 * resource is true and the theme returns a non-null color.
 */
package com.pritelor.core.activity.theme

import androidx.appcompat.app.AppCompatActivity
import app.callback2.PairConsumer
import com.selbero.azimov.DefaultPrefs

/**
 *
 * Manage the color of the status bar.
 *
 */
open class StatusBarThemer : PairConsumer<AppCompatActivity, AppTheme> {
    override fun accept(themeable: AppCompatActivity, theme: AppTheme) {
        if (themeable.resources.getBoolean(DefaultPrefs.STATUS_BAR_THEMED))
            theme.statusBarColor()?.let {
                themeable.window.statusBarColor = it
            }
    }
}
