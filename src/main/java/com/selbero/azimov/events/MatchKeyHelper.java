/*
 * Returns "matches" when advertising page matches are off. Otherwise it returns a key based on
 * orientation: landscape gives "matches-tablet" and anything else gives "matches-portrait".
 */
package com.selbero.azimov.events;

import android.content.res.Configuration;

import com.selbero.azimov.Controller;

import app.config.SettingsKt;

public class MatchKeyHelper {
    /**
     * Get the match key
     */
    public static String getMatchKey() {
        if (SettingsKt.isAdvertisingPageMatchesEnabled()) {
            // Get the orientation
            final Configuration configuration = Controller.getContext().getResources().getConfiguration();

            // Set the match type
            return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? "matches-tablet" :"matches-portrait";
        }

        return "matches";
    }
}
