package com.pritelor.ui.theme.repository.local

import app.component.shortcut.PrefsProvider
import org.json.JSONObject

/**
 * Reads the last theme the server gave for a feature, kept in the global preferences.
 */
open class ThemeModel(private val prefs: PrefsProvider) {

    open fun eTag(feature: String): String? = prefs.getGlobalPrefs().getString(ThemePresenter.ETAG + feature, null)

    /**
     * The saved values by resource name; empty when none were saved.
     */
    open fun load(feature: String): Map<String, String> {
        val json = JSONObject(prefs.getGlobalPrefs().getString(ThemePresenter.VALUES + feature, null) ?: "{}")
        return json.keys().asSequence().associateWith { json.getString(it) }
    }
}
