package com.pritelor.ui.theme.image

import android.net.Uri

/**
 * An image theme
 *
 * @property [uri] the image uri
 * @property [altText] the alt text
 */
data class ImageTheme(val uri: Uri, val altText: String? = null)
