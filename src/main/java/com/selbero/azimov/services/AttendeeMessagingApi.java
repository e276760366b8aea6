package com.selbero.azimov.services;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.UserPreferences;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.userdata.DirectMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the messaging capability
 *
 */
public class AttendeeMessagingApi {

    /**
     * Fired by the API when the user profile is updated
     */
    public static class ProfileUpdateEvent {

        // empty
        public ProfileUpdateEvent(int value) {}
    }

    /**
     * Fired when direct messages are synchronized
     */
    public static class MessagesSyncedEvent {

        // no data is passed
        public MessagesSyncedEvent() {}
    }

    /**
     * Fired when new messages are read from the API
     */
    public static class NewMessagesEvent {
        public boolean incoming;
        public List<Integer> userIds;

        public NewMessagesEvent(boolean incoming, List<Integer> userIds) {
            this.incoming = incoming;
            this.userIds = userIds;
        }
    }

    protected static AttendeeMessagingApi instance;

    /**
     * Singleton ctr
     */
    protected AttendeeMessagingApi() {

    }

    /**
     * Get or create the instance
     *
     * @return The instance
     */
    public static AttendeeMessagingApi getInstance() {
        if (instance == null) {
            instance = new AttendeeMessagingApi();
        }
        return instance;
    }

    /**
     * Check if messaging is enabled for an attendee object
     *
     * @param attendee The attendee to check
     * @return TRUE if instant messaging is allowed
     */
    public static boolean isInstantAllowed(final Attendee attendee) {
        // Only an exact "1" allows messaging. A null attendee, or a missing, empty or other value,
        // gives false.
        if (attendee == null) {
            return false;
        }
        String val = attendee.getDataExtensionValue("allow_instant");
        return !TextUtils.isEmpty(val) && val.equals("1");
    }

    /**
     * Check if email messaging is allowed for an attendee object
     *
     * @param context  The context
     * @param attendee The attendee to check
     * @return TRUE if email messaging is allowed
     */
    public static boolean isEmailAllowed(final Context context, final Attendee attendee) {
        if (attendee == null) {
            return false;
        }
        String val = attendee.getDataExtensionValue("allow_email");
        return !TextUtils.isEmpty(val) && val.equals("1");
    }

    /**
     * Check if an attendee object has an email
     *
     * @param context  The context
     * @param attendee The attendee to check
     * @return TRUE if the attendee has an email
     */
    public static boolean hasEmail(final Context context, final Attendee attendee) {
        // Unlike the checks above, there is no null check here, so attendee must not be null.
        String val = attendee.getDataExtensionValue("has_email");
        return !TextUtils.isEmpty(val) && val.equals("1");
    }

    /**
     * Check if instant messaging is allowed in terms of the preference value
     *
     * @return TRUE if instant messaging is allowed
     */
    public static boolean canReadInstantPref() {
        // A null value means not yet known. The sync preferences are used unless
        // pref_read_profile_from_db is set; an empty stored value falls back to the current
        // attendee record.
        Boolean enabled = null;

        // unless the profile is read from the database, use the user data stored in the sync preferences
        boolean readFromDatabase = UserPreferences.getDefault().getBoolean("pref_read_profile_from_db", false);
        if (!readFromDatabase) {
            String val = SyncPrefs.getUserData("allow_instant");
            if (!TextUtils.isEmpty(val)) {
                enabled = val.equals("1");
            }
        }

        // if not known, read as an attendee
        if (enabled == null) {
            enabled = isInstantAllowed(AttendeeApi.getInstance().getAttendee());
        }

        // When there is no attendee, isInstantAllowed returns false, so this never unboxes a null.
        return enabled;
    }

    /**
     * Check if email messaging is allowed in terms of the preference value
     *
     * @param context The context
     * @return TRUE if email messaging is allowed
     */
    public static boolean isEmailAllowedForUser(final Context context) {
        return isEmailAllowed(context, AttendeeApi.getInstance().getAttendee());
    }

    /**
     * Check if instant messaging is enabled by the restrictions
     *
     * @param context The context
     * @return TRUE if messaging is allowed
     */
    public static boolean isInstantMessagingEnabled(final Context context) {
        return RestrictionChecker.getInstance().isRestrictedFor(RestrictionChecker.RestrictionKey.attendee_messaging_instant);
    }

    /**
     * Check if email messaging is enabled by the restrictions
     *
     * @param context The context
     * @return TRUE if email messaging is allowed
     */
    public static boolean isEmailMessagingEnabled(final Context context) {
        return RestrictionChecker.getInstance().isRestrictedFor(RestrictionChecker.RestrictionKey.attendee_messaging_email);
    }

    /**
     * Update the local database and any actual values
     *
     * @param value    The value
     * @param callback The user callback
     * @param key      The key to update
     */
    private void saveAllowFlag(final boolean value, final BooleanCallback callback, final String key) {
        // Flags are stored as "1"/"0" strings, the same form the allow checks read.
        final Map<String, String> map = new HashMap<String, String>(3);
        String val = value ? "1" : "0";
        map.put(key, val);
        final String sVal = val;
        AttendeeApi.getInstance().updateProfile(map, null, result -> {
            // mirror the change
            if (result != null && result) {
                // Local sync prefs are mirrored only when the server reports true; a null or false
                // result leaves them unchanged.
                SyncPrefs.setUserDataField(key, sVal);
            }

            if (callback != null) {
                // The callback receives the raw result, which may be null.
                callback.onResult(result);
            }
        });
    }

    /**
     * Update the user profile (ie: after update)
     *
     * @param context    The Context
     * @param attendeeId The current attendee id
     */
    public void updateProfile(final Context context, final int attendeeId) {
        // mark all messages as read
        DirectMessages.markRead(attendeeId);

        // post an event after updating the profile
        MainThreadBus.post(new AttendeeMessagingApi.ProfileUpdateEvent(attendeeId));
    }

    /**
     * Check if the current attendee has an email
     *
     * @param context The context
     * @return TRUE if the current attendee has an email
     */
    public boolean hasEmailPermission(final Context context) {
        return hasEmail(context, AttendeeApi.getInstance().getAttendee());
    }

    /**
     * Set whether instant messaging is allowed for the user
     *
     * @param allow   TRUE - set permissions
     * @param updater An update callback
     */
    public void setInstantAllowed(final boolean allow, final BooleanCallback updater) {
        saveAllowFlag(allow, updater, "allow_instant");
    }

    /**
     * Set whether email messaging is allowed for the user
     *
     * @param allow   TRUE - set permissions
     * @param updater An update callback
     */
    public void setEmailAllowed(final boolean allow, final BooleanCallback updater) {
        saveAllowFlag(allow, updater, "allow_email");
    }

    /**
     * Send an email to the given user
     *
     * @param recipientId  The recipient id
     * @param subjectText  The subject text
     * @param messageText  The message text
     * @param callback     The result callback
     */
    public void sendEmail(final long recipientId, final String subjectText, final String messageText, final BooleanCallback callback) {
        final Map<String, Object> params = new HashMap<String, Object>(3);
        // The recipient id is sent as a decimal string. callback is invoked without a null check,
        // so it must not be null.
        params.put("recipient_id", Long.toString(recipientId));
        params.put("subject", subjectText);
        params.put("message", messageText);

        // submit
        final ApiRequest request = EbApiRequest.create(ApiEndpoint.message_email);
        request.setParameters(params);
        request.setObjectCallback(new ApiRequest.ObjectCallback() {
            @Override
            public void onResult(boolean result, ApiRequest request, JSONObject jsonObject) {
                // return the result
                callback.onResult(result);
            }
        });
        request.submit();
    }

    /**
     * Sync all unsynced direct messages for the current attendee
     *
     * @param context The context
     */
    public void syncDirectMessages(final Context context) {
        // The sync runs only when the restriction check passes and the attendee has a sync token.
        if (!isInstantMessagingEnabled(context)) {
            return;
        }

        // disable if there is no attendee!
        if (!AttendeeApi.getInstance().hasSyncToken()) {
            return;
        }

        final long senderId = AttendeeApi.getInstance().getAttendeeId();

        // Columns read: 0 id, 1 recipient, 3 message, 4 timestamp, 5 uuid.
        final Cursor cursor = DirectMessages.getUnsynchronised();
        final List<Integer> syncedMessageIds = new ArrayList<Integer>(cursor.getCount());

        // make a request
        final ApiRequest request = EbApiRequest.create(ApiEndpoint.message_sync);

        final Map<String, Object> params = new HashMap<String, Object>();

        // build a JSON array of direct message data
        final JSONArray messageArray = new JSONArray();

        // read unsynced data
        if (cursor.getCount() > 0) {
            try {
                int i = 0;
                while (cursor.moveToNext()) {
                    final int id = cursor.getInt(0);
                    final int recipientId = cursor.getInt(1);
                    final String message = cursor.getString(3);
                    final String timeStamp = cursor.getString(4);
                    final String uuid = cursor.getString(5);

                    // mark all synced
                    syncedMessageIds.add(id);

                    // build the JSON message
                    JSONObject messageObject = new JSONObject();
                    messageObject.put("sender_id", senderId);
                    messageObject.put("recipient_id", recipientId);
                    messageObject.put("message", message);
                    // The stored UTC time is re-sent in ISO 8601 UTC form.
                    messageObject.put("timestamp", DateUtil.formatIso8601Utc(DateUtil.parseUtcDateTime(timeStamp)));
                    messageObject.put("uuid", uuid);

                    // add it
                    messageArray.put(i++, messageObject);
                }
            } catch (JSONException e) {
                // A failure while building aborts the whole sync; no request is sent.
                LogUtil.logVerbose("AttendeeMessagingApi", "Error when building the direct messages JSON payload");
                return;
            }
        } else {
            // no unsynchronised messages
            params.put("user_id", AttendeeApi.getInstance().getAttendeeId());
            request.asGet(); // set the method
        }

        // close the cursor
        cursor.close();

        params.put("messages", messageArray.toString());

        request.setParameters(params);
        request.setVersionPrefKey("PREF_DIRECT_MESSAGES_SYNC_VERSION");

        // process the result from the request
        request.setObjectCallback(new ApiRequest.ObjectCallback() {
            @Override
            public void onResult(boolean result, ApiRequest request, JSONObject jsonObject) {

                // got the objects
                if (result) {
                    // try to read
                    try {
                        JSONArray serverMessages = jsonObject.getJSONArray("messages");
                        if (serverMessages.length() > 0) {
                            List<Integer> notified = new ArrayList<Integer>(serverMessages.length());
                            boolean added = false;
                            boolean incoming = false;
                            for (int i = 0; i < serverMessages.length(); i++) {
                                JSONObject msg = serverMessages.getJSONObject(i);

                                int messageSenderId = msg.getInt("sender_id");
                                int recipientId = msg.getInt("recipient_id");
                                // Messages are keyed by the other party. With current attendee 7,
                                // a message 7→12 is stored under 12 as outbound, and 12→7 under 12
                                // as incoming.
                                int userId = messageSenderId;

                                // determine if we should use the sender or recipient ID
                                boolean outbound = false;
                                if (messageSenderId == senderId) {
                                    userId = recipientId;
                                    outbound = true;
                                }

                                // Only messages reported as inserted are notified, so duplicates
                                // already stored fire nothing. notified may repeat a user id.
                                if (DirectMessages.insertMessage(
                                    userId,
                                    outbound,
                                    msg.getString("message"),
                                    msg.getString("timestamp"),
                                    msg.getString("uuid"))) {
                                    // has to have been added to fire off a message
                                    notified.add(userId);
                                    added = true;

                                    if (!outbound) {
                                        incoming = true;
                                    }
                                }
                            }

                            // fire
                            if (added) {
                                // incoming is true when at least one newly inserted message was
                                // inbound.
                                MainThreadBus.post(new NewMessagesEvent(incoming, notified));
                            }
                        }

                        // depending on whether we could mark things as synced
                        if (!syncedMessageIds.isEmpty()) {
                            DirectMessages.markSynchronised(syncedMessageIds);
                            MainThreadBus.post(new MessagesSyncedEvent());
                        }
                    } catch (JSONException e) {
                        LogUtil.logVerbose("AttendeeMessagingApi", "Error when reading the direct messages sync response");
                    }
                }
            }
        });
        request.submit();
    }
}
