package com.pritelor.ui.theme.image

import android.content.Context
import android.net.Uri
import com.pritelor.ui.theme.data.model.ThemeKey

/**
 * A view theme providing core API for data resources
 *
 */
interface ViewTheme {

    /**
     * Gets the given image for the given key.
     *
     * @param [context] the context if given
     * @param [key] the theme key for the image
     * @param [allowFallback] true to allow fallback if not found
     * @return the image theme for key
     */
    fun getImage(context: Context, key: ThemeKey, allowFallback: Boolean = true): ImageTheme?

    /**
     * Gets the given URI for the given key.
     *
     * @param [context] the context if given
     * @param [key] the theme key for the resource
     * @param [allowFallback] true to allow fallback if not found
     * @return the uri for key
     */
    fun getUri(context: Context, key: ThemeKey, allowFallback: Boolean): Uri?

    /**
     * Gets the given color, compatible with the calling resource
     *
     * @param [resId] the resource id
     * @return the color value
     */
    fun getColor(context: Context, resId: Int): Int

    /**
     * Gets the given integer, compatible with the calling resource
     *
     * @param [resId] the resource id
     * @return the integer value
     */
    fun getInteger(context: Context, resId: Int): Int

    /**
     * Gets the given string, compatible with the calling resource
     *
     * @param [resId] the resource id
     * @return the string
     */
    fun getString(context: Context, resId: Int): String

    /**
     * Kept empty so extension members can be declared on ViewTheme.Companion. Both implementations
     * here throw IllegalArgumentException for a resId of 0 in getColor, getInteger and getString.
     */
    companion object
}
