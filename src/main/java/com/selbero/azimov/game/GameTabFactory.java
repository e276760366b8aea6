/*
 * Turns a JSON tab payload into the matching GameTab subclass, chosen by its "type" field.
 */
package com.selbero.azimov.game;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTabFactory {
    public static GameTab parse(JSONObject payload) throws JSONException {
        // getString throws JSONException if "type" is missing.
        String tabType = payload.getString("type");
        switch (tabType) {
            case "actions":
                return new ActionsTab(payload);
            case "my_network":
                return new MyNetworkTab(payload);
            case "my_code":
                return new MyCodeTab(payload);
        }

        // An unrecognised type gives null, which callers must handle.
        return null;
    }
}
