/*
 * Resolves view resources only from the app's packaged resources, without any loaded theme data.
 * Keys become resource names looked up through ViewUtils, and any id found becomes an
 * android.resource URI under the app's package name. Color, integer and string lookups reject id 0
 * before they read Resources. The allowFallback flag is never read here.
 */
package com.pritelor.ui.theme.image

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.pritelor.ui.theme.data.model.ThemeKey
import com.selbero.azimov.model.ViewUtils

/**
 * Builds an application view theme
 *
 */
internal class BuildViewTheme : ViewTheme {

    private fun validateResId(resId: Int) {
        // Zero is never a valid Android resource id, so it is rejected here before Resources is
        // called.
        if (resId == 0) throw IllegalArgumentException(
            "Invalid Resource ID given."
        )
    }

    override fun getUri(context: Context, key: ThemeKey, allowFallback: Boolean): Uri? {
        val resourceId = ViewUtils.getResourceId("raw", key.resourceName)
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

    override fun getColor(context: Context, resId: Int) : Int {
        validateResId(resId)
        return context.resources.getColor(resId, context.theme)
    }

    override fun getInteger(context: Context, resId: Int) : Int {
        validateResId(resId)
        return context.resources.getInteger(resId)
    }

    override fun getString(context: Context, resId: Int) : String {
        validateResId(resId)
        return context.resources.getString(resId)
    }

    override fun getImage(context: Context, key: ThemeKey, allowFallback: Boolean): ImageTheme? {
        // The alt text uses the same prefix, section and element, with the last part replaced by
        // alt_text.
        val altKey = ThemeKey(key.prefix, key.section, key.element, "alt_text")
        val imageId = ViewUtils.getResourceId("drawable", key.resourceName)
        val altTextId = ViewUtils.getResourceId("string", altKey.resourceName)
        if(imageId != 0) {
            val imageUri = Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.packageName)
                .path(imageId.toString())
                .build()

            // When there is no alt string, the image is still returned, just without text.
            return if(altTextId != 0) {
                ImageTheme(imageUri, getString(context, altTextId))
            } else {
                ImageTheme(imageUri, null)
            }
        }

        return null
    }
}
