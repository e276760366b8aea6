/*
 * Holds one game tab's actions, parsed from a JSON payload, and can be passed through a Parcel. It
 * keeps two views of the same actions: an ordered list with only the visible top-level actions,
 * and a map by key that also holds hidden actions and the children of every action. The JSON
 * constructor builds both at once. The Parcel constructor reads them back in the same order that
 * writeToParcel wrote them. createFragment hands this tab to GameTabFragment for display.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionsTab extends GameTab implements Parcelable {

    /**
     * Created by the field initializer so that the Parcel constructor can read straight into it
     * after super(in) returns.
     */
    private ArrayList<GameAction> actions = new ArrayList<GameAction>();

    /**
     * Indexes every parsed action by key, hidden ones and children included, so it can hold
     * entries that the actions list does not.
     */
    private Map<String, GameAction> actionsByKey;

    @Override
    public Fragment createFragment() {
        return GameTabFragment.newInstance(this);
    }

    public Map<String, GameAction> getActionsByKey() {
        return actionsByKey;
    }

    public ArrayList<GameAction> getActions() {
        return actions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(actions);
        // The index is written as a flat second list, and the Parcel constructor rebuilds the map
        // from it.
        dest.writeTypedList(new ArrayList<GameAction>(actionsByKey.values()));
    }

    public ActionsTab(JSONObject payload) {
        super(payload);

        JSONArray ar = payload.optJSONArray("actions");
        // Passed to every action this tab builds.
        String lockedPictureUrl = payload.optString("locked_picture_url");

        if (ar != null) {
            actions = new ArrayList<GameAction>(ar.length());
            actionsByKey = new HashMap<String, GameAction>(ar.length());
            for (int i = 0, c = ar.length(); i < c; i++) {
                JSONObject oAction = ar.optJSONObject(i);
                if (oAction != null) {
                    GameAction action = new GameAction(oAction, lockedPictureUrl);
                    // A hidden action is left out of the list but is still indexed below.
                    if (action.isVisible()) {
                        actions.add(action);
                    }
                    // If two actions or children share a key, the one put later replaces the
                    // earlier one.
                    actionsByKey.put(action.getKey(), action);

                    List<GameAction> children = action.getChildren();
                    if (children != null) {
                        for (GameAction child : children) {
                            actionsByKey.put(child.getKey(), child);
                        }
                    }
                }
            }
        } else {
            // Without an "actions" array the list stays empty and the map is empty but not null,
            // so getActionsByKey and writeToParcel always have a map.
            actionsByKey = new HashMap<String, GameAction>();
        }
    }

    private ActionsTab(Parcel in) {
        super(in);
        // Reads in the order writeToParcel wrote: the base fields first, then the actions,
        // then every indexed action, which rebuilds the key index.
        in.readTypedList(actions, GameAction.CREATOR);
        ArrayList<GameAction> indexed = new ArrayList<GameAction>();
        in.readTypedList(indexed, GameAction.CREATOR);
        actionsByKey = new HashMap<String, GameAction>(indexed.size());
        for (GameAction action : indexed) {
            actionsByKey.put(action.getKey(), action);
        }
    }

    public static final Creator<ActionsTab> CREATOR = new Creator<ActionsTab>() {
        public ActionsTab createFromParcel(Parcel source) {
            return new ActionsTab(source);
        }

        public ActionsTab[] newArray(int size) {
            return new ActionsTab[size];
        }
    };
}
