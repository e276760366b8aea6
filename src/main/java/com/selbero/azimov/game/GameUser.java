/*
 * Holds the player's use count for one game action, read from the use_count field of a JSON
 * object, and writes it to a Parcel and back.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The signed-in player's state on one game action: how often the player has done it.
 */
public class GameUser implements Parcelable {

	private Integer useCount;

	public GameUser(JSONObject json) {
		// A null object gives 0, and optInt also gives 0 when use_count is missing or not a
		// number.
		useCount = json == null ? 0 : json.optInt("use_count");
	}

	private GameUser(Parcel in) {
		// readValue pairs with writeValue in writeToParcel and restores the boxed Integer, null
		// included.
		useCount = (Integer) in.readValue(Integer.class.getClassLoader());
	}

	public Integer getUseCount() {
		return useCount;
	}

	@Override
	public boolean equals(Object o) {
		// Equality rests only on the count.
		return o instanceof GameUser && java.util.Objects.equals(useCount, ((GameUser) o).useCount);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(useCount);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(useCount);
	}

	public static final Creator<GameUser> CREATOR = new Creator<GameUser>() {
		@Override
		public GameUser createFromParcel(Parcel source) {
			return new GameUser(source);
		}

		@Override
		public GameUser[] newArray(int size) {
			return new GameUser[size];
		}
	};
}
