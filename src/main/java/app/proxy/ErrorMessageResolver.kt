/*
 * Resolves a user-facing error message from a nested JSON mapping keyed first by URL, then by HTTP
 * method, then by message key, and shows it as a long snackbar. Each level falls back to a "*"
 * entry, and the URL and method levels then fall back to an empty object, so a missing entry
 * yields an empty string rather than an error. showError reads the mapping from CONFIG and uses
 * defaultMessage when the resolved text is blank.
 */
package app.proxy

import com.selbero.azimov.agenda.MessageBuilder
import com.selbero.azimov.agenda.MessageDuration
import app.config.CONFIG
import okhttp3.HttpUrl
import org.json.JSONObject

class ErrorMessageResolver {

    fun resolveMessage(
        errorMapping: JSONObject,
        url: HttpUrl,
        requestedMethod: String,
        messageKey: String,
    ): String {
        // The first URL key found wins even if its object lacks the method or the message; lookup
        // never falls back to a less specific URL key.
        val urlMapping = selectUrlMapping(errorMapping, url)
        val methodMapping = selectMethodMapping(urlMapping, requestedMethod)
        return selectMessage(methodMapping, messageKey)
    }

    fun selectMethodMapping(httpMethodMapping: JSONObject, requestMethod: String): JSONObject {
        return httpMethodMapping.optJSONObject(requestMethod)
            ?: httpMethodMapping.optJSONObject("*")
            ?: JSONObject()
    }

    fun selectMessage(errorMessageMapping: JSONObject, messageKey: String): String {
        // optString gives "" for a missing key. With {"404":"Not found","*":"Failed"}, key "500"
        // yields "Failed", and if there is no "*" entry the result is "".
        return errorMessageMapping.optString(messageKey).takeIf { it.isNotBlank() }
            ?: errorMessageMapping.optString("*")
    }

    fun selectUrlMapping(errorMapping: JSONObject, url: HttpUrl): JSONObject {
        // Keys are tried from most to least specific: the full URL string, then scheme://host, then
        // encodedPath, then host, then "*".
        return errorMapping.optJSONObject(url.toString())
            ?: errorMapping.optJSONObject("${url.scheme}://${url.host}")
            ?: errorMapping.optJSONObject(url.encodedPath)
            ?: errorMapping.optJSONObject(url.host)
            ?: errorMapping.optJSONObject("*")
            ?: JSONObject()
    }

    fun showError(
        url: HttpUrl,
        errorCode: String,
        requestedMethod: String,
        defaultMessage: String?,
    ) {
        // A null defaultMessage becomes "", so a snackbar with empty text is still shown.
        val msg = this.resolveMessage(
            CONFIG.errorMessageMapping(), url, requestedMethod, errorCode
        ).takeIf { it.isNotBlank() } ?: defaultMessage.orEmpty()

        MessageBuilder.create()
            .message(msg)
            .duration(MessageDuration.SnackbarDuration.LONG)
            .show()
    }
}
