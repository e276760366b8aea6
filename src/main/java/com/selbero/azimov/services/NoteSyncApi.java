/*
 * Syncs user notes both ways with the note_sync endpoint. startSync uses syncRunning so only one
 * round runs at a time, and sets syncQueued to request one follow-up round when it is called
 * meanwhile. A round puts every local note into a payload keyed by list name and submits it. On
 * success it writes the server's notes into NoteTable in one transaction per list, marks the sent
 * rows synchronised and posts NoteSyncedEvent if anything changed. The sent row ids pass from
 * buildPayload to storeRemoteNotes through one shared list.
 */
package com.selbero.azimov.services;

import android.database.Cursor;

import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.DbUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.userdata.DatabaseHelper;
import com.selbero.azimov.model.userdata.NoteTable;

import app.component.Payload;

import com.selbero.azimov.api.ApiEndpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteSyncApi implements Payload {

    /**
     * Set when startSync claims a round and cleared by handleSyncResponse once the response has
     * been handled.
     */
    private final AtomicBoolean syncRunning = new AtomicBoolean();
    /**
     * Set when startSync is called during a round. It is consumed once, so several calls during
     * one round produce a single extra round.
     */
    private final AtomicBoolean syncQueued = new AtomicBoolean();

    /**
     * Maps a note type to its list key in the payload; storeRemoteNotes applies the reverse
     * mapping. Unknown types give null.
     */
    private String tableForType(String type) {
        switch (type) {
            case "event":
                return "schedule_list";
            case "event_type":
                return "index_list";
            case "venue":
                return "venue_list";
            case "attendee":
                return "attendee_list";
            default:
                return null;
        }
    }

    private void onSyncResponse(List<Integer> syncedIds, boolean success, ApiRequest request, JSONObject response) {
        // Database writes run on the disk executor
        if (success && response != null) {
            AppExecutors.getDisk().execute(() -> applyRemoteNotes(response, syncedIds));
        }
    }

    /**
     * The caller's handler runs first, and then the round ends. Another round starts only if one
     * was running and another was requested; both flags are cleared on that path.
     */
    private void handleSyncResponse(final ApiRequest.ObjectCallback customer, final boolean success, final ApiRequest request, final JSONObject response) {
        customer.onResult(success, request, response);
        if(syncRunning.getAndSet(false) && syncQueued.getAndSet(false)){
            startSync();
        }
    }

    private void applyRemoteNotes(JSONObject response, List<Integer> syncedIds) {
        storeRemoteNotes(response, syncedIds);
    }

    /**
     * buildPayload fills ids and the handler captures the same list, so the rows marked
     * synchronised are exactly the rows put in this payload.
     */
    private void sendNotes() {
        List<Integer> ids = new ArrayList<>();
        ApiRequest api = createRequest(buildPayload(ids));
        ApiRequest.ObjectCallback handler = responseHandlerFor(ids);
        api.setVersionPrefKey("PREF_NOTES_SYNC_VERSION");
        api.setObjectCallback((r, req, rr) -> handleSyncResponse(handler, r, req, rr));
        api.submit();
    }

    /**
     * Reads every note row with columns in the order id, type, object id, note, timestamp, active,
     * and groups them into arrays by list name; a venue note, for example, lands in venue_list. A
     * row whose JSON fails is logged and skipped, and its id is not recorded because the id is
     * added last. The cursor is closed even if reading throws.
     */
    protected JSONObject buildPayload(List<Integer> syncedIds) {
        JSONObject json = new JSONObject();
        Cursor cursor = NoteTable.queryAll();
        try {
            while (cursor.moveToNext()) {
              try {
                int id = cursor.getInt(0);
                String type = cursor.getString(1);
                int objectId = cursor.getInt(2);
                String note = cursor.getString(3);
                String timestamp = cursor.getString(4);
                int active = cursor.getInt(5);
                String table = tableForType(type);
                if (!json.has(table)) {
                    json.put(table, new JSONArray());
                }
                JSONArray array = json.getJSONArray(table);
                JSONObject item = new JSONObject();
                item.put("object_id", objectId);
                item.put("note", note);
                // The stored UTC timestamp is parsed and written again in ISO-8601 UTC form.
                item.put("timestamp", DateUtil.formatIso8601Utc(DateUtil.parseUtcDateTime(timestamp)));
                item.put("active", active);
                array.put(item);
                syncedIds.add(id);
              } catch (JSONException e) {
                LogUtil.logVerbose("NoteSyncApi", "createJsonPayload: " +e.getMessage());
              }
            }
        }  finally {
            DbUtil.closeCursor(cursor);
        }

        return json;
    }


    public boolean isEnabled() {
        return ApiEndpoint.note_sync.isEnabled();
    }

    /**
     * Expects response.notes to map each list name to an array of entries, each with object_id,
     * note, timestamp and active.
     */
    protected void storeRemoteNotes(JSONObject response, List<Integer> syncedIds) {
        JSONObject notes = response.optJSONObject("notes");
        boolean hasChanges = false ;
        if (notes != null) {
            Iterator<String> keys = notes.keys();
            SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray remoteUpdates = notes.optJSONArray(key);
                if (remoteUpdates != null && remoteUpdates.length() > 0) {
                    // Each list is written in its own transaction. A malformed entry is logged and
                    // skipped without aborting the rest of that list.
                    db.beginTransaction();
                    try {

                        for (int i = 0; i < remoteUpdates.length(); i++) {
                            try {
                                JSONObject obj = remoteUpdates.getJSONObject(i);
                                int purseId = obj.getInt("object_id");
                                String note = obj.getString("note");
                                String timestamp = obj.getString("timestamp");
                                int active = obj.getInt("active");

                                String type = null;
                                // Keys other than the four known lists leave type null, so their
                                // entries are ignored.
                                switch (key) {
                                    case "schedule_list":
                                        type = "event";
                                        break;
                                    case "index_list":
                                        type = "event_type";
                                        break;
                                    case "venue_list":
                                        type = "venue";
                                        break;
                                    case "attendee_list":
                                        type = "attendee";
                                        break;
                                }
                                if (type != null) {
                                    NoteTable.saveNote(type, purseId, note, active, timestamp);
                                    hasChanges = true;
                                }
                            } catch (JSONException e) {
                                LogUtil.logVerbose("NoteSyncApi", "Error when reading the notes sync response: " + e.getMessage());
                            }
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
            }
        }
        // The sent rows are marked synchronised even when the response carried no notes object.
        if (!syncedIds.isEmpty()) {
            NoteTable.markSynchronised(syncedIds);
        }
        // The UI is notified only when at least one remote note was saved.
        if(hasChanges){
            UiUtils.runOnMainThread(() ->MainThreadBus.post(new NoteTable.NoteSyncedEvent()));
        }
    }

    /**
     * Does nothing while the note_sync endpoint is disabled.
     */
    public void startSync() {
        if(!this.isEnabled()){
            return;
        }
        // getAndSet claims the round atomically, and only the caller that claims it runs sendNotes
        // on the disk executor.
        if (!syncRunning.getAndSet(true)) {
            AppExecutors.getDisk().execute(
                    this::sendNotes
            );
        } else {
            syncQueued.set(true);
            // Checks again in case the running round ended between the getAndSet above and setting
            // the queued flag, so the request is not left waiting.
            if (!syncRunning.get() && syncQueued.getAndSet(false)) {
                startSync();
            }
        }
    }

    /**
     * The handler is bound to this round's list of sent ids.
     */
    protected ApiRequest.ObjectCallback responseHandlerFor(List<Integer> syncedIds) {
        return (r, req, response) -> onSyncResponse(syncedIds, r, req, response);
    }
    /**
     * With nothing to send, it issues a GET with an empty notes parameter, so remote notes can
     * still come back. Otherwise the payload is wrapped as notes in the JSON body.
     */
    protected ApiRequest createRequest(JSONObject payload){
        ApiRequest request = EbApiRequest.create(ApiEndpoint.note_sync);
        if (payload.length() == 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("notes", new JSONObject());
            request.setParameters(params);
            request.asGet();
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("notes", payload);
            } catch (JSONException e) {
                LogUtil.logVerbose("NoteSyncApi", "createApiRequest: " + e.getMessage());
            }
            request.setJsonBody(json);
        }
        return request;
    }
}
