/*
 * Implements the app preference contract by passing each call to one SharedPreferences file opened
 * in private mode. Every write opens its own editor and applies it, so the value is readable in
 * memory at once but reaches disk later. A run of puts is a run of separate edits, not one batch.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import com.selbero.azimov.contracts.AppPreferences

/**
 * [AppPreferences] over one named SharedPreferences file.
 */
open class SharedPrefsStore(context: Context, name: String) : AppPreferences {

    /**
     * Opened once at construction; asking Android for the same name elsewhere in the process gives
     * the same underlying store, so writes from either side are seen by both.
     */
    override val sharedPrefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    override fun putEncryptedStringSet(key: String, newValues: Set<String>) =
            sharedPrefs.edit().putStringSet(key, newValues).apply()

    override fun putString(key: String, value: String?) = sharedPrefs.edit().putString(key, value).apply()

    override fun putBoolean(key: String, value: Boolean) = sharedPrefs.edit().putBoolean(key, value).apply()

    /**
     * The set returned is the store's own instance, so a caller must copy it before changing it.
     */
    override fun getStringSet(key: String, defaultValues: Set<String>): Set<String>? =
            sharedPrefs.getStringSet(key, defaultValues)

    override fun contains(key: String): Boolean = sharedPrefs.contains(key)

    override fun putInt(key: String, value: Int) = sharedPrefs.edit().putInt(key, value).apply()

    override fun putLong(key: String, value: Long) = sharedPrefs.edit().putLong(key, value).apply()

    override fun getString(key: String, defaultValue: String?): String? = sharedPrefs.getString(key, defaultValue)

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = sharedPrefs.getBoolean(key, defaultValue)

    override fun getInt(key: String, defaultValue: Int): Int = sharedPrefs.getInt(key, defaultValue)

    override fun getLong(key: String, defaultValue: Long): Long = sharedPrefs.getLong(key, defaultValue)

    /**
     * All keys are dropped in one applied edit; reads see the empty store at once.
     */
    override fun clear() = sharedPrefs.edit().clear().apply()

    override fun remove(key: String) = sharedPrefs.edit().remove(key).apply()
}
