/*
 * A game tab that lists the attendee ids in the player's network and shows them through
 * MyNetworkFragment. The ids come from the JSON "attendees" array. They are written to the Parcel
 * as a serialized list after the base label and key.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.agenda.UiUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyNetworkTab extends GameTab implements Parcelable {

    /**
     * Stays null when the payload has no "attendees" array; MyNetworkFragment checks for null
     * before joining the ids.
     */
    private ArrayList<Integer> attendeeIds;

    @Override
    public Fragment createFragment() {
        return MyNetworkFragment.newInstance(this);
    }

    public ArrayList<Integer> getAttendeeIds() {
        return attendeeIds;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeSerializable also accepts null, and readSerializable then gives back null, so a tab
        // with no ids survives the round trip.
        dest.writeSerializable(attendeeIds);
    }

    public MyNetworkTab(JSONObject payload) {
        super(payload);

        JSONArray ar = payload.optJSONArray("attendees");
        if (ar != null) {
            // UiUtils.toIntegerList turns the JSON array into the id list.
            attendeeIds = UiUtils.toIntegerList(ar);
        }
    }

    private MyNetworkTab(Parcel in) {
        super(in);
        // Read after the base fields, in the same order writeToParcel wrote them; the unchecked
        // cast relies on the writer having stored an ArrayList of Integer.
        attendeeIds = (ArrayList<Integer>) in.readSerializable();
    }

    public static final Creator<MyNetworkTab> CREATOR = new Creator<MyNetworkTab>() {
        public MyNetworkTab createFromParcel(Parcel source) {
            return new MyNetworkTab(source);
        }

        public MyNetworkTab[] newArray(int size) {
            return new MyNetworkTab[size];
        }
    };
}
