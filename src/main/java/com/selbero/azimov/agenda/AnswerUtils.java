package com.selbero.azimov.agenda;

import org.json.JSONArray;

/** Helpers over stored feedback answers. */
public final class AnswerUtils {

	private AnswerUtils() {
	}

	/** The first answer of the array as a string, or null when there is none. */
	public static String firstAnswer(JSONArray answers) {
		return answers == null || answers.length() == 0 ? null : answers.optString(0, null);
	}
}
