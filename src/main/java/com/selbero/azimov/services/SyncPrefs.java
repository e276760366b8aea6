/*
 * Keeps the sync module's per-user and external-account settings in an AppPreferences store and
 * reads them back. getPrefs and getExternalPrefs pick that store: each returns one UserPreferences
 * instance per user key when its own settings flag is on, and the shared GlobalPreferences when it
 * is off. Calls with no user key use getCurrentUserKey. Permissions and user data are kept as JSON
 * strings and parsed on each read. clearUserData wipes the user, external and, under some
 * settings, global stores on logout, keeping a few values across the wipe.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.DefaultPrefs;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.contracts.AppPreferences;
import com.selbero.azimov.model.GlobalPreferences;
import com.selbero.azimov.model.UserPreferences;

import app.config.SettingsKt;
import app.component.shortcut.AppInfo;
import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common prefs set for the sync module
 */
public class SyncPrefs {

	public static void setPermissions(final String userkey,
			final String permissions) {
		getPrefs(userkey).putString("Sync_user_permissions",
				permissions);
	}

	/**
	 * Writes the same key as setProfileExists with a fixed true, so hasProfile reads true
	 * afterwards.
	 */
	public static void markProfileExists(final String userkey) {
		getPrefs(userkey).putBoolean(
				"Sync_user_profile_exists", true);
	}

	public static void setProfileExists(final String userkey,
			boolean hasProfile) {
		getPrefs(userkey).putBoolean(
				"Sync_user_profile_exists", hasProfile);
	}

	public static void setQrCode(final String userKey, final String qrCode) {
		getPrefs(userKey).putString("pref_qr_code",
				qrCode);
	}

	public static void setShareScheduleEnabled(final boolean enabled) {
		getPrefs(getCurrentUserKey()).putBoolean(
				"Sync_user_share_my_schedule_enabled", enabled);
	}

	public static void setResyncRequested(final boolean requested) {
		getPrefs(getCurrentUserKey()).putBoolean("Sync_user_resync_requested", requested);
	}

	public static void setTopFilter(final String userKey, final int topFilter) {
		getPrefs(userKey).putInt("top_filter", topFilter);
	}

	/**
	 * Read-modify-write of the JSON user-data string in the current user's store. A stored value
	 * that fails to parse is left unchanged and only logged.
	 */
	public static void setUserDataField(final String fieldName,
			final String fieldValue) {
		final String jsonString = getUserPrefs().getString(
				"Sync_user_data", "{}");
		try {
			final JSONObject userDataJson = new JSONObject(jsonString);
			userDataJson.put(fieldName, fieldValue);
			getUserPrefs().putString("Sync_user_data",
					userDataJson.toString());
		} catch (JSONException e) {
			LogUtil.logTaggedError("Sync",
					"setUserData: Error saving user data json");
		}

	}

	/**
	 * The result is a constant true whatever the write does.
	 */
	public static boolean saveOriginalSerial(final String userKey,
			String originalSerial) {
		getPrefs(userKey).putString(
				"Sync_original_serial", originalSerial);
		return true;
	}

	public static void setUserData(final String userKey, final String userData) {
		getPrefs(userKey).putString("Sync_user_data",
				userData);
	}

	public static void clearToken(final String userKey) {
		getPrefs(userKey).remove("Sync_token");
	}

	/**
	 * Checks only that the key exists, not its value. BaseExternalAuthService.signIn stores this
	 * key after a successful login.
	 */
	public static boolean hasExternalUser() {
		return getExternalPrefs().contains(
				"external_user_id");
	}

	public static boolean hasToken(final String userKey) {
		return getPrefs(userKey).contains("Sync_token");
	}

	/**
	 * Reaches the user key through ProductManager, then AppInfoProvider, then AppInfo. A missing
	 * manager or provider, or a null or empty key, gives "".
	 */
	private static String getCurrentUserKey() {
		final ProductManager instance = ProductManager.getInstance();
		String key = null;
		if (instance != null) {
			final AppInfoProvider appInfoProvider = instance
					.getComponent(AppInfoProvider.class);
			if (appInfoProvider != null) {
				final AppInfo appInfo = appInfoProvider.createAppInfo();
				key = appInfo.getUserKey();
			}
		}
		if (TextUtils.isEmpty(key)) {
			key = "";
		}
		return key;
	}

	/**
	 * Keyed on the multi-external-account flag, not the multi-profile flag used by getPrefs.
	 * External credentials can therefore be per-user while sync data is global, or the reverse.
	 */
	public static AppPreferences getExternalPrefs() {
		final Context context = Controller.getAppContext();
		return SettingsKt.isAttendeeMultiExternalAccountEnabled() ? UserPreferences
				.getInstance(context, getCurrentUserKey())
				: GlobalPreferences.getInstance();
	}

	public static String getExternalToken() {
		return getExternalPrefs().getString(
				"external_token", "");
	}

	public static String getExternalUserId() {
		return getExternalPrefs().getString(
				"external_user_id", "");
	}

	public static String getGameRole() {
		return getPrefs(getCurrentUserKey())
				.getString("Sync_user_game_role", "");
	}

	/**
	 * Reads a JSON object of permission name to flag and keeps only the names whose flag is 1. For
	 * example {"edit":1,"view":0} yields ["edit"]. A missing value defaults to "{}", which yields
	 * an empty list.
	 */
	public static List<String> getPermissions() {
		final String jsonString = getPrefs(getCurrentUserKey()).getString(
				"Sync_user_permissions", "{}");
		List<String> permissionList;
		// An empty JSON array is a stored value here and means no permissions. Any other array
		// fails to parse as an object and falls into the catch.
		if (!TextUtils.equals(jsonString, "[]")) {
			try {
				final JSONObject permissionsJson = new JSONObject(jsonString);
				permissionList = new ArrayList<String>(
						permissionsJson.length());
				@SuppressWarnings("unchecked")
				final Iterator<String> permissionKeys = permissionsJson.keys();
				while (permissionKeys.hasNext()) {
					String permission = permissionKeys.next();
					final int hasPermission = permissionsJson
							.optInt(permission);
					if (hasPermission == 1) {
						permissionList.add(permission);
					}
				}
			} catch (JSONException e) {
				LogUtil.logVerboseWithError("Sync",
						"Error parsing auth permission", e);
				// Collections.emptyList is immutable, so callers must not add to the result on
				// this path or the "[]" path.
				permissionList = Collections.emptyList();
			}

		} else {
			permissionList = Collections.emptyList();
		}
		return permissionList;
	}

	public static AppPreferences getUserPrefs() {
		return getPrefs(getCurrentUserKey());
	}

	/**
	 * When multi-profile is off, userKey is ignored and every key shares the global store.
	 */
	public static AppPreferences getPrefs(final String userKey) {
		final Context context = Controller.getAppContext();
		return SettingsKt.isAttendeeMultiProfileEnabled() ? UserPreferences
				.getInstance(context, userKey)
				: GlobalPreferences.getInstance();
	}

	public static String getQrCode() {
		return getUserPrefs().getString("pref_qr_code",
				"");
	}

	public static String getRefreshToken(final String userKey) {
		return getPrefs(userKey).getString(
				"Sync_refresh_token", "");
	}

	/**
	 * Passes the literal key "" rather than getCurrentUserKey. With multi-profile on, this reads
	 * from the store for that key.
	 */
	public static String getToken() {
		return getTokenFor("");
	}

	public static String getTokenFor(final String userKey) {
		return getPrefs(userKey).getString("Sync_token",
				"");
	}

	public static long getTokenExpires(final String userKey) {
		return getPrefs(userKey).getLong("Sync_token_expires", 0L);
	}

	public static int getTopFilter() {
		return getPrefs(getCurrentUserKey())
				.getInt("top_filter", -1);
	}

	/**
	 * optString returns "" for a field that is absent, so absent and empty values look the same to
	 * callers.
	 */
	public static String getUserData(final String fieldName) {
		final String jsonString = getUserPrefs().getString(
				"Sync_user_data", "{}");
		String fieldValue = "";
		try {
			final JSONObject userDataJson = new JSONObject(jsonString);
			fieldValue = userDataJson.optString(fieldName);
		} catch (JSONException e) {
			LogUtil.logTaggedError("Sync",
					"getUserData: Error parsing user data json");
		}
		return fieldValue;
	}

	public static long getUserId(final String userKey) {
		return getPrefs(userKey).getLong("Sync_user_id",
				-1L);
	}

	public static String getOriginalSerial(final String userkey) {
		return getPrefs(userkey).getString(
				"Sync_original_serial", null);
	}

	public static boolean isAttendeeListOptOut() {
		return getPrefs(getCurrentUserKey()).getBoolean(
				"Sync_user_attendee_list_opt_out",
				false);
	}

	public static boolean hasProfile(final String userKey) {
		return getPrefs(userKey).getBoolean("Sync_user_profile_exists",
				false);
	}

	/**
	 * The order matters. The token is cleared and the intro flag read before UserPreferences is
	 * wiped, because both go through the user stores being cleared.
	 */
	public static void clearUserData(Context context) {
		clearToken(getCurrentUserKey());
		// Read before clearAll so the value can be written back into the fresh default instance
		// below.
		final boolean tourWasSeen = UserPreferences.getDefault().getBoolean("PREF_had_seen_intro_screen", false);
		// clear the user prefs
		UserPreferences.clearAll();
		// reset the user preferences
		UserPreferences.resetInstances();

		// keep the tour seen
		UserPreferences.getDefault().putBoolean("PREF_had_seen_intro_screen", tourWasSeen);

		// Fetched after resetInstances. When multi-external-account is on, it resolves to a new
		// UserPreferences instance for the current key.
		final AppPreferences externalPrefs = SyncPrefs.getExternalPrefs();
		externalPrefs.remove("external_username");
		externalPrefs.remove("external_password");
		externalPrefs.remove("external_user_id");
		externalPrefs.remove("external_user_key");
		externalPrefs.remove("external_token");
		externalPrefs
				.remove("external_user_profile_email");
		externalPrefs.remove("external_user_profile_name");
		externalPrefs
				.remove("external_user_picture_url");
		externalPrefs.remove("external_user_picture_big_url");

		// Global prefs are fully reset only when the resource flag setting is off and the app
		// resource asks for a reset on logout. Otherwise only the two social network keys are
		// removed.
		if (!SettingsKt.isResourceFlagEnabled()
				&& context.getResources().getBoolean(
						DefaultPrefs.reset_prefs_on_logout)) {

			final boolean tosAccepted = GlobalPreferences.getInstance()
					.getBoolean("com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED",
							false);

			// AppInfo is captured before the global clear so its cluster group can be restored
			// afterwards.
			final AppInfoProvider provider = ProductManager.getInstance()
					.getComponent(AppInfoProvider.class);
			final AppInfo appInfoValue = provider.createAppInfo();

			// The terms-accepted value read above is written back after clear and reset.
			GlobalPreferences.getInstance().clear();
			GlobalPreferences.reset();

			GlobalPreferences
					.getInstance()
					.putBoolean(
							"com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED",
							tosAccepted);
			// restore the values
			provider.setClusterGroup(appInfoValue.getClusterGroup());
		} else {
			// clear the social network preferences
			GlobalPreferences.getInstance().remove(
					"Sync_social_network_id");
			GlobalPreferences.getInstance().remove(
					"Sync_social_network_email");
		}
	}

	public static void setGameRole(final String userKey, final String gameRole) {
		getPrefs(userKey).putString(
				"Sync_user_game_role", gameRole);
	}

	public static void setAttendeeListOptOut(final boolean rescindPermission) {
		getPrefs(getCurrentUserKey()).putBoolean(
				"Sync_user_attendee_list_opt_out",
				rescindPermission);
	}
}
