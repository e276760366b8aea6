/*
 * Reads one feedback_question row from a cursor into final fields and hands them out through
 * getters. The type text is matched to a Type constant, and the rules and config columns are
 * parsed from JSON text.
 */
package com.selbero.azimov.model;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One question of a feedback set: a row of the feedback_question table.
 */
public class FeedbackQuestion {

	/** The question kinds, by the type column's value (single, multi, ...). */
	public enum Type {
		SINGLE, MULTI, EVENT_TYPE_LINK, YESNO, SLIDER, DROPDOWN, NUMBER, DESCRIPTION, BUTTON
	}

	private final long id;
	private final String title;
	private final Type type;
	private final boolean required;
	private final int dependsOnId;
	private final JSONObject rules;
	private final JSONObject config;

	public FeedbackQuestion(Cursor cursor) {
		id = cursor.getLong(cursor.getColumnIndexOrThrow("serial"));
		title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		String typeName = cursor.getString(cursor.getColumnIndexOrThrow("type"));
		Type found = null;
		for (Type t : Type.values()) {
			// Underscores and case are ignored on both sides, so "event_type_link",
			// "EventTypeLink" and "EVENTTYPELINK" all match EVENT_TYPE_LINK; a null type text is
			// compared as "" and matches no constant.
			if (t.name().replace("_", "").equalsIgnoreCase(typeName == null ? "" : typeName.replace("_", ""))) {
				found = t;
			}
		}
		// Stays null when the text matches no constant, so getType can return null.
		type = found;
		required = cursor.getInt(cursor.getColumnIndexOrThrow("required")) != 0;
		dependsOnId = cursor.getInt(cursor.getColumnIndexOrThrow("depends_on"));
		rules = parse(cursor.getString(cursor.getColumnIndexOrThrow("rules")));
		JSONObject options = parse(cursor.getString(cursor.getColumnIndexOrThrow("config")));
		// Absent, empty or malformed config text gives an empty object, so getConfig never returns
		// null; rules gets no such fallback and can be null.
		config = options == null ? new JSONObject() : options;
	}

	/**
	 * Yields null for null, empty or unparsable text instead of throwing.
	 */
	private static JSONObject parse(String json) {
		try {
			return json == null || json.isEmpty() ? null : new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Type getType() {
		return type;
	}

	public boolean isRequired() {
		return required;
	}

	public int getDependsOnId() {
		return dependsOnId;
	}

	public JSONObject getRulesJson() {
		return rules;
	}

	public JSONObject getConfig() {
		return config;
	}
}
