/*
 * Base type for a game tab: a label and a key read from JSON, written to and read from a Parcel,
 * plus an abstract createFragment that each kind of tab implements. Subclasses call super first in
 * both the JSON and Parcel paths and then append their own fields.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public abstract class GameTab implements Parcelable {

    private String label;

    private String key;

    public GameTab(JSONObject payload) {
        this.label = payload.optString("label");
        // Missing keys become empty strings. The fragments match tab updates by this key.
        this.key = payload.optString("key");
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public abstract Fragment createFragment();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The label is written first and then the key; the Parcel constructor reads them in the
        // same order.
        dest.writeString(label);
        dest.writeString(key);
    }

    protected GameTab(Parcel in) {
        this.label = in.readString();
        this.key = in.readString();
    }

}
