/*
 * Keeps the user's favorites in sync between the local database and the server's favorite_sync
 * endpoint. sync() is the entry point. It checks the feature flag and that an attendee is logged
 * in, then either starts one push on the serial executor or queues the caller's callback while a
 * push is already running. pushFavorites asks a SyncPayload strategy, either votes or plain lists,
 * to gather local rows. It records their row ids per key in a version map and sends them. On
 * success the same strategy merges the server's entries into local tables and marks the recorded
 * rows synced. Completion drains the queue, and any queued callers trigger one more sync round.
 */
package com.selbero.azimov.services;

import android.database.Cursor;

import app.component.shortcut.ProductManager;
import app.payload.store.FavoriteStore;
import app.config.SettingsKt;
import app.component2.AppComponentImpl;

import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.DbUtil;
import com.selbero.azimov.agenda.EntityHelper;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.events.ModelGroup;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DatabaseProvider;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.UserPreferences;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.userdata.AttendeeFavorites;
import com.selbero.azimov.model.userdata.DatabaseHelper;
import com.selbero.azimov.model.userdata.EventFavorites;
import com.selbero.azimov.model.userdata.ActivityRecord;
import com.selbero.azimov.model.userdata.EventTypeFavorites;
import com.selbero.azimov.model.userdata.VenueFavorites;
import com.selbero.azimov.voting.VotingConfig;

import io.reactivex.disposables.Disposable;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class FavoriteSyncApi {

  public boolean forceSync;
  /**
   * Writes attendee and event favorites that arrive in server responses.
   */
  public final FavoriteStore favoriteWriter = new FavoriteStore();

  /**
   * Cached singleton; getInstance fills it from ProductManager on first use and resetInstance
   * clears it so the next call fetches again.
   */
  protected static FavoriteSyncApi instance;

  public enum ItemType {
    event,
    venue,
    index,
    attendee
  }

  public enum FavoriteField {
    event_id,
    version,
    object_id,
    timestamp,
    value,
  }

  /**
   * Order matters only as iteration order; every switch in the list payload matches on these four
   * strings, so a new key needs a case in buildPayload and processResponse.
   */
  private final String[] syncKeys = {
    "schedule_list",
    "index_list",
    "venue_list",
    "attendee_list",
  };

  /**
   * Maps each FavoriteField to the JSON key used in outgoing payload items; every key equals the
   * enum constant's name.
   */
  public static class FieldNames {

    private Map<FavoriteField, String> names;

    public FieldNames() {
      names = new HashMap<>();
      names.put(FavoriteField.event_id, "event_id");
      names.put(FavoriteField.version, "version");
      names.put(FavoriteField.object_id, "object_id");
      names.put(FavoriteField.timestamp, "timestamp");
      names.put(FavoriteField.value, "value");
    }

    public String getFieldName(FavoriteField id) {
      return names.get(id);
    }
  }

  /**
   * Used by the list payload so every cursor row is sent.
   */
  public class AcceptAllFilter implements IdFilter {

    @Override
    public boolean accept(long id) {
      return true;
    }
  }

  /**
   * Loads the entity for each id through EntityHelper and keeps it only when its details display
   * type equals expectedId. This costs one entity lookup per row.
   */
  private class IndexFilter implements IdFilter {

    private String tableName;
    private String expectedId;

    @Override
    public boolean accept(long id) {
      DataObject item = EntityHelper.createEntity(tableName, id);
      return expectedId.equals(item.getDetailsDisplayType());
    }

    private IndexFilter(String tableName, String expectedId) {
      this.tableName = tableName;
      this.expectedId = expectedId;
    }
  }

  public interface IdFilter {
    boolean accept(long id);
  }

  /**
   * Holds the delayed retry scheduled by sync(); any new sync() call cancels it first.
   */
  private Disposable syncDisposable = null;
  /**
   * True while a push runs; it is set and cleared under the pendingCallbacks lock so the
   * check-and-queue in sync() stays consistent.
   */
  private final AtomicBoolean inProgress = new AtomicBoolean();
  private final Queue<BooleanCallback> pendingCallbacks = new ConcurrentLinkedQueue<>();

  /**
   * The version map links the two calls: buildPayload adds each row id it sent under its key, and
   * applyResponse uses those ids to mark exactly those rows synced.
   */
  public interface SyncPayload {
    JSONObject buildPayload(Map<String, List<Integer>> version);

    void applyResponse(JSONObject response, Map<String, List<Integer>> version);
  }

  public static void resetInstance() {
    instance = null;
  }

  public static class SyncResult {

    private final boolean success;

    public SyncResult(boolean success) {
      this.success = success;
    }

    public boolean isSuccess() {
      return success;
    }
  }

  public static FavoriteSyncApi getInstance() {
    if (instance == null) {
      instance = ProductManager.getInstance().getFavoriteSyncApi();
    }
    return instance;
  }

  /**
   * The caller's callback is answered first. Then the queue is drained and inProgress cleared
   * under the lock, so a new sync can start. If anything was queued, one further sync runs and all
   * queued callbacks get its single result. For example, two calls arriving during sync A are both
   * answered by the one follow-up sync B.
   */
  private void notifyCallbacks(BooleanCallback callback, Boolean result) {
    if (callback != null) {
      callback.onResult(result);
    }

    List<BooleanCallback> syncCallbacks;
    synchronized (pendingCallbacks) {
      syncCallbacks = new LinkedList<>(pendingCallbacks);
      pendingCallbacks.clear();
      inProgress.set(false);
    }

    if (syncCallbacks.size() > 0) {
      sync(success -> {
        for (BooleanCallback pending : syncCallbacks) {
          pending.onResult(success);
        }
      });
    }
  }

  /**
   * Call this method to get the lastest sync status from the server
   */
  private void syncFromServer() {
    sync(null);
  }

  private void runSync(BooleanCallback callback) {
    pushFavorites(callback);
  }

  /**
   * Cursor columns are read by position: 0 row id, 1 object id, 2 timestamp string, 3 value. Rows
   * rejected by the filter are neither sent nor recorded in the version map. The key is written to
   * the payload only when the cursor has rows. The cursor is closed in every case, including null
   * cursors and JSON errors.
   */
  protected void appendFavorites(
      String favoriteType,
      JSONObject payload,
      Cursor cursor,
      Map<String, List<Integer>> version,
      IdFilter idFilter
  ) {
    try {
      if (cursor != null && cursor.getCount() > 0) {
        FieldNames fieldNames = new FieldNames();

        String eventIdColumn = fieldNames.getFieldName(FavoriteField.object_id);
        String timestampColumn = fieldNames.getFieldName(
            FavoriteField.timestamp
        );
        String valueColumn = fieldNames.getFieldName(FavoriteField.value);

        JSONArray ids = new JSONArray();
        while (cursor.moveToNext()) {
          int rowId = cursor.getInt(0);
          long objectId = cursor.getLong(1);

          String dateString = cursor.getString(2);
          int value = cursor.getInt(3);

          // do filtering
          if (!idFilter.accept(objectId)) {
            continue;
          }

          if (version.get(favoriteType) == null) {
            // The list is created on the first accepted row, sized to the cursor's row count.
            version.put(favoriteType, new ArrayList<>(cursor.getCount()));
          }
          version.get(favoriteType).add(rowId);

          JSONObject child = new JSONObject();
          child.put(eventIdColumn, objectId);
          // The stored timestamp is parsed as a UTC date-time and re-emitted as ISO 8601 UTC for
          // the server.
          child.put(
              timestampColumn,
              DateUtil.formatIso8601Utc(DateUtil.parseUtcDateTime(dateString))
          );
          child.put(valueColumn, value);

          ids.put(child);
        }

        payload.put(favoriteType, ids);
      }
    } catch (JSONException e) {
      LogUtil.logVerbose(
          "FavoriteSyncApi",
          "Error when building the favorites JSON payload: " + e.getMessage()
      );
    } finally {
      DbUtil.closeCursor(cursor);
    }
  }

  public String[] getSyncKeys() {
    return syncKeys;
  }

  /**
   * Reads the value stored under the same preference key that pushFavorites passes to the request
   * as its cache key; null when nothing is stored yet.
   */
  public Date getLastSyncTimestamp(String favoriteType) {
    String dateString = UserPreferences
        .getDefault()
        .getString(
            "PREF_FAVORITES_SYNC_LAST_TIMESTAMP",
            null
        );
    return dateString == null
        ? null
        : DateUtil.DateValue.ofUtc(dateString).getDate();
  }

  /**
   * Checked on every push, so switching the voting feature changes the payload on the next sync.
   */
  protected SyncPayload createPayload() {
    var features = new VotingConfig();
    if (features.isEnabled()) {
      return new VoteSyncPayload(
          features.getOwnerId()
      );
    } else {
      return new ListSyncPayload();
    }
  }

  public boolean isSyncAllowed() {
    return SettingsKt.isFavoriteSyncOnClick();
  }

  public boolean isFeatureEnabled() {
    return com.selbero.azimov.api.ApiEndpoint.favorite_sync.isEnabled();
  }

  /**
   * Always true here; a subclass returning false skips merging server entries, but the sent rows
   * are still marked synced.
   */
  public boolean isMergeEnabled() {
    return true;
  }

  /**
   * Posts the merged records to the main-thread bus as a ModelGroup, with this instance as its
   * second argument.
   */
  protected void saveFavorites(List<ModelGroup.Link> links) {
    ModelGroup saved = new ModelGroup(links, this);
    MainThreadBus.post(saved);
  }

  protected class ListSyncPayload implements SyncPayload {

    /**
     * Taken from getSyncKeys() when the payload is created, so an override of getSyncKeys changes
     * which keys are synced.
     */
    protected final String[] syncKeys = getSyncKeys();

    private void saveList(List<ModelGroup.Link> links) {
      FavoriteSyncApi.this.saveFavorites(links);
    }

    /**
     * Runs once per sync key. The server's entries for that key are saved inside one database
     * transaction, and the merged records are then posted on the main thread. Rows recorded in the
     * version map are marked synced even when the response carries nothing for that key. A
     * JSONException outside the per-item parse stops the remaining keys.
     */
    private void processResponse(
        JSONObject response,
        Map<String, List<Integer>> version
    ) {
      try {
        for (String favoriteType : syncKeys) {
          JSONObject favorites = response.optJSONObject("favorites");

          if (isMergeEnabled() && favorites != null) {
            JSONArray array = favorites.optJSONArray(favoriteType);
            if (array != null && array.length() > 0) {
              final List<ModelGroup.Link> links = new ArrayList<>();

              SQLiteDatabase db = DatabaseHelper.getDatabase();
              try {
                db.beginTransaction();
                for (int i = 0; i < array.length(); i++) {
                  JSONObject object = array.getJSONObject(i);

                  // extract the data inside the object
                  long objectId;
                  int value;
                  String dateString;

                  try {
                    objectId = object.getLong("object_id");
                    value = object.getInt("value");
                    dateString = object.getString("timestamp");
                  } catch (org.json.JSONException e) {
                    LogUtil.logVerbose(
                        "FavoriteSyncApi",
                        "processSyncResponse: Invalid json in favorites array item: " +
                            i +
                            ": " +
                            response
                    );
                    // A malformed item is skipped on its own; the rest of the array is still
                    // merged.
                    continue;
                  }

                  // Timestamps are tried as UTC date-time first. ISO 8601 input is converted to
                  // that format before saving. When both parses fail, the string is saved as
                  // received and modified stays null.
                  Date modified = DateUtil.parseUtcDateTime(dateString);

                  if (modified == null) {
                    modified = DateUtil.parseIso8601(dateString);
                    if (modified != null) {
                      dateString = DateUtil.formatUtcDateTime(modified);
                    }
                  }

                  DataObject record = null;
                  switch (favoriteType) {
                    case "index_list":
                      EventType eventType = new EventType(objectId);
                      record =
                          eventType;
                      EventTypeFavorites.saveFavorite(
                          eventType,
                          1,
                          value,
                          dateString
                      );
                      break;
                    case "venue_list":
                      Venue venue = new Venue(objectId);
                      record =
                          venue;
                      VenueFavorites.saveFavorite(
                          venue,
                          1,
                          null,
                          value,
                          dateString
                      );
                      break;
                    case "attendee_list":
                      Attendee attendee = new Attendee(objectId);
                      record =
                          attendee;
                      favoriteWriter.saveAttendeeFavorite(
                          objectId,
                          1,
                          value,
                          dateString,
                          1
                      );
                      break;
                    case "schedule_list":
                      Event event = new Event(objectId);
                      record =
                          event;

                      ActivityRecord
                          fav =
                          new ActivityRecord<>(
                              modified,
                              event,
                              value
                          );
                      favoriteWriter.saveFavorite(fav, 1, null);
                      break;
                  }

                  links.add(new ModelGroup.Link(record));
                }
                // Reached only if every item was processed; an exception from getJSONObject skips
                // it, so endTransaction rolls the whole key back.
                db.setTransactionSuccessful();
              } finally {
                db.endTransaction();
              }

              // Posted only after the transaction has ended, so listeners see committed rows.
              UiUtils.runOnMainThread(() -> saveList(links));
            }
          }

          // Marking depends only on what this device sent, not on whether the server returned
          // anything.
          List<Integer> rowIds = version.get(favoriteType);
          if (rowIds != null && !rowIds.isEmpty()) {
            switch (favoriteType) {
              case "schedule_list":
                EventFavorites.markSynchronised(rowIds);
                break;
              case "index_list":
                EventTypeFavorites.markSynced(rowIds);
                break;
              case "venue_list":
                VenueFavorites.markSynced(rowIds);
                break;
              case "attendee_list":
                AttendeeFavorites.markSynchronised(rowIds);
                break;
            }
          }
        }
      } catch (JSONException e) {
        LogUtil.logVerbose(
            "FavoriteSyncApi",
            "Error when reading the favorites sync response:" + e.getMessage()
        );
      }
    }

    @Override
    public JSONObject buildPayload(Map<String, List<Integer>> version) {
      JSONObject payload = new JSONObject();
      for (String favoriteSyncKey : syncKeys) {
        Cursor cursor = null;
        // Every list key uses the accept-all filter, so every row a query returns is sent.
        IdFilter idFilter = new AcceptAllFilter();

        switch (favoriteSyncKey) {
          case "schedule_list":
            cursor = EventFavorites.getUnsynchronised();
            break;
          case "index_list":
            cursor = EventTypeFavorites.queryFavorites();
            break;
          case "venue_list":
            cursor = VenueFavorites.queryFavorites();
            break;
          case "attendee_list":
            cursor = AttendeeFavorites.getUnsynchronised();
            break;
        }

        appendFavorites(
            favoriteSyncKey,
            payload,
            cursor,
            version,
            idFilter
        );
      }
      return payload;
    }

    @Override
    public void applyResponse(
        JSONObject response,
        Map<String, List<Integer>> version
    ) {
      // Merging runs later on the serial executor, so the request callback in pushFavorites can
      // report success before the merge has finished.
      AppExecutors.getSerial().execute(() -> processResponse(response, version));
    }
  }

  /**
   * Syncs only "vote_list". It reads event type favorites and keeps those whose display type
   * matches the owner id. The response is applied at once on the calling thread, with no
   * transaction, and saveFavorites is called directly. A JSONException in any item stops the whole
   * apply.
   */
  protected class VoteSyncPayload implements SyncPayload {

    private final String[] voteKeys = { "vote_list" };

    private String ownerId;

    public VoteSyncPayload(String ownerId) {
      this.ownerId = ownerId;
    }

    @Override
    public JSONObject buildPayload(Map<String, List<Integer>> version) {
      var payload = new JSONObject();
      for (String key : voteKeys) {
        var filter = new IndexFilter("index", ownerId);
        var cursor = key.equals("vote_list")
            ? EventTypeFavorites.queryFavorites()
            : null;

        appendFavorites(
            key,
            payload,
            cursor,
            version,
            filter
        );
      }
      return payload;
    }

    @Override
    public void applyResponse(
        JSONObject response,
        Map<String, List<Integer>> version
    ) {
      try {
        for (String key : voteKeys) {
          var favorites = response.optJSONObject("favorites");

          if (isMergeEnabled() && favorites != null) {
            var array = favorites.optJSONArray(key);
            if (array != null && array.length() > 0) {
              var links = new ArrayList<ModelGroup.Link>();
              for (int i = 0; i < array.length(); i++) {
                var object = array.getJSONObject(i);
                var objectId = object.getLong("object_id");
                var value = object.getInt("value");
                var dateString = object.getString("timestamp");

                DataObject record = null;
                if (key.equals("vote_list")) {
                  var eventType = new EventType(objectId);
                  record = eventType;
                  EventTypeFavorites.saveFavorite(
                      eventType,
                      1,
                      value,
                      dateString
                  );
                }
                links.add(new ModelGroup.Link(record));
              }
              saveFavorites(links);
            }
          }

          List<Integer> rowIds = version.get(key);
          if (rowIds != null && !rowIds.isEmpty()) {
            switch (key) {
              case "vote_list":
                EventTypeFavorites.markSynced(rowIds);
                break;
            }
          }
        }
      } catch (JSONException e) {
        LogUtil.logTaggedErrorWithThrowable(
            "FavoriteSyncApi",
            "Error when reading the favorites sync response",
            e
        );
      }
    }
  }

  /**
   * Any pending delayed retry is cancelled first. With the feature off the callback gets TRUE;
   * with no logged-in attendee it gets FALSE. While the database or either sync manager is
   * updating, nothing is pushed. A call with no callback during a refresh retries from the server
   * after 5 seconds. A call with a callback gets FALSE, and a call with no callback while only the
   * database updates is dropped.
   */
  public void sync(BooleanCallback callback) {
    if (syncDisposable != null) {
      syncDisposable.dispose();
      syncDisposable = null;
      // continue with this sync anyway
    }

    if (!isFeatureEnabled()) {
      if (callback != null) {
        callback.onResult(Boolean.TRUE);
      }
      return;
    }

    AttendeeApi attendeeApi = AttendeeApi.getInstance();
    if (!attendeeApi.hasAttendee()) {
      // not logged in attendee
      if (callback != null) {
        callback.onResult(Boolean.FALSE);
      }
      return;
    }

    AppComponentImpl di = ProductManager
        .getInstance()
        .getComponent(AppComponentImpl.class);
    // Read before taking the lock, so the refresh state can change before the decision below uses
    // it.
    boolean isRefreshingEvents = di.getScheduleSyncManager().isUpdating();
    boolean isRefreshingSchedule = di.getSyncManager().isUpdating();

    synchronized (pendingCallbacks) {
      if (inProgress.getAndSet(true) == false) {
        // Wrapping the callback routes completion through notifyCallbacks, which clears inProgress
        // and serves queued callers.
        BooleanCallback finishUpCallback =  completed -> notifyCallbacks(callback, completed);

        if (
            DatabaseProvider.isUpdating() ||
                isRefreshingSchedule ||
                isRefreshingEvents
        ) {
          if (callback == null && (isRefreshingSchedule || isRefreshingEvents)) {
            // delay a little to sync from server
            syncDisposable =
                AppExecutors.getComputation()
                    .asScheduler()
                    .scheduleDirect(
                        () -> syncFromServer(),
                        5,
                        TimeUnit.SECONDS
                    );
          } else if (callback != null) {
            callback.onResult(Boolean.FALSE);
          }
          inProgress.set(false);
        } else {
          AppExecutors
              .getSerial()
              .execute(() -> runSync(finishUpCallback));
        }
      } else {
        // it's not possible to start the sync now

        pendingCallbacks.add(success -> {
          if (callback != null) {
            callback.onResult(success);
          }
        });
      }
    }
  }

  /**
   * With nothing to send, the request becomes a GET, which only fetches the server state.
   * Otherwise the body holds the stored sync version and the favorites. The callback always posts
   * a SyncResult and answers the caller. The response is applied only on success.
   */
  protected void pushFavorites(BooleanCallback callback) {
    SyncPayload payload = createPayload();
    Map<String, List<Integer>> version = new HashMap<>();

    JSONObject params = new JSONObject();
    JSONObject favorites = payload.buildPayload(version);

    ApiRequest request = EbApiRequest.create(
        com.selbero.azimov.api.ApiEndpoint.favorite_sync
    );
    if (favorites.length() == 0) {
      request.asGet();
    } else {
      String syncVersion = UserPreferences
          .getDefault()
          .getString(
              "PREF_FAVORITES_SYNC_VERSION",
              null
          );

      try {
        params.put("version", syncVersion);
        params.put("favorites", favorites);
      } catch (JSONException e) {
        // On failure the body may lack "version" or "favorites"; the request is still sent.
        LogUtil.logVerbose("FavoriteSyncApi", "JSONException: " + e.getMessage());
      }

      request.setJsonBody(params);
    }

    request.setObjectCallback((success, apiRequest, response) -> {
      if (success) {
        payload.applyResponse(response, version);
      }

      // notify observers based on the success
      MainThreadBus.post(new SyncResult(success));
      if (callback != null) {
        callback.onResult(success);
      }
    });
    request.setVersionPrefKey(("PREF_FAVORITES_SYNC_VERSION"));
    request.setCacheKey(("PREF_FAVORITES_SYNC_LAST_TIMESTAMP"));
    request.submit();
  }

  public boolean canSyncOnStart() {
    return true;
  }
}
