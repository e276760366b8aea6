/*
 * Stores one hash string per database file in a preferences store named after this package. Each
 * entry is keyed by ParseUtils.toPreferenceKey of the file path, so File objects with the same
 * path share an entry.
 */
package com.pritelor.database.attendee

import android.content.Context
import app.database.data.LegacyFileStore
import app.storage.SharedPrefsStore
import com.selbero.azimov.agenda.ParseUtils
import com.selbero.azimov.contracts.AppPreferences
import java.io.File

class PreferencePasswordStorage(
    context: Context,
    private val preferences: AppPreferences =
        SharedPrefsStore(context, "com.pritelor.database.attendee"),
) : LegacyFileStore {
    override fun deleteFile(file: File) =
        preferences.remove(ParseUtils.toPreferenceKey(file.path))

    override fun hashPath(file: File): String? =
        preferences.getString(ParseUtils.toPreferenceKey(file.path), null)

    /**
     * A null hash is passed straight to putString.
     */
    override fun storeHash(file: File, hash: String?) =
        preferences.putString(ParseUtils.toPreferenceKey(file.path), hash)

    override fun clearAll() = preferences.clear()
}
