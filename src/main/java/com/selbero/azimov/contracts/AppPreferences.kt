/*
 * Defines a typed key-value store: getters take a default to return when a key is absent, setters
 * write single values, and entries can be removed one at a time or cleared. It can also write a
 * string set in encrypted form.
 */
package com.selbero.azimov.contracts

import android.content.SharedPreferences
import java.security.InvalidKeyException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

/**
 * Storage interface. By default the implementation uses SharedPreferences
 */
interface AppPreferences {

    /**
     * Reads every entry straight from sharedPrefs, so implementations must supply that property
     * for this default to work.
     */
    val all: Map<String, *>
        get() = sharedPrefs.all

    /**
     * A failure of the key or cipher step surfaces as one of these exceptions, which Java callers
     * must catch.
     */
    @Throws(InvalidKeyException::class, BadPaddingException::class, IllegalBlockSizeException::class)
    fun putEncryptedStringSet(key: String, newValues: Set<String>)
    fun putString(key: String, value: String?)

    fun putBoolean(key: String, value: Boolean)

    fun getStringSet(key: String, defaultValues: Set<String>): Set<String>?

    operator fun contains(key: String): Boolean

    fun putInt(key: String, value: Int)

    fun putLong(key: String, value: Long)

    fun getString(key: String, defaultValue: String?): String?

    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    val sharedPrefs: SharedPreferences

    fun getInt(key: String, defaultValue: Int): Int

    fun getLong(key: String, defaultValue: Long): Long

    fun clear()

    fun remove(key: String)
}
