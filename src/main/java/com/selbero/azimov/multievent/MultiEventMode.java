package com.selbero.azimov.multievent;

import com.selbero.azimov.Loader;
import com.selbero.azimov.model.GlobalPreferences;

/**
 * Stores whether the app runs in multi-event mode
 */
public class MultiEventMode
{
	public static void enableMultiEventMode()
	{
		// mark the loader as not initialized
		Loader.initialized = false;
		GlobalPreferences.getInstance().putBoolean("PREF_IS_MULTI_EVENT_MODE", true);
	}

	public static void disableMultiEventMode()
	{
		// Removing the key rather than storing false leaves isMultiEventMode on its false default.
		GlobalPreferences.getInstance().remove("PREF_IS_MULTI_EVENT_MODE");
	}

	public static boolean isMultiEventMode()
	{
		return GlobalPreferences.getInstance().getBoolean("PREF_IS_MULTI_EVENT_MODE", false);
	}
}
