package app.extensions

import org.json.JSONException
import org.json.JSONObject

/**
 * Converts a String to a JSONObject
 */
fun String.toJSONObject(): JSONObject {
    // Malformed or non-object text yields an empty JSONObject instead of throwing.
    return try {
        JSONObject(this)
    } catch (_: JSONException) {
        JSONObject()
    }
}
