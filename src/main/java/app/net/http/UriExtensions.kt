/*
 * Three overloads send a Uri, a string or an OkHttp HttpUrl through UriCompat.toSafeString,
 * parsing the latter two into a Uri first.
 */
package app.net.http

import android.net.Uri
import androidx.core.net.UriCompat
import okhttp3.HttpUrl

fun toSafeString(uri: Uri): String = UriCompat.toSafeString(uri)

fun String.toSafeString(): String = UriCompat.toSafeString(Uri.parse(this))

fun HttpUrl.toSafeString(): String = UriCompat.toSafeString(Uri.parse(toString()))
