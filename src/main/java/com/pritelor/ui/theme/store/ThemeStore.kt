package com.pritelor.ui.theme.store

import android.content.Context

/**
 * Where the name of the theme in use is kept.
 */
class ThemeStore(private val context: Context) {

    /**
     * The theme name, or null to use the current event's theme.
     */
    fun themeName(): String? = context.getSharedPreferences("theme_store", Context.MODE_PRIVATE).getString("name", null)
}
