package com.selbero.azimov.agenda;

import org.json.JSONArray;

/** Helpers over JSON answer lists. */
public final class ListUtils {

	private ListUtils() {
	}

	/** Whether the array holds the value (compared as strings). */
	public static boolean containsValue(String value, JSONArray array) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (value.equals(array.optString(i))) {
				return true;
			}
		}
		return false;
	}
}
