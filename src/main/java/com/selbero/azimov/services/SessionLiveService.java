package com.selbero.azimov.services;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.SessionConfig;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.contracts.GenericCallback;
import com.selbero.azimov.events.SessionLiveEvents;
import com.selbero.azimov.types.CountType;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.userdata.AttendeeRole;
import com.selbero.azimov.model.userdata.Poll;
import com.selbero.azimov.api.ApiEndpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles live polls & stream sync with the API
 */
public class SessionLiveService
{
    /**
     * Posted on MainThreadBus after a poll sync that saved polls or answers or marked pending
     * answers as synced.
     */
    public static class PollsSyncedEvent
    {
        public String sessionId;
        PollsSyncedEvent(String sessionId)
        {
            this.sessionId = sessionId;
        }
    }

    /**
     * Posted when a stream sync saved at least one message.
     */
    public static class MessagesReceivedEvent
    {
        public String sessionId;
        MessagesReceivedEvent(String sessionId)
        {
            this.sessionId = sessionId;
        }
    }

    /**
     * Posted after every successful stream sync response, even when reading it failed partway.
     */
    public static class StreamSyncCompleteEvent
    {
        public String sessionId;
        StreamSyncCompleteEvent(String sessionId)
        {
            this.sessionId = sessionId;
        }
    }

    public interface CountListener
    {
        void onCounts(int messageCount, int pollCount);
        void onFailure();
    }

    protected static SessionLiveService instance;
    /**
     * Static and starting at -1, so the first getCount always counts as a session switch. The
     * counts themselves are not kept per session.
     */
    private static long lastSessionId = -1;
    private int messageCount;
    private int pollCount;
    private long lastRefreshTime = 0;

    protected SessionLiveService() {}

    /**
     * Only the messages and polls modes are handled, and any other value throws.
     */
    private int countFor(final CountType mode)
    {
        switch(mode)
        {
            case messages:
                return messageCount;
            case polls:
                return pollCount;
        }

        throw new RuntimeException("Should never get here");
    }

    public static DataObject parseSession(String key)
    {
        // For a key such as "<type>:::42" the serial is 42. A key without the separator throws
        // ArrayIndexOutOfBoundsException, and a non-numeric serial throws NumberFormatException.
        String[] s = key.split(":::");
        // key format is type:::serial, see sessionKey()
        return DataObject.createByType(s[0], Long.parseLong(s[1]));
    }

    public static SessionLiveService getInstance()
    {
        if(instance == null)
        {
            instance = new SessionLiveService();
        }

        return instance;
    }

    public static String sessionKey(final DataObject session)
    {
        return session.getTableName() + ":::" + session.getSerial();
    }

    public static boolean isAttendeeStreamEnabled(final Context context)
    {
        // Returns the restriction check for the attendee_stream key as is.
        return RestrictionChecker.getInstance().isRestrictedFor(RestrictionChecker.RestrictionKey.attendee_stream);
    }

    /**
     * Also restarts the interval when it returns true, so a second call within the interval
     * returns false. The frequency is in milliseconds, since it is compared with
     * currentTimeMillis. With a frequency of 30000 and a refresh at 0, a call at 20000 is false
     * and one at 31000 is true.
     */
    private boolean shouldRefresh()
    {
        long now = System.currentTimeMillis();
        if(now - lastRefreshTime > SessionConfig.getStreamUpdateFrequency())
        {
            lastRefreshTime = now;
            return true;
        }

        return false;
    }

    private void handleCountsResponse(final CountListener callback, boolean isResponseOK, ApiRequest request, JSONObject object)
    {
        // The listener gets onFailure for an HTTP failure, an empty body or unparseable JSON.
        if(!isResponseOK || object == null)
        {
            if(callback != null)
            {
                callback.onFailure();
            }

            return;
        }

        // Parse new counts from response
        int msgCount = object.optInt("messages", 0);
        // Missing fields count as 0.
        int plCount = object.optInt("polls", 0);

        // store the counts and notify only when one of them changed
        if(msgCount != messageCount || plCount != pollCount)
        {
            // The counts belong to whichever session's response arrived last.
            pollCount = plCount;
            messageCount = msgCount;

            MainThreadBus.post(new SessionLiveEvents.CountsChangedEvent());
        }

        if(callback != null)
        {
            // Called on every successful response with the stored counts, whether they changed or
            // not.
            callback.onCounts(messageCount, pollCount);
        }
    }

    /**
     * Provides an instant response using internal cache/fields to build response. Last session Id used as a
     * cache key so live details are cleared when switching sessions
     * May also send updated requests via the APIs for async results to populate internal cache
     *
     * @return current cached count for that session or 0 & refresh from API
     */
    public int getCount(DataObject session, final CountType mode)
    {
        // show 0 until the counts of a newly selected session are loaded
        long sessionId = session.getSerial();
        // Compared before lastSessionId is updated below, so a count cached for another session is
        // never shown.
        int count = lastSessionId == sessionId ? countFor(mode) : 0;

        // Refresh api counts when the session changed or the refresh interval elapsed
        if((lastSessionId != sessionId) || shouldRefresh())
        {
            // On a session switch shouldRefresh is not evaluated, so the refresh interval is not
            // restarted. The result arrives later through handleCountsResponse, and this call
            // still returns the old value.
            fetchCounts(session, null);
        }

        lastSessionId = sessionId;
        return count;
    }

    /**
     * Fetches live message & polls counts from the API
     */
    public void fetchCounts(final DataObject session, final CountListener callback)
    {
        final HashMap<String, Object> params = new HashMap<>();
        // Sent as a GET, so session_id and pid travel in the query string.
        params.put("session_id", sessionKey(session));

        final ApiRequest request = EbApiRequest.create(ApiEndpoint.session_info);
        request.setParameters(params);
        request.asGet();
        request.setIncludePid();
        request.setObjectCallback((isResponseOK, apiRequest, response) -> handleCountsResponse(callback, isResponseOK, apiRequest, response));
        request.submit();
    }

    /**
     * Fetches Ids for all sessions with polls from API
     */
    public void fetchSessionsWithPolls(final String status, final GenericCallback<ArrayList<String>> callback)
    {
        // callback must not be null. Every array element needs a "guid" string, and one missing
        // guid fails the whole result.
        final HashMap<String, Object> params = new HashMap<>(1);
        params.put("status", status);
        final ApiRequest request = EbApiRequest.create(ApiEndpoint.sessions_with_polls);
        request.asGet();
        request.setParameters(params);
        request.setArrayCallback((isResponseOK, apiRequest, array) ->
        {
            if(!isResponseOK || array == null)
            {
                callback.onResult(false, null);
                return;
            }

            try
            {
                // init with exact size! & fill with guids
                final ArrayList<String> ids = new ArrayList<>(array.length());
                for(int i = 0; i < array.length(); i++)
                {
                    ids.add(array.getJSONObject(i).getString("guid"));
                }

                callback.onResult(true, ids);
            }
            catch(JSONException e)
            {
                callback.onResult(false, null);
            }
        });
        request.submit();
    }

    /**
     * Send cached poll answers for a given session and store the response into the database.
     */
    public void syncPollAnswers(final Context context, final String eventId, final BooleanCallback callback)
    {
        // Load unsubmitted yet answers from DB
        final Cursor pollsCursor = Poll.queryPendingAnswers(eventId);
        final List<Integer> pollIds = new ArrayList<>(pollsCursor.getCount());

        // Build JSON payload for the poll answers from db's cursor
        final Map<String, Object> params = new HashMap<>();

        final ApiRequest request = EbApiRequest.create(ApiEndpoint.poll_sync);

        // Prepare a payload to send to the sync API call if we have any answers to submit
        JSONArray pollAnswers = new JSONArray();
        if(pollsCursor.getCount() > 0)
        {
            try
            {
                int i = 0;
                while(pollsCursor.moveToNext())
                {
                    // remember the ids to mark them as synced after a successful response
                    int pollId = pollsCursor.getInt(0);
                    // Column 0 is the poll id and column 1 the answers as JSON array text. Text
                    // that does not parse aborts the whole sync.
                    JSONArray answers = new JSONArray(pollsCursor.getString(1));
                    pollIds.add(pollId);
                    JSONObject answerJson = new JSONObject();
                    answerJson.put("poll_id", pollId);
                    answerJson.put("answers", answers);
                    pollAnswers.put(i++, answerJson);
                }
            }
            catch(JSONException e)
            {
                // On a payload error the cursor is closed, nothing is sent and the callback is not
                // called.
                LogUtil.logVerboseWithError("SessionLiveApi", "Error when building the pollAnswers JSON payload", e);
                pollsCursor.close();
                return;
            }
        }
        else
        {
            // when no answers to send use a GET
            request.asGet();
        }

        // close db cursor
        pollsCursor.close();

        // finish params building & submit
        params.put("answers", pollAnswers.toString());
        // With nothing pending the request is a GET, so answers goes as "[]" in the query string
        // along with session_id and the version.
        params.put("session_id", eventId);

        // send the stored sync version for this session and store the new one from the response
        request.setVersionPrefKey("PREF_POLLS_SYNC_VERSION" + eventId);
        request.setParameters(params);

        // Call API and store the response in the DB if successful
        request.setObjectCallback((isResponseOK, apiRequest, response) ->
        {
            boolean hasUpdates = false;
            if(isResponseOK && response != null)
            {
                // Read polls first, then the answers
                try
                {
                    // "polls" and "answers" are both required. If either is missing, nothing after
                    // it is saved and pending answers stay unsynced for the next run.
                    JSONArray polls = response.getJSONArray("polls");

                    if(polls.length() > 0)
                    {
                        hasUpdates = true;
                        for(int i = 0; i < polls.length(); i++)
                        {
                            JSONObject pollJson = polls.getJSONObject(i);
                            // A missing id reads as 0 and a missing num_users as -1.
                            Integer pollId = pollJson.optInt("id");
                            String pollQuestion = pollJson.optString("question");
                            // type and layout must name enum constants once upper-cased, or
                            // valueOf throws IllegalArgumentException.
                            Poll.PollType pollType = pollJson.has("type") ?
                                    Poll.PollType.valueOf(pollJson.getString("type").toUpperCase(Locale.US)) :
                                    null;
                            String pollOptions = pollJson.optString("options", null);
                            String pollAdded = pollJson.optString("added", null);
                            String pollResults = pollJson.optString("results", null);
                            int numUsers = pollJson.optInt("num_users", -1);
                            String pollClosed = pollJson.optString("closed", null);
                            String pollOpen = pollJson.optString("open", null);

                            // True only when the value reads as "1", which a number 1 also does.
                            // Any other value is false, and an absent key gives null.
                            Boolean active = pollJson.has("active") ? pollJson.getString("active").equals("1") : null;
                            // The group value is parsed as an integer. An absent or JSON null
                            // value gives null.
                            Integer groupId = pollJson.has("group") && !pollJson.isNull("group") ? Integer.parseInt(pollJson.getString("group")) : null;
                            Poll.PollLayout layout = pollJson.has("layout") ?
                                    Poll.PollLayout.valueOf(pollJson.getString("layout").toUpperCase(Locale.US)) : null;
                            String pvalue = pollJson.optString("pvalue", null);

                            Poll.savePoll(eventId, pollId, pollQuestion, pollType, pollOptions, pollAdded, pollResults, numUsers, pollOpen, pollClosed, active, groupId, layout, pvalue);
                        }
                    }

                    // Save the answers that we received back from the server
                    JSONArray answers = response.getJSONArray("answers");
                    if(answers.length() > 0)
                    {
                        hasUpdates = true;
                        for(int i = 0; i < answers.length(); i++)
                        {
                            // save the answer to the DB
                            JSONObject answerJson = answers.getJSONObject(i);
                            Poll.saveAnswers(eventId, answerJson.getInt("poll_id"), answerJson.getJSONArray("answers"),
                                    true);
                        }
                    }

                    // Mark as 'synced' all pending answers to the API who are saved into our DB
                    if(!pollIds.isEmpty())
                    {
                        // Counts as an update even when the server returned no polls or answers,
                        // so the event also fires after a plain upload.
                        hasUpdates = true;
                        // Runs only after both arrays were read, so answers from a response that
                        // failed to parse are sent again next time.
                        Poll.markSynced(pollIds);
                    }

                    // Notify listeners when anything changed
                    if(hasUpdates)
                    {
                        MainThreadBus.post(new PollsSyncedEvent(eventId));
                    }
                }
                catch(JSONException e)
                {
                    LogUtil.logVerboseWithError("SessionLiveApi", "Error when reading the polls sync response", e);
                }
            }

            if(callback != null)
            {
                // Reports the HTTP outcome only, not whether the response could be read.
                callback.onResult(isResponseOK);
            }
        });

        request.submit();
    }

    /**
     * Sends cached stream messages for a given session and stores the response into the database.
     */
    public void syncStreamMessages(final Context context, final String session)
    {
        // Load unsubmitted yet messages from DB, send only newer changes by saving used server versions locally
        final Cursor messagesCursor = AttendeeRole.queryPendingMessages(session);
        final List<Integer> messageIds = new ArrayList<>(messagesCursor.getCount());

        // Build JSON payload for the messages from db's cursor
        final Map<String, Object> params = new HashMap<>();

        final ApiRequest request = EbApiRequest.create(ApiEndpoint.stream_sync);

        // Prepare a payload to send to the sync API call if we have any messages to submit
        JSONArray messages = new JSONArray();
        if(messagesCursor.getCount() > 0)
        {
            try
            {
                int i = 0;
                while(messagesCursor.moveToNext())
                {
                    // remember the ids to mark them as synced after a successful response
                    int msgId = messagesCursor.getInt(0);
                    // Columns 0 to 4 are read by position, while orig_uuid and anonymous are
                    // looked up by name.
                    String uuid = messagesCursor.getString(1);
                    String streamType = messagesCursor.getString(2);
                    String message = messagesCursor.getString(3);
                    String originalDate = messagesCursor.getString(4);
                    String originalUuid = "";
                    boolean anonymous = false;
                    try
                    {
                        // Both columns share one try, so a missing orig_uuid also leaves anonymous
                        // false. The defaults are "" and false.
                        originalUuid = messagesCursor.getString(messagesCursor.getColumnIndexOrThrow("orig_uuid"));
                        anonymous = messagesCursor.getInt(messagesCursor.getColumnIndexOrThrow("anonymous")) == 1;
                    }
                    // the cursor may lack these columns
                    catch(Exception e)
                    {
                        LogUtil.logVerbose("SessionLiveApi", "Error in syncStreamMessages");
                    }
                    messageIds.add(msgId);
                    JSONObject messageJson = new JSONObject();
                    messageJson.put("uuid", uuid);
                    messageJson.put("stream_type", streamType);
                    messageJson.put("message", message);
                    // The stored UTC date is re-sent in ISO 8601 UTC form.
                    messageJson.put("timestamp", DateUtil.formatIso8601Utc(DateUtil.parseUtcDateTime(originalDate)));
                    messageJson.put("parent_uuid", originalUuid);
                    messageJson.put("anonymous", anonymous ? 1 : 0);
                    messages.put(i++, messageJson);
                }
            }
            catch(JSONException e)
            {
                LogUtil.logVerboseWithError("SessionLiveApi", "Error when building the stream messages JSON payload", e);
                messagesCursor.close();
                return;
            }
        }
        else
        {
            // when no messages to send, use a GET request
            request.asGet();
        }

        // close db cursor
        messagesCursor.close();

        // finish params building & submit
        params.put("messages", messages.toString());
        // With no pending messages the request is a GET, and messages goes as "[]" in the query
        // string.
        params.put("stream_id", session);

        // send the stored sync version for this session and store the new one from the response
        request.setVersionPrefKey("PREF_STREAM_MESSAGES_SYNC_VERSION" + session);
        request.setParameters(params);

        // Call API and store the response in the DB if successful
        request.setObjectCallback((isResponseOK, apiRequest, response) ->
        {
            if(isResponseOK && response != null)
            {
                try
                {
                    // "messages" is required. Without it nothing is saved and pending messages
                    // stay unsynced.
                    final JSONArray messages2 = response.getJSONArray("messages");

                    // save messages
                    if(messages2.length() > 0)
                    {
                        for(int i = 0; i < messages2.length(); i++)
                        {
                            // save the messages to the DB
                            final JSONObject o = messages2.getJSONObject(i);
                            // Every message needs uuid, sender_id, stream_type, message,
                            // timestamp, status and visible. A missing one stops the loop, keeps
                            // the messages already saved and skips markSynced.
                            final String uuid = o.getString("uuid");
                            final int senderId = o.getInt("sender_id");
                            final AttendeeRole.StreamType streamType = AttendeeRole.StreamType.fromShortName(o.getString("stream_type"));
                            final String message = o.getString("message");
                            final String timestamp = o.getString("timestamp");
                            // parent_uuid becomes null when absent, and anonymous defaults to 0.
                            final String originalId = o.optString("parent_uuid", null);
                            // status must name a MessageStatus constant once upper-cased.
                            final AttendeeRole.MessageStatus status = AttendeeRole.MessageStatus.valueOf(o.getString("status").toUpperCase(Locale.US));
                            final int hid = o.getInt("visible");
                            final int anonynous = o.optInt("anonymous", 0);
                            AttendeeRole.saveMessage(uuid, senderId, session, message, streamType, timestamp, status,
                                    hid, originalId, anonynous == 1);
                        }

                        //Signal there are new messages to the listeners
                        MainThreadBus.post(new MessagesReceivedEvent(session));
                    }

                    // Mark as 'synced' all pending messages to the API who are saved into our DB
                    if(!messageIds.isEmpty())
                    {
                        AttendeeRole.markSynced(messageIds);
                    }
                }
                catch(JSONException e)
                {
                    LogUtil.logVerboseWithError("SessionLiveApi", "Error when reading the stream messages sync response", e);
                }
                // Posted for every successful response, also after a read error. A failed call
                // posts nothing and has no callback.
                MainThreadBus.post(new StreamSyncCompleteEvent(session));
            }
        });

        request.submit();
    }
}
