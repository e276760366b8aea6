package com.selbero.azimov.services;

import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.model.AttendeeDataCache;
import com.selbero.azimov.model.AttendeeDataItem;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.schedule.AuxDataSyncedEvent;

import app.config.SettingsKt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class which can sync auxillary attendee data from the web service into the local database
 *
 */
public class AuxAttendeeSyncApi {

    /**
     * Whether an up to date profile has been synced already
     */
    private boolean profileSynced;

    /**
     * The actual user id of the attendee
     */
    private String userId;

    /**
     * Initialise the API
     *
     * @param userId The current user id of the attendee
     */
    public AuxAttendeeSyncApi(final String userId) {
        this.userId = userId;
    }

    /**
     * Check the local cache to see what, if anything, has already been synced
     */
    private void checkCache() {
        // this is a quick check to see if anything has already been downloaded for this user id
        profileSynced = new AttendeeDataCache(userId).hasData();
    }

    /**
     * Check whether the auxillary attendee data sync is available
     */
    public static boolean isAvailable() {
        return SettingsKt.isAttendeeJsonDataExtensionsEnabled();
    }

    /**
     * Handle a sync response
     *
     * @param response The API response
     */
    private void onSyncReceived(final JSONObject response) {
        // delete the cache
        clearLocal();

        // save all the sync data
        saveAuxData(response);

        // dispatch an update on the main thread
        MainThreadBus.post(new AuxDataSyncedEvent());
    }

    /**
     * Handle a sync response
     *
     * @param success  Whether the APi call was successful
     * @param request  The request used
     * @param response The API response
     */
    private void handleSyncResponse(final boolean success, final ApiRequest request, final JSONObject response) {
        if (success) {
            // Runs on the disk executor: the cache is cleared, then items are saved, then the
            // event is posted. A failed request does nothing.
            AppExecutors.getDisk().execute(() -> onSyncReceived(response));
        }
    }

    /**
     * Fetch the attendee data
     */
    private void fetchAttendeeData() {
        // check to see if there is an pending sync
        if (!profileSynced) {
            // stop unless the network check passes
            if (!NetworkUtils.checkConnection(StringIds.network_check_message)) {
                // Without a connection no request is made, and profileSynced keeps its value.
                return;
            }

            // submit an API request
            final Map<String, Object> parameters = new HashMap<>();
            parameters.put("profile_user_id", userId);

            // setup the request
            final ApiRequest request = EbApiRequest.create(ApiEndpoint.attendee_data);
            request.asGet();
            request.setParameters(parameters);
            request.setObjectCallback((success, request1, response) -> handleSyncResponse(success, request1, response));
            request.submit();
        }
    }

    /**
     * Sync all auxillary data for a user
     */
    public void sync() {
        // The cache is checked again on every call, so a fetch happens only while no data is
        // cached for this user id.
        checkCache();
        fetchAttendeeData();
    }

    /**
     * Save all the attendee data for the given user id
     *
     * @param attendeeData The user data fields
     */
    public void saveAuxData(final JSONObject attendeeData) {
        // Each top-level value must be a JSON object. Other values are logged and skipped while
        // the remaining keys are still saved.
        final Iterator<String> keys = attendeeData.keys();

        // Loop through each data payload and store it
        while (keys.hasNext()) {
            final String key = keys.next();

            try {
                // Create each object an insert it
                final AttendeeDataItem data = new AttendeeDataItem(userId, key, attendeeData.getJSONObject(key));
                data.save();
            } catch (JSONException e) {
                LogUtil.logVerbose("AuxAttendeeSyncApi", e.getMessage());
            }
        }
    }

    /**
     * Flush all the local cache for this user
     */
    public void clearLocal() {
        final AttendeeDataCache storage = new AttendeeDataCache(userId);
        storage.clear();
    }
}
