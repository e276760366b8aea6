package com.pritelor.ui.theme.repository.local

import app.component.shortcut.PrefsProvider
import org.json.JSONObject

/**
 * Keeps the theme the server gave for a feature (its values and ETag) in the global preferences.
 */
open class ThemePresenter(private val prefs: PrefsProvider) {

    open fun save(feature: String, eTag: String?, values: Map<String, String>) {
        prefs.getGlobalPrefs().putString(VALUES + feature, JSONObject(values).toString())
        prefs.getGlobalPrefs().putString(ETAG + feature, eTag)
    }

    companion object {
        const val VALUES = "theme_values_"
        const val ETAG = "theme_etag_"
    }
}
