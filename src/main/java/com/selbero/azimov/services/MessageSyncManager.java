package com.selbero.azimov.services;

import com.selbero.azimov.agenda.MessageBuilder;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.FilterUtils;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.contracts.ContentInfo;
import com.selbero.azimov.database.CommentDatabase;
import com.selbero.azimov.database.SocialMessageStore;
import com.selbero.azimov.events.PictureInfo;
import com.selbero.azimov.events.PictureUploader;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ContentItem;
import com.selbero.azimov.model.LikeStore;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.Message2.MessageLike;
import com.selbero.azimov.model.UserPreferences;
import com.selbero.azimov.services.ApiRequest.ObjectCallback;

import app.config.SettingsKt;

import io.reactivex.disposables.Disposable;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * General logic for syncing messages and comments
 */
public class MessageSyncManager {

	/**
	 * Default log tag
	 */
	private static final String LOG_TAG = "com.selbero.azimov.services.m3";

	/**
	 * The singleton
	 */
	private static MessageSyncManager instance = null;

	/**
	 * The like sync subscription
	 */
	private Disposable likesSubscription = null;

	/**
	 * The message upload subscription
	 */
	private Disposable messagesSubscription = null;

	/**
	 * The message store
	 */
	private final SocialMessageStore messageStore = new SocialMessageStore();

	/**
	 * The comment store
	 */
	private final CommentDatabase commentStore = new CommentDatabase();

	/**
	 * Private constructor
	 */
	private MessageSyncManager() {
		// no op
	}

	/**
	 * Post all pending comments
	 */
	private void postPendingComments() {

		// Each unsynced comment is posted on its own. It stays unsynced until a success or a
		// 404/409 status marks it synced, so a failed post is tried again on the next refresh.
		final List<ContentItem> comments = commentStore.getUnsyncedComments();
		for (int i = 0; i < comments.size(); i++) {
			final ContentItem comment = comments.get(i);
			postComment(comment);
		}
	}

	/**
	 * Delete all messages pending deletion
	 */
	private void deletePendingMessages() {
		// The message uuid is sent as the raw body of the DELETE. A deletion stays pending until a
		// success or a 404/409 status marks it synced.
		final List<String> deletions = messageStore.getUnsyncedDeletions();
		for (int i = 0; i < deletions.size(); i++) {
			final String messageUuid = deletions.get(i);
			// format the endpoint
			final ApiEndpoint endpoint = ApiEndpoint.psn_message_detail;
			endpoint.setUrlPostfix(messageUuid);
			final ApiRequest request = EbApiRequest
					.create(endpoint);
			request.setRawBody(messageUuid);
			request.asDelete();
			request.setStatusChecker(new IntPredicate() {
				@Override
				public boolean test(int value) {
					// A 404 or 409 clears the pending deletion, so a message already gone on the
					// server is not sent again on every refresh.
					return retryDeleteMessage(messageUuid, value);
				}
			});
			// set the callback
			request.setObjectCallback(new ObjectCallback() {
				@Override
				public void onResult(boolean success, ApiRequest request,
						JSONObject objectJson) {
					onDeleteMessageDone(messageUuid, success, request,
							objectJson);
				}

			});
			// submit the request
			request.submit();
		}
	}

	/**
	 * Sync the likes back to the server
	 */
	private void syncLikes() {
		// Each pending like pairs a message uuid with the liked state. False turns the request
		// into a DELETE; true or null keeps the request's default method.
		final List<Pair<String, Boolean>> likes = LikeStore.getInstance()
				.getPendingLikes();
		for (int i = 0; i < likes.size(); i++) {
			final Pair<String, Boolean> likeInfo = likes.get(i);
			final ApiEndpoint endpoint = ApiEndpoint.psn_message_like;
			// The postfix is the message uuid followed by "/likes/", e.g. uuid "abc" gives
			// "abc/likes/".
			endpoint.setUrlPostfix(likeInfo.first + "/likes/");
			final ApiRequest request = EbApiRequest.create(endpoint);
			request.setStatusChecker(new IntPredicate() {
				@Override
				public boolean test(int value) {
					// On 404 or 409 the pending like is dropped rather than sent again.
					return retryLikeUpdate(likeInfo, value);
				}
			});
			request.setObjectCallback(new ObjectCallback() {

				@Override
				public void onResult(boolean success, ApiRequest request,
						JSONObject objectJson) {
					if (success) {
						// Any other failure leaves the like pending for the next scheduled sync.
						LikeStore.getInstance().removePendingLike(likeInfo.first);
					}
				}
			});

			// update to a delete
			if (likeInfo.second != null && !likeInfo.second) {
				request.asDelete();
			}
			// submit the request
			request.submit();
		}
	}

	/**
	 * Upload all pending messages
	 */
	private void uploadPendingMessages() {
		// While offline nothing is attempted, and every message stays unsynced for a later
		// refresh.
		if (!NetworkUtils.isConnected()) {
			return;
		}
		final List<Message2> messages = messageStore.getUnsyncedMessages();
		for (int i = 0; i < messages.size(); i++) {
			final Message2 message = messages.get(i);
			 // Each message gets its own uploader, and this loop does not wait for any upload
			 // result.
			 final PictureUploader uploader = new PictureUploader();
			 uploader.setModel(message);
			 uploader.upload();
		}
	}

	/**
	 * Fetch messages with the specified parameters and endpoint
	 * 
	 * @param endpoint
	 *            the endpoint to use
	 * @param callback
	 *            the callback for the messages
	 * @param sync
	 *            true if this is a full sync, false otherwise
	 * @param ignoreHashtags
	 *            if true remember the last message for the hashtags
	 * @param parameters
	 *            the parameters to include in the request
	 */
	private void fetchMessages(ApiEndpoint endpoint,
			final MessagesCallback callback, final boolean sync,
			final boolean ignoreHashtags, final Map<String, Object> parameters) {

		// The response is handled in fetchMessagesAsync, which makes the callback fire exactly
		// once, even on failure.
		final ApiRequest request = EbApiRequest.create(endpoint);
		request.asGet();
		// set the parameters
		request.setParameters(parameters);
		// set the callback
		request.setObjectCallback(new ObjectCallback() {
			@Override
			public void onResult(boolean success, ApiRequest request,
					final JSONObject objectJson) {

				fetchMessagesAsync(sync, ignoreHashtags, parameters, callback,
						success, request, objectJson);
			}

		});
		// submit the request
		request.submit();
	}

	/**
	 * Fill out the model JSON
	 * 
	 * @param model
	 *            the source model
	 * @param messageJson
	 *            the JSON to fill
	 * @throws JSONException
	 *             thrown if invalid JSON is created
	 */
	private void fillMessageJson(final ContentInfo model,
			final JSONObject messageJson) throws JSONException {
		// These body fields are shared by messages and comments: uuid from getUrl, text from
		// getName (postComment puts a comment's own over them), and the date as ISO-8601 UTC.
		messageJson.put("uuid", model.getUrl());
		messageJson.put("message", model.getName());
		messageJson.put("timestamp", DateUtil.formatIso8601Utc(model.getDate()));
	}

	/**
	 * Parse the message JSON into a message
	 * 
	 * @param messageJson
	 *            the JSON to parse
	 * @return the item or null if not parsed
	 */
	private Message2 parseMessage(final JSONObject messageJson) {

		// A missing or non-integer sender_id leaves the attendee null. Such a message, or one
		// whose attendee has no serial, is kept only when invalid attendees are allowed, and it
		// then carries that attendee as it is.
		Attendee attendee = null;
		try {
			final int attendeeId = messageJson.getInt("sender_id");
			attendee = new Attendee(attendeeId);
		} catch (JSONException e) {
			LogUtil.logTaggedError(LOG_TAG, "Invalid attendee json");
			attendee = null;
		}
		if ((attendee == null || !attendee.hasSerial())
				&& !SettingsKt.isInvalidAttendeesAllowed()) {
			return null;
		}

		Message2 message = null;
		try {
			// timestamp, uuid and visible are required. If any of them is missing or malformed the
			// whole message is dropped and null is returned; the other fields fall back to
			// defaults.
			final Date timestamp = DateUtil.parseIso8601(messageJson
					.getString("timestamp"));
			final int likesCount = messageJson.optInt("likes", 0);
			final String title = messageJson.optString("message", "");

			final JSONObject pictureJson = messageJson
					.optJSONObject("picture");
			final PictureInfo picture = pictureJson != null ? new PictureInfo(
					pictureJson) : null;

			final JSONObject bigPictureJson = messageJson
					.optJSONObject("picture_big");
			final PictureInfo bigPicture = bigPictureJson != null ? new PictureInfo(
					bigPictureJson) : null;

			final int commentCount = messageJson.optInt("comments", 0);
			final String uuid = messageJson.getString("uuid");
			final String category_uuid = messageJson.optString(
					"parent_uuid", null);
			final List<MessageLike> likes = parseLikes(messageJson
					.optJSONArray("likes"));
			final List<ContentItem> comments = parseComments(
					messageJson.optJSONArray("comments"), uuid);
			// "likes" may be a number or an array. "likes": 7 gives 7 and an array of two entries
			// gives 2, but an empty array gives 0, because optInt falls back to 0 for an array.
			final int actualLikesCount = likes.size() > 0 ? likes.size()
					: likesCount;
			// Comments follow the same rule, but only visible, accepted comments are counted. An
			// array of 4 with 1 hidden gives 3, and an array with all entries hidden gives 0.
			final int actualCommentsCount = comments.size() > 0 ? comments
					.size() : commentCount;
			final boolean anonymous = messageJson.optBoolean("anonymous");
			final List<String> hashtags = parseHashtags(messageJson
					.optJSONArray("hashtags"));
			// Only exactly 1 means visible; any other integer marks the message hidden.
			final boolean visible = (messageJson.getInt("visible") == 1);
			message = new Message2(uuid, category_uuid, attendee,
					timestamp, actualLikesCount, actualCommentsCount, picture,
					bigPicture, title, likes, comments, anonymous, hashtags,
					visible, null);

		} catch (JSONException e) {
			LogUtil.logTaggedError(LOG_TAG, "Invalid message json");
			LogUtil.logVerboseWithError(LOG_TAG, "JSON Exception", e);
		}
		return message;
	}

	/**
	 * Parse all the comments
	 * 
	 * @param array
	 *            the array to parse
	 * @param parent_uuid
	 *            the parent message identifier
	 * @return the list of comments
	 */
	private List<ContentItem> parseComments(final JSONArray array,
			final String parent_uuid) {

		// An absent array gives an empty list, never null. An entry that fails to parse is logged
		// and skipped, so one bad comment does not drop the rest.
		final List<ContentItem> comments = new ArrayList<ContentItem>();
		if (array == null) {
			return comments;
		}
		for (int i = 0; i < array.length(); i++) {
			try {

				final JSONObject commentJson = array.getJSONObject(i);
				// A hidden comment is skipped before its other fields are read, so those fields
				// are never checked.
				final boolean visible = (commentJson.getInt("visible") == 1);
				if (!visible) {
					continue;
				}
				final Date timestamp = DateUtil.parseIso8601(commentJson
						.getString("timestamp"));
				// Unlike messages, comments carry anonymous as an integer where only 1 counts, and
				// sender_id is required.
				final boolean anonymous = (commentJson.getInt("anonymous") == 1);
				final long attendeeId = commentJson.getLong("sender_id");
				final Attendee attendee = new Attendee(attendeeId);
				final String status = commentJson.getString("status");
				final String uuid = commentJson.getString("uuid");
				final String title = commentJson.getString("message");
				// A comment whose attendee has no serial is dropped unless the separate comment
				// setting allows it.
				if (!attendee.hasSerial() && !SettingsKt.isPsnCommentsInvalidAllowed()) {
					continue;
				}
				final ContentItem comment = new ContentItem(uuid, title,
						status, attendee, anonymous, timestamp, true,
						parent_uuid, true);

				comments.add(comment);
			} catch (JSONException e) {
				LogUtil.logTaggedError(LOG_TAG, "Comment json invalid");
			}
		}
		return comments;
	}

	/**
	 * Parse the hashtags into a list
	 * 
	 * @param array
	 *            the array to parse
	 * @return the list of hashtags
	 */
	private List<String> parseHashtags(final JSONArray array) {
		// An absent array gives an empty list. Empty tags are left out, and entries that throw are
		// logged and skipped.
		final List<String> tags = new ArrayList<String>();
		if (array == null) {
			return tags;
		}

		for (int i = 0; i < array.length(); i++) {
			try {
				final String tag = array.getString(i);
				if (!TextUtils.isEmpty(tag)) {
					tags.add(tag);
				}
			} catch (JSONException e) {
				LogUtil.logTaggedError(LOG_TAG, "Error getting tag");
				LogUtil.logVerboseWithError(LOG_TAG, "JSON Exception", e);
			}
		}
		return tags;
	}

	/**
	 * Get the singleton instance
	 * 
	 * @return the singleton instance
	 */
	public static MessageSyncManager getInstance() {

		if (instance == null) {
			instance = new MessageSyncManager();
		}
		return instance;
	}

	/**
	 * Parse the like JSON
	 * 
	 * @param likesArray
	 *            the like array to parse
	 * @return the list of likes
	 */
	private List<MessageLike> parseLikes(final JSONArray likesArray) {
		// Each like needs both name and attendee_id; an entry missing either is logged and
		// skipped.
		final List<MessageLike> likes = new ArrayList<MessageLike>();
		if (likesArray == null) {
			return likes;
		}
		for (int i = 0; i < likesArray.length(); i++) {
			try {
				final JSONObject likeObject = likesArray.getJSONObject(i);
				final String likeName = likeObject.getString("name");
				final long attendeeId = likeObject.getLong("attendee_id");
				final MessageLike like = new MessageLike();
				like.name = likeName;
				like.attendeeId = attendeeId;
				likes.add(like);
			} catch (JSONException e) {
				LogUtil.logTaggedError(LOG_TAG,
						"Like comment invalid format");
			}

		}
		return likes;
	}

	/**
	 * Process the messages respones
	 * 
	 * @param objectJson
	 *            the object response JSON
	 * @param messages
	 *            the list that will be filled out
	 * @param sync
	 *            true if this is a full sync, false otherwise
	 * @param ignoreHashtags
	 *            if true remember the last message for the hashtags
	 * @param parameters
	 *            the parametres used
	 * @param callback
	 *            the callback
	 */
	private void processMessagesResponse(final JSONObject objectJson,
			final List<Message2> messages, final boolean sync,
			final boolean ignoreHashtags,
			final Map<String, Object> parameters,
			final MessagesCallback callback) {
		// This runs on the disk executor. A response without a "messages" array saves nothing and
		// reports an empty list.
		final JSONArray messageArray = objectJson.optJSONArray("messages");

		// parse the result
		if (messageArray != null) {
			LogUtil.logVerbose(LOG_TAG, messageArray.toString());
			for (int i = 0; i < messageArray.length(); i++) {
				try {
					final JSONObject messageJson = messageArray
							.getJSONObject(i);
					// Entries that are not objects, or that parseMessage rejects, are left out of
					// the list.
					final Message2 message = parseMessage(messageJson);
					if (message != null) {
						messages.add(message);
					}
				} catch (JSONException e) {
					LogUtil.logVerbose(LOG_TAG, e.getMessage());
				}
			}

			// save the updates
			messageStore.saveMessages(messages, sync, true);
			// Records the newest shown message for the hashtag key. The scan runs from the end of
			// the list and takes the first visible message that is non-anonymous, or any visible
			// one when anonymous messages are shown.
			if (ignoreHashtags) {
				// Null parameters give the key ""; parameters without a hashtags entry pass null
				// to getLastMessageKey.
				final String categoryId = parameters == null ? ""
						: (String) parameters.get("hashtags");
				Message2 lastMessage = null;
				final int size = messages.size();
				final boolean acceptAnonymous = SettingsKt
						.isPsnAnonymousMessagesShown();

				for (int i = size - 1; i >= 0 && lastMessage == null; i--) {
					final Message2 message = messages.get(i);
					if (message.isVisible()
							&& (acceptAnonymous || message
									.isNotAnonymous())) {
						lastMessage = message;
					}
				}
				// When no message qualifies, an empty uuid is stored and replaces any earlier
				// value.
				final String lastUuid = lastMessage != null ? lastMessage
						.getUrl() : "";
				UserPreferences
						.getDefault()
						.putString(
								FilterUtils
										.getLastMessageKey(categoryId),
								lastUuid);

			}
		}
		// This call happens on the disk thread, not on the caller's thread.
		if (callback != null) {
			callback.onMessagesLoaded(messages);
		}
	}

	/**
	 * Handle the status of a delete message call
	 * 
	 * @param messageUuid
	 *            the uuid of the message to delete
	 * @param statusCode
	 *            the status code
	 * @return true if the status was handled
	 */
	private boolean retryDeleteMessage(final String messageUuid,
			final int statusCode) {
		// A 404 or 409 marks the deletion synced, just as a success does, and returns true. Any
		// other status leaves it pending.
		if (isRetryableError(statusCode)) {
			messageStore.markDeletionSynced(messageUuid);
			return true;
		}
		return false;
	}

	/**
	 * Complete a delete call
	 * 
	 * @param messageUuid
	 *            the uuid of the message to delete
	 * @param success
	 *            true if success
	 * @param request
	 *            the api request
	 * @param objectJson
	 *            the object JSON
	 */
	private void onDeleteMessageDone(final String messageUuid,
			final boolean success, final ApiRequest request,
			final JSONObject objectJson) {
		if (success) {
			messageStore.markDeletionSynced(messageUuid);
		}
	}

	/**
	 * Handle the status of the like update
	 * 
	 * @param likeInfo
	 *            the like info model
	 * @param statusCode
	 *            the status code for the like
	 * @return true if the status was handled, false otherwise
	 */
	private boolean retryLikeUpdate(final Pair<String, Boolean> likeInfo,
			final int statusCode) {

		if (isRetryableError(statusCode)) {
			LikeStore.getInstance().removePendingLike(likeInfo.first);
			return true;
		}
		return false;
	}

	/**
	 * Handle the status of the post comment call
	 * 
	 * @param commentUuid
	 *            the comment unique identifier
	 * @param statusCode
	 *            the status code
	 * @return true if the status was handled
	 */
	private boolean retryDeleteComment(final String commentUuid,
			final int statusCode) {
		// Used by postComment. A 404 or 409 marks the comment synced so it is not posted again.
		if (isRetryableError(statusCode)) {
			commentStore.markSynced(commentUuid);
			return true;
		}
		return false;
	}

	/**
	 * Complete the post comment call
	 * 
	 * @param commentUuid
	 *            the comment unique identifier
	 * @param success
	 *            true if success
	 * @param request
	 *            the api request
	 * @param objectJson
	 *            the object JSON
	 */
	private void onDeleteCommentDone(final String commentUuid,
			final boolean success, final ApiRequest request,
			final JSONObject objectJson) {

		if (success) {
			commentStore.markSynced(commentUuid);
		}
	}

	/**
	 * Handle the status of the post message call
	 * 
	 * @param message
	 *            the messaeg to retry
	 * @param statusCode
	 *            the status code for the call
	 * @return true if the status was handled
	 */
	private boolean retryPostMessage(final Message2 message,
			final int statusCode) {
		// A 404 or 409 is treated like a successful post: the message is saved with the same
		// flags.
		if (isRetryableError(statusCode)) {
			messageStore.saveMessage(message, false, true);
			return true;
		}
		return false;
	}

	/**
	 * The post message call
	 * 
	 * @param message
	 *            the messaeg to retry
	 * @param success
	 *            true if this succeeded
	 * @param request
	 *            the api request
	 * @param objectJson
	 *            the object response
	 */
	private void onPostMessageDone(final Message2 message,
			final boolean success, final ApiRequest request,
			final JSONObject objectJson) {
		// Any other failure shows the post-failed notice, and the message is not saved here.
		if (success) {
			messageStore.saveMessage(message, false, true);
		} else {
			MessageBuilder.getInstance().setMessage(StringIds2.message_post_failed).show();
		}
	}

	/**
	 * Async fetch of messages
	 * 
	 * @param sync
	 *            true if this is a full sync, false otherwise
	 * @param ignoreHashtags
	 *            if true remember the last message for the hashtags
	 * @param parameters
	 *            the parameters used to fetch the messages
	 * @param callback
	 *            the callback when done
	 */
	private void fetchMessagesAsync(final boolean sync,
			final boolean ignoreHashtags,
			final Map<String, Object> parameters,
			final MessagesCallback callback, final boolean success,
			final ApiRequest request, final JSONObject objectJson) {

		// The callback fires exactly once. It runs after processing on the disk executor when the
		// call succeeded with a body; otherwise it runs at once on the current thread with an
		// empty list.
		final List<Message2> messages = new ArrayList<Message2>();
		boolean asyncCallbackPending = false;
		if (success && objectJson != null) {
			asyncCallbackPending = true;
			AppExecutors.getDisk().execute(new Runnable() {

				@Override
				public void run() {
					processMessagesResponse(objectJson, messages, sync,
							ignoreHashtags, parameters, callback);
				}
			});
		}
		// make sure the callback always performs
		if (!asyncCallbackPending && callback != null) {
			callback.onMessagesLoaded(messages);
		}
	}

	/**
	 * Schedule the sync of the comments
	 */
	public void refreshComments() {
		// Pending comments are read and posted on the disk executor, off the caller's thread.
		AppExecutors.getDisk().execute(new Runnable() {

			@Override
			public void run() {
				postPendingComments();
			}
		});
	}

	/**
	 * Schedule the sync of the deletions
	 */
	public void refreshPendingDeletes() {
		AppExecutors.getDisk().execute(new Runnable() {
			@Override
			public void run() {
				deletePendingMessages();
			}
		});
	}

	/**
	 * Refresh the likes
	 */
	public void scheduleLikesRefresh() {
		// Disposing the earlier schedule collapses calls made within 5 seconds into one sync,
		// which runs 5 seconds after the last call.
		if (likesSubscription != null) {
			likesSubscription.dispose();
		}
		// schedule the likes sync
		likesSubscription = AppExecutors.getComputation().asScheduler().scheduleDirect(
				new Runnable() {
					@Override
					public void run() {
						syncLikes();
					}
				}, 5, TimeUnit.SECONDS);
	}

	/**
	 * Refresh the messages
	 */
	public void scheduleMessagesRefresh() {
		// An upload that has not started yet is cancelled, so repeated calls leave at most one run
		// waiting.
		if (messagesSubscription != null) {
			messagesSubscription.dispose();
		}
		// schedule the messages
		messagesSubscription = AppExecutors.getDisk().asScheduler().scheduleDirect(
				new Runnable() {
					@Override
					public void run() {
						uploadPendingMessages();
					}
				});
	}

	/**
	 * Refresh all components
	 */
	public void refreshAll() {
		// The four syncs are queued independently, and none waits for another.
		scheduleMessagesRefresh();
		refreshComments();
		scheduleLikesRefresh();
		refreshPendingDeletes();
	}

	/**
	 * Submit the comment and switch the reference once complete
	 * 
	 * @param comment
	 *            the comment to post
	 */
	public void postComment(final ContentItem comment) {
		// The body is {"messages":[{uuid, message, timestamp, parent_uuid}]}, with parent_uuid
		// taken from the comment's identifier.
		final JSONObject rootJson = new JSONObject();
		final JSONArray messagesArray = new JSONArray();
		final JSONObject messageJson = new JSONObject();
		try {

			fillMessageJson(comment, messageJson);
			// A comment carries its uuid in name and its text in url, as it is built and stored.
			messageJson.put("uuid", comment.getName()).put("message", comment.getUrl());
			messageJson.put("parent_uuid", comment.getIdentifier());
			// The array is attached before it is filled. org.json keeps the reference, so the
			// entry still ends up in the body.
			rootJson.put("messages", messagesArray);
			messagesArray.put(messageJson);
			final String uuid = comment.getName();
			final ApiRequest request = EbApiRequest
					.create(ApiEndpoint.psn_messages);
			// set the body
			request.setJsonBody(rootJson);
			request.setStatusChecker(new IntPredicate() {
				@Override
				public boolean test(int value) {
					return retryDeleteComment(uuid, value);
				}
			});
			request.setObjectCallback(new ObjectCallback() {
				@Override
				public void onResult(boolean success, ApiRequest request,
						JSONObject objectJson) {
					onDeleteCommentDone(uuid, success, request, objectJson);
				}
			});
			// submit the request
			request.submit();
		} catch (JSONException e) {
			// On a JSON error nothing is sent, and the comment stays unsynced for a later refresh.
			LogUtil.logTaggedError(LOG_TAG, "Error Posting Comment");
			LogUtil.logVerboseWithError(LOG_TAG, "JSON Exception", e);
		}
	}

	/**
	 * Submit the message and switch the reference once complete
	 * 
	 * @param message
	 *            the message to post
	 */
	public void postMessage(final Message2 message) {

		final JSONObject rootJson = new JSONObject();
		final JSONArray messagesArray = new JSONArray();
		final JSONObject messageJson = new JSONObject();
		try {

			// The body has the same shape as a comment's, without parent_uuid. picture and
			// picture_big are added only when present.
			fillMessageJson(message, messageJson);
			final PictureInfo picture = message.getPicture();
			if (picture != null) {
				messageJson.put("picture", picture.toJson());
			}
			final PictureInfo bigPicture = message.getBigPicture();
			if (bigPicture != null) {
				messageJson.put("picture_big", bigPicture.toJson());
			}
			rootJson.put("messages", messagesArray);
			messagesArray.put(messageJson);

			final ApiRequest request = EbApiRequest
					.create(ApiEndpoint.psn_messages);
			// set the body
			request.setJsonBody(rootJson);
			request.setStatusChecker(new IntPredicate() {
				@Override
				public boolean test(int value) {
					return retryPostMessage(message, value);
				}
			});
			request.setObjectCallback(new ObjectCallback() {
				@Override
				public void onResult(boolean success, ApiRequest request,
						JSONObject objectJson) {
					onPostMessageDone(message, success, request, objectJson);
				}
			});
			// submit the request
			request.submit();
		} catch (JSONException e) {
			LogUtil.logTaggedError(LOG_TAG, "Invalid message created");
			LogUtil.logVerboseWithError(LOG_TAG, "JSON Exception", e);
		}
	}

	/**
	 * Fetch a message with the specified uuid
	 * 
	 * @param messageUuid
	 *            the message unique identifier
	 * @param callback
	 *            the message callback
	 */
	public void fetchMessageDetail(final String messageUuid,
			final MessagesCallback callback) {
		// A detail fetch sends no parameters, is not a full sync, and does no last-message
		// bookkeeping.
		final ApiEndpoint endpoint = ApiEndpoint.psn_message_detail;
		endpoint.setUrlPostfix(messageUuid);
		fetchMessages(endpoint, callback, false, false, null);
	}

	/**
	 * Refresh the list of messages for the given category
	 * 
	 * @param callback
	 *            the messages callback
	 * @param hashtags
	 *            the hashtags to use
	 * @param messageUuid
	 *            the since message uuid
	 */
	public void fetchMessageList(final MessagesCallback callback,
			final String hashtags, final String messageUuid) {
		// setup the args
		final Map<String, Object> parameters = new HashMap<String, Object>();
		// Empty hashtags or uuid values are left out of the query rather than sent blank.
		if (!TextUtils.isEmpty(hashtags)) {
			parameters.put("hashtags", hashtags);
		}
		if (!TextUtils.isEmpty(messageUuid)) {
			parameters.put("since_message_uuid", messageUuid);
		}
		// A list fetch is a full sync and records the last shown message for the hashtag key.
		fetchMessages(ApiEndpoint.psn_messages, callback, true, true,
				parameters);
	}

	/**
	 * Check whether the status code ends the pending request
	 * 
	 * @return true if the status code is not found or conflict
	 */
	public boolean isRetryableError(final int statusCode) {
		// Only 404 and 409 qualify. Every caller treats them as the end of the pending work rather
		// than a reason to resend.
		return statusCode == HttpURLConnection.HTTP_NOT_FOUND
				|| statusCode == HttpURLConnection.HTTP_CONFLICT;
	}

	/**
	 * The callback for receiving a list of messages
	 * 
	 */
	public interface MessagesCallback {

		/**
		 * Inform the callback the messages are loaded
		 * 
		 * @param message
		 *            the message loaded
		 */
		public void onMessagesLoaded(List<Message2> message);

	}
}
