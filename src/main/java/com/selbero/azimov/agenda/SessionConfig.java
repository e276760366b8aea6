/*
 * Reads second-based values from the session-live settings JSON and returns them in milliseconds.
 */
package com.selbero.azimov.agenda;

import app.config.SettingsKt;

import org.json.JSONObject;

/**
 * Reads the live session settings.
 */
public class SessionConfig 
{
	public static long getSessionLiveCloseMillis() {
		return getConfig().optLong("session_live_close", Integer.MAX_VALUE) * 1000L;
	}

	public static long getStreamUpdateFrequency() {
		final long updateFrequency = getConfig().optLong("stream_update_frequency", 60L) * 1000L;
		// Floors the result at 2000 ms. A setting of 1 gives 1000, which is raised to 2000; the
		// default of 60 gives 60000.
		return updateFrequency < 2000L ? 2000L : updateFrequency;
	}
	
	private static JSONObject getConfig() {
		return SettingsKt.getSessionLive();
	}
	
	public static long getSessionLiveStartMillis() {
		return getConfig().optLong("session_live_start", Integer.MAX_VALUE) * 1000L;
	}
}
