/*
 * Paints the activity's support action bar with the theme's background drawable, and does nothing
 * when the activity has no action bar.
 */
package com.pritelor.core.activity.theme

import androidx.appcompat.app.AppCompatActivity
import app.callback2.PairConsumer

class ActionBarThemer : PairConsumer<AppCompatActivity, AppTheme> {
    override fun accept(themeable: AppCompatActivity, theme: AppTheme) {
        val supportActionBar = themeable.supportActionBar ?: return
        supportActionBar.setBackgroundDrawable(theme.backgroundDrawable())
    }
}
