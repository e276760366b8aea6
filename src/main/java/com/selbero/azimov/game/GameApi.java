package com.selbero.azimov.game;

import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.EbApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the game server: the player's sections (tabs of actions), rank and leaderboard, and the
 * actions the app reports (a scanned code, a share, a tap on a link). What arrives is kept here and
 * posted on the bus (GameTabsEvent, GameTabEvent, GameStats, LeaderboardUpdatedEvent). Actions are
 * sent only for a signed-in attendee.
 */
public class GameApi {

	/** Result of an action: success is null when nothing was sent or no answer came. */
	public interface ActionCallback {
		void onResult(Boolean success, String message);
	}

	private static GameApi instance;

	private ArrayList<GameTab> sections = new ArrayList<>();
	private ArrayList<LeaderboardEntry> leaderboard = new ArrayList<>();
	private GameStats stats = new GameStats();
	private boolean noPermission;

	public static synchronized GameApi getInstance() {
		if (instance == null) {
			instance = new GameApi();
		}
		return instance;
	}

	/**
	 * The sections held now; starts a refresh whose result comes as a GameTabsEvent. Throws when the
	 * server's last answer said the player may not play.
	 */
	public ArrayList<GameTab> getSections() throws GameActionsNoPermissionException {
		fetchSections();
		if (noPermission) {
			throw new GameActionsNoPermissionException("no game permission");
		}
		return new ArrayList<>(sections);
	}

	/** The action with this key in any actions tab (children included), or null. */
	public GameAction getAction(String key) {
		for (GameTab tab : sections) {
			if (tab instanceof ActionsTab && ((ActionsTab) tab).getActionsByKey().containsKey(key)) {
				return ((ActionsTab) tab).getActionsByKey().get(key);
			}
		}
		return null;
	}

	public GameStats getStats() {
		return stats;
	}

	/** The leaderboard held now; starts a refresh whose result comes as a LeaderboardUpdatedEvent. */
	public ArrayList<LeaderboardEntry> getLeaderboard() {
		fetchLeaderboard();
		return new ArrayList<>(leaderboard);
	}

	public void refreshAll() {
		fetchSections();
		fetchRank();
		fetchLeaderboard();
	}

	private boolean canPlay() {
		return AttendeeApi.getInstance().hasAttendee();
	}

	private void fetchSections() {
		if (!canPlay()) {
			return;
		}
		EbApiRequest request = EbApiRequest.create(ApiEndpoint.action_get_sections).withRole();
		request.asGet();
		request.setObjectCallback((ok, r, data) -> {
			if (!ok || data == null) {
				return;
			}
			final boolean denied = !data.optBoolean("permission", true);
			final ArrayList<GameTab> parsed = new ArrayList<>();
			JSONArray array = data.optJSONArray("sections");
			for (int i = 0; array != null && i < array.length(); i++) {
				try {
					GameTab tab = GameTabFactory.parse(array.getJSONObject(i));
					if (tab != null) {
						parsed.add(tab);
					}
				} catch (JSONException e) {
					LogUtil.logVerbose("GameApi", e.getMessage());
				}
			}
			UiUtils.runOnUiThread(() -> {
				noPermission = denied;
				sections = parsed;
				MainThreadBus.post(new GameTabsEvent(new ArrayList<>(parsed)));
				for (GameTab tab : parsed) {
					MainThreadBus.post(new GameTabEvent(tab));
				}
			});
		});
		request.submit();
	}

	private void fetchRank() {
		if (!canPlay()) {
			return;
		}
		EbApiRequest request = EbApiRequest.create(ApiEndpoint.action_get_rank).withRole();
		request.asGet();
		request.setObjectCallback((ok, r, data) -> {
			if (ok && data != null) {
				final GameStats parsed = new GameStats(data);
				UiUtils.runOnUiThread(() -> {
					stats = parsed;
					MainThreadBus.post(parsed);
				});
			}
		});
		request.submit();
	}

	private void fetchLeaderboard() {
		if (!canPlay()) {
			return;
		}
		EbApiRequest request = EbApiRequest.create(ApiEndpoint.action_leaderboard).withRole();
		request.asGet();
		request.setObjectCallback((ok, r, data) -> {
			JSONArray array = (ok && data != null) ? data.optJSONArray("leaderboard") : null;
			if (array == null) {
				return;
			}
			final ArrayList<LeaderboardEntry> parsed = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject entry = array.optJSONObject(i);
				if (entry != null) {
					parsed.add(new LeaderboardEntry(entry));
				}
			}
			UiUtils.runOnUiThread(() -> {
				leaderboard = parsed;
				MainThreadBus.post(new LeaderboardUpdatedEvent(new ArrayList<>(parsed)));
			});
		});
		request.submit();
	}

	public void sendAction(AnalyticsEvent event) {
		sendActionWithCallback(event, new HashMap<>(), null);
	}

	public void trackEvent(AnalyticsEvent event) {
		sendAction(event);
	}

	public void sendActionWithParams(AnalyticsEvent event, Map<String, Object> params) {
		sendActionWithCallback(event, params, null);
	}

	/** Reports an action on an object (a session, an exhibitor...) by its type and serial. */
	public void sendPlayerAction(AnalyticsEvent event, DataObject object) {
		sendPlayerActionWithParams(event, object, new HashMap<>());
	}

	public void sendPlayerActionWithParams(AnalyticsEvent event, DataObject object, Map<String, Object> params) {
		HashMap<String, Object> all = new HashMap<>(params);
		if (object != null) {
			all.put("serial", object.getSerial());
			all.put("object_type", object.getTypeName());
		}
		sendActionWithCallback(event, all, null);
	}

	/** Like sendPlayerAction, with the value (an address, a number, a link) sent only as a hash. */
	public void sendHashedAction(AnalyticsEvent event, DataObject object, String value) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("hash", hash(value));
		sendPlayerActionWithParams(event, object, params);
	}

	/**
	 * Posts {"actions":[{"key":..., params...}]}; the answer {"success":bool,"message":text} goes to
	 * the callback on the UI thread, and a success refreshes rank and leaderboard.
	 */
	public void sendActionWithCallback(AnalyticsEvent event, Map<String, Object> params, ActionCallback callback) {
		if (!canPlay()) {
			if (callback != null) {
				callback.onResult(null, null);
			}
			return;
		}
		JSONObject body = new JSONObject();
		try {
			JSONObject action = new JSONObject();
			for (Map.Entry<String, Object> e : params.entrySet()) {
				action.put(e.getKey(), e.getValue());
			}
			action.put("key", event.getKey());
			body.put("actions", new JSONArray().put(action));
		} catch (JSONException e) {
			LogUtil.logVerbose("GameApi", e.getMessage());
		}
		EbApiRequest request = EbApiRequest.create(ApiEndpoint.action_add_actions).withRole();
		request.setJsonBody(body);
		request.setObjectCallback((ok, r, data) -> {
			final Boolean success = (ok && data != null) ? data.optBoolean("success", false) : (ok ? null : Boolean.FALSE);
			final String message = (data != null && data.has("message")) ? data.optString("message") : null;
			UiUtils.runOnUiThread(() -> {
				if (Boolean.TRUE.equals(success)) {
					fetchRank();
					fetchLeaderboard();
				}
				if (callback != null) {
					callback.onResult(success, message);
				}
			});
		});
		request.submit();
	}

	private static String hash(String value) {
		if (value == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
			return String.format("%064x", new BigInteger(1, digest));
		} catch (java.security.NoSuchAlgorithmException e) {
			return null;
		}
	}
}
