package com.selbero.azimov.agenda;

import androidx.annotation.Nullable;

import org.json.JSONArray;

/**
 * Support class to extract information from json arrays
 */
public class JsonArrays {

    /**
     * Returns the first string of the json array or null if it is empty
     *
     * @param jsonArray
     * @return
     */
    @Nullable
    public static String firstStringOrNull(JSONArray jsonArray) {
        // Null and empty arrays both give null without touching an index.
        return !isEmpty(jsonArray) ? jsonArray.optString(0, null) : null;
    }

    /**
     * @param jsonArray
     * @return true if the json array is null or empty, false if not
     */
    public static boolean isEmpty(JSONArray jsonArray) {
        return jsonArray == null || jsonArray.length() == 0;
    }

    /**
     * Determines if a JSONArray contains a String
     *
     * @param string
     * @param array
     * @return true if the string is in JSONArray, false otherwise
     */
    public static boolean containsString(String string, JSONArray array) {
        // A null string or a null/empty array never matches.
        if (string == null || isEmpty(array)) {
            return false;
        }

        for (int i = 0; i < array.length(); ++i) {
            // optString converts non-string elements, e.g. the number 5 matches "5". The loop
            // stops at the first match.
            if (string.equals(array.optString(i))) {
                return true;
            }
        }

        return false;
    }
}
