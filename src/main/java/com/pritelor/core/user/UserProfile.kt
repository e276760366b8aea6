/*
 * Profile model implementing ProfileData, built either from explicit values or from a JSON object.
 * The JSON constructor accepts two shapes. In the first, user.profile holds email, an active flag,
 * a display type and a nested data object. In the second, data sits at the top level, and those
 * three fields stay null. Names and picture urls come from data, displayName is derived from the
 * two names, and members of data are copied into extras.
 */
package com.pritelor.core.user

import org.json.JSONException
import org.json.JSONObject

open class UserProfile : ProfileData {

    final override var firstName : String? = null
    final override var lastName : String? = null
    final override var displayName : String? = null
    final override var pictureUrl : String? = null
    final override var pictureBigUrl : String? = null
    final override var email : String? = null
    final override var extras : Map<String, String>? = null
    final override var active: Boolean? = null
    final override var displayType: String? = null


    /**
     * Leaves extras null; only the JSON constructor fills it.
     */
    constructor(
        firstName : String?,
        lastName : String?,
        displayName : String?,
        pictureUrl : String?,
        pictureBigUrl : String?,
        email : String?,
        active: Boolean?,
        displayType: String?
    ) {
        this.firstName = firstName
        this.lastName = lastName
        this.displayName = displayName
        this.pictureUrl =  pictureUrl
        this.pictureBigUrl = pictureBigUrl
        this.email = email
        this.extras = null
        this.active = active
        this.displayType = displayType
    }

    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) {
        var data: JSONObject
        // A missing user member, or one that is not an object, selects the flat shape with data at
        // the top level.
        val user = jsonObject.optJSONObject("user")
        if (user != null) {
            // Inside user, profile and profile.data are required; getJSONObject throws
            // JSONException if either one is missing.
            val profile = user.getJSONObject("profile")
            data = profile.getJSONObject("data")
            // optString yields an empty string for a missing key, so email is "" rather than null
            // in that case.
            this.email = profile.optString("email")
            // active is true only for the value 1; a missing member defaults to 0 and so gives
            // false.
            this.active = profile.optInt("active", 0) == 1
            this.displayType = profile.optString("display_type", "a")
        } else {
            data = jsonObject.getJSONObject("data")
        }
        // Unlike optString, this lambda returns null for a missing key, so absent names and urls
        // stay null instead of becoming empty strings.
        val optString: (JSONObject, String) -> String? = { obj, key ->
            try {
                obj.getString(key)
            } catch (_: JSONException) {
                null
            }
        }
        this.firstName = optString(data, "first_name")
        this.lastName = optString(data, "last_name")
        this.pictureUrl = optString(data, "picture_url")
        this.pictureBigUrl = optString(data, "picture_big_url")
        // For example, first "A" with last "B" gives "A B", while only last "B" gives "B". An
        // empty first name counts as non-null, so "" with "B" gives " B".
        this.displayName = when {
            this.firstName == null && this.lastName == null -> null
            this.firstName == null && this.lastName != null -> this.lastName
            this.firstName != null && this.lastName == null -> this.firstName
            else -> this.firstName + " " + this.lastName
        }

        // Copies data's members into extras, first_name and the other fields already read
        // included, keeping the order keys() returns because LinkedHashMap preserves insertion
        // order.
        val keys = data.keys()
        val map: MutableMap<String, String> = LinkedHashMap()
        while (keys.hasNext()) {
            val nextItem = keys.next()
            try {
                // A member that getString rejects is skipped rather than failing the whole
                // profile.
                map[nextItem] = data.getString(nextItem)
            } catch (_: JSONException) {
            }
        }
        this.extras = map
    }
}
