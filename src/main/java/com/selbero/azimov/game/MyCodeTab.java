/*
 * A game tab that carries a single code string and shows it through MyCodeFragment. The code is
 * read from JSON and written to a Parcel after the base label and key.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class MyCodeTab extends GameTab implements Parcelable {

    private String code;

    @Override
    public Fragment createFragment() {
        return MyCodeFragment.newInstance(this);
    }

    public String getCode() {
        return code;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(code);
    }

    public MyCodeTab(JSONObject payload) {
        super(payload);

        // A missing "code" gives an empty string.
        this.code = payload.optString("code");
    }

    private MyCodeTab(Parcel in) {
        super(in);
        // Read after super(in) has taken the label and key, in the order writeToParcel wrote them.
        code = in.readString();
    }

    public static final Creator<MyCodeTab> CREATOR = new Creator<MyCodeTab>() {
        public MyCodeTab createFromParcel(Parcel source) {
            return new MyCodeTab(source);
        }

        public MyCodeTab[] newArray(int size) {
            return new MyCodeTab[size];
        }
    };

}
