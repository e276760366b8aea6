package com.selbero.azimov.services;

import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.answers.EventListLoader;
import com.selbero.azimov.contracts.ServiceProvider;
import com.selbero.azimov.events.SyncCompletedEvent;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.mainthread.MainThreadBus;

import app.component.Payload;
import app.component.shortcut.ProductManager;
import app.config.SettingsKt;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the configured sync request and parses its JSON response into Meeting instances.
 *
 * Supports two modes:
 * - OBJECT: Parse JSON object response
 * - ARRAY: Parse JSON array response
 */
public class SyncRequestHandler implements Payload {

    /**
     * Response parsing mode for sync requests.
     */
    public enum ResponseType {
        /**
         * Parse JSON response as object
         */
        OBJECT,
        /**
         * Parse JSON response as array
         */
        ARRAY
    }

    /**
     * Handles object-type JSON responses from sync requests.
     *
     * Parses the JSON object response on the computation executor.
     *
     * @param syncProvider The service provider configured for this request
     * @param success      True if the HTTP request succeeded
     * @param request      The API request that generated this response
     * @param result       The JSON object response to parse, or null on failure
     */
    private void handleObjectResult(ServiceProvider syncProvider, boolean success, ApiRequest request, JSONObject result) {
        // A null result posts nothing and deletes nothing.
        if (result == null) {
            return;
        }
        // Parsing and the database deletion run on the computation executor, not on the callback
        // thread.
        AppExecutors.getComputation().execute(
                () -> parseObjectResult(syncProvider, success, result)
        );
    }

    /**
     * Handles array-type JSON responses from sync requests.
     *
     * Parses the JSON array response on the computation executor.
     *
     * @param syncProvider The service provider configured for this request
     * @param success      True if the HTTP request succeeded
     * @param request      The API request that generated this response
     * @param result       The JSON array response to parse, or null on failure
     */
    private void handleArrayResult(ServiceProvider syncProvider, boolean success, ApiRequest request, JSONArray result) {
        if (result == null) {
            return;
        }
        AppExecutors.getComputation().execute(
                () -> parseArrayResult(syncProvider, success, result)
        );
    }

    /**
     * Parses a JSON object response and publishes the result.
     */
    private void parseObjectResult(ServiceProvider syncProvider, boolean success, JSONObject result) {
        List<Meeting> meetingNotes = syncProvider.getParser().parseObject(result);
        publishNotes(success, meetingNotes);
    }

    /**
     * Parses a JSON array response and publishes the result.
     */
    private void parseArrayResult(ServiceProvider syncProvider, boolean success, JSONArray result) {
        List<Meeting> meetingNotes = syncProvider.getParser().parseArray(result);
        publishNotes(success, meetingNotes);
    }

    /**
     * Reloads each parsed Meeting, keeps only the received serials and
     * posts an event on the main thread.
     *
     * @param success       True if the request succeeded
     * @param meetingNotes The parsed list of Meeting instances
     */
    public void publishNotes(boolean success, List<Meeting> meetingNotes) {
        // On failure or a null list, no local data is deleted and no event is posted.
        if (success && meetingNotes != null) {
            // Serials are joined with commas, e.g. "12,15,20". An empty list yields "", the same
            // value the disabled path passes to deleteExcept.
            StringBuilder meetingsSerial = new StringBuilder();
            for (int i = 0; i < meetingNotes.size(); i++) {
                Meeting meetingNote = meetingNotes.get(i);
                // Each item is reloaded before its serial is read.
                meetingNote.reload();
                if (meetingsSerial.length() > 0){
                    meetingsSerial.append(",");
                }
                meetingsSerial.append(meetingNote.getSerial());
            }
            new EventListLoader().deleteExcept(meetingsSerial.toString());
            UiUtils.runOnMainThread(() -> MainThreadBus.post(new SyncCompletedEvent()));
        }
    }

    /**
     * Initiates the sync request if enabled.
     *
     * Uses the configured service provider, sets up the response callback matching its
     * response type (OBJECT or ARRAY) and submits the request.
     */
    public void syncNotes() {
        if (!SettingsKt.isMeetingsEnabled()) {
            // When meetings are disabled, deleteExcept("") runs on the disk executor, the same
            // call an empty successful sync makes.
            AppExecutors.getDisk().execute(() -> new EventListLoader().deleteExcept(""));
            return;
        }

        ServiceProvider syncOptional = ProductManager.getInstance().createOptionalManager();
        if (syncOptional == null) {
            return;
        }

        ApiRequest syncApiRequest = syncOptional.getService();
        ResponseType sResponse = syncOptional.getHandler();
        // getHandler must not return null, because switching on null throws. For any other value
        // outside both cases, no callback is set but the request is still submitted.
        switch (sResponse) {
            case OBJECT:
                syncApiRequest.setObjectCallback((r, req, rr) -> handleObjectResult(syncOptional, r, req, rr));
                break;
            case ARRAY:
                syncApiRequest.setArrayCallback((r, req, rr) -> handleArrayResult(syncOptional, r, req, rr));
                break;
        }

        syncApiRequest.submit();
    }

}
