/*
 * Holds one game action parsed from a JSON object, with nested child actions built recursively
 * using the same default picture URL. Missing JSON fields become empty strings or null, and the
 * key is matched against AnalyticsEvent to choose a type. Screens read it through the getters,
 * getVisibleChildren and getUserLabel. equals compares every field, so a caller can tell whether a
 * refreshed action changed. It is Parcelable, and writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameAction implements Parcelable {

	private static final String KEY_LABEL = "label";
	private static final String KEY_DESCRIPTION = "desc";
	private static final String KEY_PICTURE_URL = "picture_url";
	private static final String KEY_TYPE = "key";
	private static final String KEY_VALUE = "value";
	private static final String KEY_USER = "user";
	private static final String KEY_CHILDREN = "children";
	private static final String KEY_VISIBLE = "visible";
	private static final String KEY_MAX_USES = "max_uses";

	private String label;
	private String description;
	private String pictureUrl;
	private Integer value;
	private Integer maxUses;
	private String type;
	private GameUser user;
	/**
	 * Starts as an empty list, so the no-argument and Parcel constructors always have a list to
	 * return or fill.
	 */
	private List<GameAction> children = new ArrayList<>();
	private Boolean visible;
	private String key;

	public List<GameAction> getChildren() {
		return children;
	}

	public GameAction(JSONObject json, String defaultPictureUrl) {
		label = json.optString(KEY_LABEL);
		description = json.optString(KEY_DESCRIPTION);
		visible = json.optBoolean(KEY_VISIBLE, true);
		// value and maxUses stay null when their key is absent; a present but non-numeric entry
		// gives 0 from optInt.
		value = json.has(KEY_VALUE) ? json.optInt(KEY_VALUE) : null;
		maxUses = json.has(KEY_MAX_USES) ? json.optInt(KEY_MAX_USES) : null;
		key = json.optString(KEY_TYPE, "");

		try {
			// Example: key "enable_bluetooth" becomes ENABLE_BLUETOOTH, and type holds that
			// constant's string form. An empty or unmatched key throws IllegalArgumentException
			// and takes the CODE branch.
			AnalyticsEvent action = AnalyticsEvent.valueOf(key.toUpperCase(Locale.ROOT));
			type = action.toString();
		} catch (IllegalArgumentException e) {
			// Unknown keys fall back to the CODE action type
			type = AnalyticsEvent.CODE.toString();
		}
		if (json.has(KEY_USER)) {
			user = new GameUser(json.optJSONObject(KEY_USER));
		}
		// Actions without a user object get the caller's default picture; with a user, picture_url
		// is read, giving an empty string when it is absent.
		if (user == null) {
			pictureUrl = defaultPictureUrl;
		} else {
			pictureUrl = json.optString(KEY_PICTURE_URL);
		}

		JSONArray childJSON = json.optJSONArray(KEY_CHILDREN);
		if (childJSON != null) {
			children = new ArrayList<>(childJSON.length());
			// Entries that are not JSON objects are skipped, so children may end up shorter than
			// the array.
			for (int i = 0; i < childJSON.length(); ++i) {
				JSONObject childJSONObject = childJSON.optJSONObject(i);
				if (childJSONObject != null) {
					children.add(new GameAction(childJSONObject, defaultPictureUrl));
				}
			}
		}
	}

	public GameAction() {
	}

	public String getUserLabel() {
		// Returns null when there is no user or the action is single use. Otherwise it returns the
		// user's use count, with "/max" added only for maxUses above 1: count 2 with maxUses 5
		// gives "2/5", and with maxUses null or 0 just "2".
		if (user != null && (maxUses == null || maxUses != 1)) {
			String userLabel = user.getUseCount().toString();

			if (maxUses != null && maxUses > 1) {
				userLabel = userLabel + "/" + maxUses;
			}
			return userLabel;
		}
		return null;
	}

	public String getDescription() {
		return description;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof GameAction)) return false;
		GameAction that = (GameAction) o;
		// Children are compared with List.equals, which recurses through each child's equals, so a
		// change anywhere in the tree makes two actions unequal.
		return Objects.equals(label, that.label) &&
				Objects.equals(description, that.description) &&
				Objects.equals(pictureUrl, that.pictureUrl) &&
				Objects.equals(value, that.value) &&
				Objects.equals(maxUses, that.maxUses) &&
				Objects.equals(type, that.type) &&
				Objects.equals(user, that.user) &&
				Objects.equals(children, that.children) &&
				Objects.equals(visible, that.visible) &&
				Objects.equals(key, that.key);
	}

	public String getKey() {
		return key;
	}

	public Integer getMaxUses() {
		return maxUses;
	}

	@Override
	public int hashCode() {
		// Uses the same ten fields as equals, so equal actions have equal hashes.
		return Objects.hash(label, description, pictureUrl, value, maxUses, type, user, children, visible, key);
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public Integer getValue() {
		return value;
	}

	public GameUser getUser() {
		return user;
	}

	public ArrayList<GameAction> getVisibleChildren() {
		if (children == null) {
			// Returns a new list, not the backing one; actions read from JSON count as visible
			// when the flag is missing.
			return null;
		}

		ArrayList<GameAction> visible = new ArrayList<>(children.size());
		for (GameAction child : children) {
			if (child.isVisible()) {
				visible.add(child);
			}
		}

		return visible;
	}

	public boolean hasUser() {
		return user != null;
	}

	public Boolean isVisible() {
		return visible;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(label);
		dest.writeString(description);
		dest.writeString(pictureUrl);
		dest.writeString(type);
		// writeValue is used for the nullable Integer and Boolean fields so that a null survives
		// the round trip.
		dest.writeValue(value);
		dest.writeValue(maxUses);
		dest.writeParcelable(user, 0);
		dest.writeTypedList(children);
		dest.writeValue(visible);
		dest.writeString(key);
	}

	private GameAction(Parcel in) {
		label = in.readString();
		description = in.readString();
		pictureUrl = in.readString();
		type = in.readString();
		value = (Integer) in.readValue(Integer.class.getClassLoader());
		maxUses = (Integer) in.readValue(Integer.class.getClassLoader());
		user = in.readParcelable(GameUser.class.getClassLoader());
		// Fills the list created by the field initializer, reading each child through CREATOR,
		// which reverses writeTypedList.
		in.readTypedList(children, CREATOR);
		visible = (Boolean) in.readValue(Boolean.class.getClassLoader());
		key = in.readString();
	}

	public static final Creator<GameAction> CREATOR = new Creator<GameAction>() {
		@Override
		public GameAction createFromParcel(Parcel source) {
			return new GameAction(source);
		}

		@Override
		public GameAction[] newArray(int size) {
			return new GameAction[size];
		}
	};
}
