package app.net.http

import android.net.Uri
import androidx.core.net.UriCompat
import i.y

fun toSafeString(uri: Uri): String = UriCompat.toSafeString(uri)

fun String.toSafeString(): String = UriCompat.toSafeString(Uri.parse(this))

/**
 * Goes through toString() and Uri.parse so the same UriCompat masking applies.
 */
fun y.toSafeString(): String = UriCompat.toSafeString(Uri.parse(toString()))
