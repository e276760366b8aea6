/*
 * Sends locally pending feedback answers to the feedback_sync endpoint and, once the server
 * accepts them, replaces the pending rows with saved copies. syncFeedback reads the pending rows
 * from DataExtensions.getPendingAnswers into one JSON body and submits it. It handles the reply on
 * the disk executor: it deletes the rows it sent, writes each sent answer back through saveAnswer
 * inside one database transaction, and calls flushAnswers. Results reach the caller and
 * MainThreadBus on the UI thread. When the feature flag is off, no request is made and the
 * callback gets true.
 */
package com.selbero.azimov.services;

import android.database.Cursor;

import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.EntityHelper;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.userdata.DataExtensions;
import com.selbero.azimov.model.userdata.DatabaseHelper;
import com.selbero.azimov.model.userdata.EventFavorites;
import com.selbero.azimov.model.userdata.FavoriteSync;

import app.config.SettingsKt;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sync logic for user feedback.
 * Submits pending questionnaire data to the API, processes the response,
 * and deletes synced rows from the local database on success.
 */
public class FeedbackSyncApi {

    protected boolean pendingSync;

    protected List<FavoriteSync> feedbackList;

    protected static FeedbackSyncApi instance;

    protected FeedbackSyncApi() {
    }

    /**
     * Return an instance of the FeedbackSyncApi
     *
     * @return The instance
     */
    public static FeedbackSyncApi getInstance() {
        // Created on the first call and then reused, so every caller shares pendingSync and
        // feedbackList.
        if (instance == null) {
            instance = new FeedbackSyncApi();
        }

        return instance;
    }

    /**
     * Flush any unsynced answers (DB change only)
     * The actual API sync happens in syncFeedback()
     */
    public void flushAnswers() {
        markSyncedQuestions();
    }

    /**
     * Walks the serials stored in settings and skips null or non-positive ones. A serial is passed
     * to EventFavorites.syncFavorite only when DataExtensions.hasSyncedAnswers reports no synced
     * answers of type "e" for it.
     */
    public void markSyncedQuestions() {
        List<Long> feedbackEvents = SettingsKt.getEventFeedbackInjectedFavorites();
        for (int i = 0; i < feedbackEvents.size(); i++) {
            Long serial = feedbackEvents.get(i);
            if (serial != null && serial >= 1) {
                if (!DataExtensions.hasSyncedAnswers(serial, "e")) {
                    // Mark questions for syncing
                    EventFavorites.syncFavorite(serial, true);
                }

            }
        }
    }

    public boolean getPendingSync() {
        return pendingSync;
    }

    public boolean isRetryable() {
        return true;
    }

    public boolean isCancelled() {
        return false;
    }

    public void onProgress(long value) {

    }

    public void onError(String errorMessage) {

    }

    /**
     * The auto-sync setting is looked up with the endpoint flag passed in, so SettingsKt decides
     * how the two combine.
     */
    public boolean isSyncAllowed() {
        return SettingsKt.isFeedbackAutoSyncEnabled(isFeatureEnabled());
    }

    public boolean isFeatureEnabled() {
        return ApiEndpoint.feedback_sync.isEnabled();
    }

    public boolean isPaused() {
        return false;
    }

    public void setFeedbackList(List<FavoriteSync> feedbackList) {
        this.feedbackList = feedbackList;
    }

    public void setPendingSync(boolean pendingSync) {
        this.pendingSync = pendingSync;
    }

    /**
     * Sync pending feedback to API and DB if successful
     */
    public void syncFeedback(final BooleanCallback callback) {
        // With the feature off, the call ends at once and reports success, so callers see a
        // disabled sync as finished.
        if (!isFeatureEnabled()) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }

        JSONObject data = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        boolean hasAnswers = false;
        // Holds the keys of the rows put into the request. Only these rows are removed after
        // success, so rows that fail to convert stay pending.
        final List<DataExtensions.FeedbackEntry> syncedEntries = new ArrayList<>();

        // Create data object
        try (Cursor cursor = DataExtensions.getPendingAnswers()) {
            while (cursor.moveToNext()) {
                try {
                    JSONObject answer = new JSONObject();

                    String serial = cursor.getString(cursor.getColumnIndexOrThrow("event_Serial"));
                    String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    long questionSerial = cursor.getLong(cursor.getColumnIndexOrThrow("question_serial"));
                    long setId = cursor.getLong(cursor.getColumnIndexOrThrow("set_id"));

                    answer.put("object_id", serial);
                    answer.put("type", type);
                    // Both ids are sent as strings. The reply handler reads them back with
                    // getLong, which org.json accepts for numeric strings.
                    answer.put("question_set_id", String.valueOf(setId));
                    answer.put("question_id", String.valueOf(questionSerial));

                    String timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
                    // An empty or "0" timestamp is replaced by the current time; any other value
                    // is parsed as UTC and re-encoded in ISO 8601.
                    String timestampValue = android.text.TextUtils.isEmpty(timestamp) || android.text.TextUtils.equals(timestamp, "0")
                            ? DateUtil.DateValue.now().toIso8601()
                            : DateUtil.DateValue.ofUtc(timestamp).toIso8601();
                    answer.put("timestamp", timestampValue);

                    String answers = cursor.getString(cursor.getColumnIndexOrThrow("ANSWER"));

                    // A missing answer becomes an empty values array. A non-empty one must be JSON
                    // array text, otherwise the JSONException handler skips the row.
                    if (android.text.TextUtils.isEmpty(answers)) {
                        answer.put("values", new JSONArray());
                    } else {
                        answer.put("values", new JSONArray(answers));
                    }

                    jsonArray.put(answer);
                    // Track this row for deletion after successful sync
                    syncedEntries.add(new DataExtensions.FeedbackEntry(serial, type, setId, questionSerial));
                    hasAnswers = true;
                } catch (JSONException e) {
                    LogUtil.logVerboseWithError("FeedbackSyncApi", "JSON invalid", e);
                    // A failed row still sets hasAnswers, so the request is sent with a JSON body
                    // even if no row could be converted.
                    hasAnswers = true;
                } catch (Exception e) {
                    LogUtil.logVerbose("FeedbackSyncApi", "Error in sync");
                    hasAnswers = true;
                }
            }
            // If this put throws, data has no "feedback" key and the success path below skips the
            // database step.
            data.put("feedback", jsonArray);
        } catch (JSONException e) {
            LogUtil.logVerboseWithError("FeedbackSyncApi", "JSON invalid", e);
        }

        // Runs when the request completes. All database work runs on the disk executor, and UI
        // notifications are handed back to the main thread afterwards.
        ApiRequest.ObjectCallback objectCallback = (status, request, result) -> {
            AppExecutors.getDisk().execute(() -> {
                SyncState syncState = new SyncState();
                // Success needs both a true status and a non-null result object; nothing else in
                // the result is read.
                syncState.succeeded = status && result != null;

                if (syncState.succeeded) {
                    // Remove synced feedback questions
                    for (DataExtensions.FeedbackEntry entry : syncedEntries) {
                        // Pending rows are deleted before the answers are written back, and
                        // outside the transaction opened below.
                        DataExtensions.removeAnswer(entry);
                    }

                    // Update DB + post to bus on main thread
                    JSONArray feedbackArray = data.optJSONArray("feedback");
                    if (feedbackArray != null) {
                        SQLiteDatabase db = DatabaseHelper.getDatabase();
                        db.beginTransaction();
                        try {
                            for (int i = 0; i < feedbackArray.length(); i++) {
                                try {
                                    JSONObject answer = feedbackArray.getJSONObject(i);

                                    String objectId = answer.getString("object_id");
                                    long questionId = answer.getLong("question_id");
                                    long setId = answer.getLong("question_set_id");
                                    String time = answer.getString("timestamp");

                                    String type = EntityHelper.tableAbbreviation(answer.getString("type"));
                                    JSONArray values;
                                    try {
                                        values = answer.getJSONArray("values");
                                    } catch (JSONException e) {
                                        // Falls back to parsing values from a string in case the
                                        // stored value is text rather than an array.
                                        values = new JSONArray(answer.getString("values"));
                                    }

                                    DataExtensions.saveAnswer(objectId, type, questionId, setId, values, time, true);

                                    // A question id of -1 flags the sync as having skipped
                                    // entries, which later posts a RefreshListener.
                                    if (questionId == -1) {
                                        syncState.hasSkipped = true;
                                    }
                                } catch (JSONException e) {
                                    LogUtil.logDebugWithError("FeedbackSyncApi", "sync", e);
                                    // A bad entry makes the callback report failure, but the loop
                                    // goes on and the transaction is still committed for the other
                                    // entries.
                                    syncState.succeeded = false;
                                }
                            }

                            // flushAnswers runs before the transaction is marked successful.
                            // committed is set only if nothing above threw an exception that this
                            // block does not catch.
                            flushAnswers();
                            syncState.committed = true;

                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                }

                UiUtils.runOnUiThread(() -> {
                    // ChangeListener is posted only when the transaction block ran to the end. The
                    // callback always gets the final succeeded value, even when nothing was
                    // committed.
                    if (syncState.committed) {
                        MainThreadBus.post(new DataExtensions.ChangeListener());
                    }

                    if (syncState.hasSkipped) {
                        MainThreadBus.post(new DataExtensions.RefreshListener());
                    }

                    if (callback != null) {
                        callback.onResult(syncState.succeeded);
                    }
                });
            });
        };

        ApiRequest builder = EbApiRequest.create(ApiEndpoint.feedback_sync);
        // With no rows read, the request is a plain GET; otherwise the collected answers go as the
        // JSON body.
        if (!hasAnswers) {
            builder.asGet();
        } else {
            builder.setJsonBody(data);
        }
        builder.setVersionPrefKey("FeedbackSyncApi_sync_version");
        builder.setObjectCallback(objectCallback);
        builder.submit();
    }

    /**
     * Mutable holder, needed because the lambdas cannot reassign local variables. It is written on
     * the disk thread and read in the UI-thread runnable.
     */
    private static class SyncState {
        boolean succeeded = false;
        boolean hasSkipped = false;
        boolean committed = false;
    }

    public static class FeedbackSyncEvent {
    }


}
