/*
 * Serves view resources from a loaded ThemeSource first and falls back to the app's packaged
 * resources. URI and image lookups take a ThemeKey directly, and they skip the packaged fallback
 * when allowFallback is false. Color, integer and string lookups take a resource id and derive its
 * ThemeKey from the resource entry name. They use Resources whenever the theme lacks that key or
 * its value cannot be used.
 */
package com.pritelor.ui.theme.image

import android.content.ContentResolver
import android.content.Context
import android.graphics.Color
import android.net.Uri
import com.pritelor.ui.theme.data.model.ThemeKey
import com.pritelor.ui.theme.feature.ThemeSource
import com.selbero.azimov.model.ViewUtils

internal class ThemeBackedViewTheme(private val delegate: ThemeSource) : ViewTheme {

    // Builds the theme key from the four '_'-separated parts of the resource entry name
    private fun resolveKey(context: Context, resId: Int): ThemeKey {
        // For example, the entry name a_b_c_d gives ThemeKey(a, b, c, d). Parts after the fourth
        // are dropped, and a name with fewer than four parts throws IndexOutOfBoundsException.
        return context.resources
            .getResourceEntryName(resId)
            .split('_')
            .let {
                ThemeKey(
                    it[0],
                    it[1],
                    it[2],
                    it[3]
                )
            }
    }

    private fun buildUri(context: Context, key: ThemeKey, type: String): Uri? {
        val resourceId = ViewUtils.getResourceId(type, key.resourceName)
        return if (resourceId != 0) {
            Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.packageName)
                .path(resourceId.toString())
                .build()
        } else {
            null
        }
    }

    private fun validateResId(resId: Int) {
        if (resId == 0) throw IllegalArgumentException(
            "Invalid Resource ID given."
        )
    }

    override fun getUri(context: Context, key: ThemeKey, allowFallback: Boolean): Uri? {
        if (delegate.contains(key)) {
            // The theme value is read as a string holding the URI.
            return Uri.parse(delegate[key])
        }

        if (!allowFallback) {
            return null
        }

        return buildUri(context, key, "raw")
    }

    override fun getColor(context: Context, resId: Int): Int {
        validateResId(resId)
        val key = resolveKey(context, resId)
        if (delegate.contains(key)) {
            return try {
                // A value that Color.parseColor rejects, such as text that is not a #RRGGBB form,
                // falls back to the packaged color.
                Color.parseColor(delegate[key])
            } catch (iae: IllegalArgumentException) {
                context.resources.getColor(resId, context.theme)
            }
        } else {
            return context.resources.getColor(resId, context.theme)
        }
    }

    override fun getInteger(context: Context, resId: Int): Int {
        validateResId(resId)
        val key = resolveKey(context, resId)
        if (delegate.contains(key)) {
            // A null value falls back to the packaged integer, but a string that is not a number
            // throws NumberFormatException from toInt.
            return delegate.get<String>(key)?.toInt() ?: context.resources.getInteger(resId)
        } else {
            return context.resources.getInteger(resId)
        }
    }

    override fun getString(context: Context, resId: Int): String {
        validateResId(resId)
        val key = resolveKey(context, resId)
        if (delegate.contains(key)) {
            return delegate.get<String>(key) ?: context.resources.getString(resId)
        } else {
            return context.resources.getString(resId)
        }
    }

    override fun getImage(context: Context, key: ThemeKey, allowFallback: Boolean): ImageTheme? {
        val altKey = ThemeKey(key.prefix, key.section, key.element, "alt_text")
        val rasterKey = ThemeKey(key.prefix, key.section, key.element, "xxhdpi")
        // A value stored under the key itself wins over the xxhdpi raster variant. Both use the
        // same alt text key, and its value may be null.
        if (delegate.contains(key)) {
            return ImageTheme(Uri.parse(delegate[key]), delegate[altKey])
        } else if (delegate.contains(rasterKey)) {
            return ImageTheme(Uri.parse(delegate[rasterKey]), delegate[altKey])
        }

        if (!allowFallback) {
            return null
        }

        return buildUri(context, key, "drawable")?.let {
            val altTextId = ViewUtils.getResourceId("string", altKey.resourceName)
            if (altTextId != 0) {
                ImageTheme(it, getString(context, altTextId))
            } else
                ImageTheme(it, null)
        }
    }
}
