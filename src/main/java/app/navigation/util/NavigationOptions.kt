package app.navigation.util

import org.json.JSONException
import org.json.JSONObject

/**
 * The value of [name] in a menu item's options (a JSON object), or null when it has none.
 */
fun String.getIntentParam(name: String): String? {
    return try {
        if (isEmpty()) null else JSONObject(this).optString(name).takeIf { it.isNotEmpty() }
    } catch (e: JSONException) {
        null
    }
}
