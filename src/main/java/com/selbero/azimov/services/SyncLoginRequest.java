package com.selbero.azimov.services;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pritelor.core.user.Credential;
import com.pritelor.core.user.SyncCredential;
import com.pritelor.core.user.ProfileData;
import com.pritelor.core.user.RoleNames;
import com.pritelor.core.user.UserManager;
import com.pritelor.core.user.UserProfile;
import com.pritelor.core.user.UserState;
import com.selbero.azimov.Controller;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.answers.DialogPresenter;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.dialogs.AlertDialogFragment;
import com.selbero.azimov.events.AccessRestrictionUpdater;
import com.selbero.azimov.model.GlobalPreferences;
import com.selbero.azimov.model.ModelCache;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.schedule.FragmentTag;

import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;
import app.config.SemanticStrings;
import app.notifications.AppComponent;
import app.push.favtags.PushTagService;
import lib.core.session.SessionComponent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper class to login to the server and obtain the resulting attendee
 * details.
 *
 */
public class SyncLoginRequest extends BaseDownloader {

    /**
     * The context for this sync operation
     */
    protected final Context appContext = Controller.getAppContext();

    /**
     * The password used in the request
     */
    protected String password;

    /**
     * The username used in the request
     */
    protected String username;

    /**
     * The callback when the auth request was completed
     */
    protected SyncLoginCallback callback;

    /**
     * A reference to the loading fragment, if one was shown
     */
    private androidx.fragment.app.DialogFragment loadingFragment;

    /**
     * Constructor
     *
     * @param notifier The notifier
     */
    public SyncLoginRequest(final SyncLoginCallback notifier) {
        callback = notifier;

        PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Interface for processing a callback from the login request
     */
    public interface SyncLoginCallback {
        /**
         * Process the result from a sync operation
         *
         * @param success TRUE if the login succeeded
         * @param errorCode The error code supplied from the server (if there was an error)
         */
        void onResult(boolean success, int errorCode);

        /**
         * Login has completed
         */
        void onFinished();
    }

    /**
     * Make a user from the tracker information
     *
     * @param user The user information in JSON.
     * @return A user.
     */
    static ProfileData makeUser(final JSONObject user) {
        // Returns null when the JSON cannot be read as a profile, so callers must accept a null
        // user.
        try {
            return new UserProfile(user);
        } catch (JSONException e) {
            LogUtil.logVerbose("SyncLoginRequest", "SyncLoginRequest.makeUser(): " + e.getMessage());
        }

        return null;
    }

    /**
     * Make a list of roles from the JSON
     *
     * @param jsonobj The roles
     * @return The roles
     */
    private static List<RoleNames> makeRoles(final JSONObject jsonobj) {
        // Never returns null. A missing roles_map gives an empty list, and a failure partway
        // through also drops the roles already read, so callers never get a partial list.
        try {
            List<RoleNames> roles = new ArrayList<RoleNames>();
            JSONObject jsonObject = jsonobj.getJSONObject("roles_map");
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                // attempt to get the string
                final String title = jsonObject.getString(k);
                roles.add(new RoleNames(k, title));
            }
            return roles;
        } catch (JSONException e) {
            LogUtil.logVerbose("SyncLoginRequest", "SyncLoginRequest.makeRoles(): " + e.getMessage());
        }
        return new ArrayList<RoleNames>();
    }

    /** Mapper hook of the login analytics record (SyncInitializer): the record goes out as it is. */
    static void handleLoginEvent(LoginEvent event) {
    }

    /**
     * Start a login using the given parameters
     *
     * @param context   The context for the login
     * @param username  The username
     * @param password  The password
     * @param listener  A listener for when login has completed
     */
    public static void startLogin(final Context context, final String username, final String password, final SyncLoginCallback listener) {
        // When offline only onFinished runs, never onResult. No loading dialog exists to hide,
        // because the request is never constructed.
        if (NetworkUtils.isOnline()) {
            // The constructor shows the loading dialog on the calling thread, before the request
            // is queued on the network executor.
            AppExecutors.getNetwork().execute(new SyncLoginRequest(context, username, password, listener));
        } else {
            listener.onFinished();
        }
    }

    /**
     * Process some of the user information from the response
     * @param loginResponse The JSON
     * @param username The username
     */
    private static void saveInternalPrefs(final JSONObject loginResponse, final String username) {
        // user, profile and profile.data are required. If any is missing, the exception is thrown
        // before the first write, so none of the preferences below are changed.
        try {
            JSONObject user = loginResponse.getJSONObject("user");
            JSONObject profile = user.getJSONObject("profile");
            JSONObject aux = profile.getJSONObject("data");
            // Absent permissions and game_role are stored as empty strings, and an absent
            // top_filter as -1.
            final String permissions = loginResponse.optString("permissions");
            final String gameRole = loginResponse.optString("game_role");

            boolean profileAvailable = profile.optBoolean("populated", false);
            // Sharing is on only for an explicit "1". The user stays visible unless
            // profile_visible is an explicit "0".
            boolean myScheduleShared = aux.optString("share_my_schedule", "0").equals("1");
            boolean attendeeListOptOut = aux.optString("profile_visible", "1").equals("0");

            int topFilter = aux.optInt("top_filter", -1);
            String qrCodeValue = aux.optString("qr_code");

            String originalSerialNumber = aux.optString("original_serial");
            String dataJson = aux.toString();

            SyncPrefs.setPermissions(username, permissions);
            SyncPrefs.setGameRole(username, gameRole);
            SyncPrefs.setProfileExists(username, profileAvailable);
            // Unlike the other values, these two settings are stored without the username.
            SyncPrefs.setShareScheduleEnabled(myScheduleShared);
            SyncPrefs.setTopFilter(username, topFilter);
            SyncPrefs.setQrCode(username, qrCodeValue);
            SyncPrefs.saveOriginalSerial(username, originalSerialNumber);
            SyncPrefs.setUserData(username, dataJson);
            SyncPrefs.setAttendeeListOptOut(attendeeListOptOut);
        } catch (JSONException e) {
            LogUtil.logVerbose("SyncLoginRequest", "SyncLoginRequest.saveInternalPrefs(): " + e.getMessage());
        }
    }

    /**
     * Add any push service specific tags to the push channel
     *
     * @param loginResponse The JSON
     */
    private static void addPushServiceTags(final JSONObject loginResponse) {
        // Without a push tag service nothing is tagged. A missing user or ua_tags leaves the tag
        // group untouched, and duplicate tags collapse in the set.
        PushTagService ps = ProductManager.getInstance().getComponent(AppComponent.class).getPushTagService();
        if (ps == null) {
            return;
        }
        try {
            JSONObject user = loginResponse.optJSONObject("user");
            if (user != null) {
                JSONArray jsonArray = user.optJSONArray("ua_tags");
                if (jsonArray != null) {
                    HashSet<String> strings = new HashSet<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        strings.add(jsonArray.getString(i));
                    }
                    ps.setTagGroup("ua_tag", strings);
                }
            }
        } catch (JSONException e) {
            LogUtil.logVerbose("SyncLoginRequest", "SyncLoginRequest.addPushServiceTags(): " + e.getMessage());
        }
    }

    /**
     * Apply the callback session for the connection
     *
     * @param userState The current user state
     * @param connection The connection
     * @param isLogin TRUE - if this is a login
     */
    private void applySession(final UserState userState, final HttpURLConnection connection, final boolean isLogin) {
        // userState may be null. It is still handed to the session store, but the encryption
        // serial is then left as it was.
        final SessionComponent auth = ProductManager.getInstance().getComponent(SessionComponent.class);

        // set the session
        auth.getSessionStore().setUser(userState);

        // force the encryption to use this serial
        if (userState != null) {
            auth.getEncryption().setSerial(userState.getSerial());
        }

        // send analytics
        if (isLogin) {
            // Reported as "eventbase" unless at least one credential has a provider other than
            // "eb", in which case it is "custom".
            String provider = "eventbase";
            if (userState != null) {
                Iterable<Credential> creds = userState.getCredentials();
                for (Credential cred : creds) {
                    if (!cred.getProvider().equals("eb")) {
                        provider = "custom";
                    }
                }
            }

            auth.getAnalytics().track(new LoginEvent(provider), SyncInitializer.INSTANCE);
        }
    }

    /**
     * Build the login parameters
     * @return The parameters
     */
    protected Map<String, Object> buildLoginParams() {
        // These three keys form the request body; getRequestBody may add a push token entry
        // afterwards.
        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("user", username);
        params.put("pass", password);
        params.put("pid", ModelCache.getModelTitleOrEmpty());
        return params;
    }

    /**
     * Return any extra user information
     * @return The extra user information
     */
    protected List<Credential> getExtraUserInfo() {
        // Returns a new mutable list on every call, because processUser appends the Eventbase
        // credential to it.
        return new ArrayList<Credential>();
    }

    /**
     * Show the default result message
     * @param showToast Whether to show a toast or a dialog
     */
    protected void notifyFailure(final boolean showToast) {
        // A null message selects the default text, and the error code is 0.
        handleFailure(showToast, null, 0);
    }

    /**
     * Show the login result (a toast or an alert) and notify the callback
     *
     * @param showToast    TRUE to show a toast, otherwise show a message
     * @param errorMessage The custom error message
     * @param errorCode    The custom error code
     */
    protected void handleFailure(final boolean showToast, final String errorMessage, final int errorCode) {
        // showToast doubles as the result flag. True shows a toast (default text is the login
        // success message) and reports success. False shows an alert dialog and reports failure.
        UiUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // hide any loading message
                if (loadingFragment != null) {
                    loadingFragment.dismiss();
                }

                // get the message
                String message = errorMessage;
                if (message == null) {
                    message = showToast ? appContext.getString(StringIds.login_success_message) : SemanticStrings.loginDialogFailureDialogMessage();
                }

                // show a toast or message
                if (showToast) {
                    MessageBuilder.create().setMessage(message).show();
                } else {
                    AlertDialogFragment.Builder b = new AlertDialogFragment.Builder();
                    b.setMessage(message);
                    b.setButtonText(StringIds.alert_button_text);
                    Bundle args = b.build();

                    AlertDialogFragment frag = new AlertDialogFragment();
                    frag.setArguments(args);

                    MainThreadBus.post(new FragmentTag(frag, "alert"));
                }

                // send out the callback
                callback.onResult(showToast, errorCode);
            }
        });
    }

    /**
     * Handle a successful result from the server
     *
     * @param connected    TRUE if we connected to the server
     * @param responseJson The JSON response
     */
    protected void handleResult(final boolean connected, final JSONObject responseJson) {
        // Called after a successful response with connected true, so the user sees the success
        // toast and the callback gets onResult(true, 0).
        notifyFailure(connected);
    }

    /**
     * Notify the operation has completed
     */
    protected void notifyCompleted() {
        // Hides the loading dialog and reports onFinished only, without onResult.
        UiUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (loadingFragment != null) {
                    loadingFragment.dismiss();
                }
                callback.onFinished();
            }
        });
    }

    /**
     * Save the user information from the authentication response
     *
     * @param jsonobj    The response json
     * @param username   The username
     * @param connection The connection
     * @throws JSONException
     */
    void processUser(final JSONObject jsonobj, final String username, final HttpURLConnection connection) throws JSONException {

        // With a null response the user state is left alone, but the session header is still read,
        // so connection must not be null.
        if (jsonobj != null) {
            // Read before any user state is stored, so it reflects whether an attendee existed
            // before this response.
            boolean isLogin = !AttendeeApi.getInstance().hasAttendee();

            // set the group code prior to creating anything
            AppInfoProvider app = ProductManager.getInstance().getComponent(AppInfoProvider.class);
            // A missing group code is stored as an empty string.
            app.setAttendeeGroupCode(jsonobj.optString("attendee_group_code", ""));

            // used to store the current user
            UserManager userManager = ProductManager.getInstance().getComponent(UserManager.class);

            // update the user information and also the preferences for the user
            ProfileData user = makeUser(jsonobj);
            // Extra credentials come first, followed by the Eventbase credential stamped with the
            // current time.
            List<Credential> auth = getExtraUserInfo();
            auth.add(new SyncCredential(jsonobj, System.currentTimeMillis()));
            List<RoleNames> roles = makeRoles(jsonobj);

            // get the user id
            JSONObject objUser = jsonobj.getJSONObject("user");
            // A missing user or id throws out of processUser after the group code has already been
            // set. onSuccess then reports a failure.
            long id = objUser.getLong("id");

            // create a user
            if (userManager.getStateForSerial(id) != null) {
                // this call will overwrite the previously existing attendee
                userManager.updateProfile(id, user);
                userManager.replaceCredentials(id, username, auth);
                userManager.updateSyncLists(id, username, roles);
            } else {
                // An unknown serial gets its profile, roles and credentials created in a single
                // call.
                userManager.replaceState(id, username, user, roles, auth);
            }

            addPushServiceTags(jsonobj);

            // update restrictions if the permissions change
            List<String> previousState = SyncPrefs.getPermissions();
            // The previous permissions are read before this call overwrites them.
            saveInternalPrefs(jsonobj, username);
            if (SyncPrefs.getPermissions() != previousState) {
                new AccessRestrictionUpdater().update(true);
            }

            // update the current session information
            applySession(userManager.getState(), connection, isLogin);
        }

        // update the token
        String sessionToken = connection.getHeaderField("X-Session-Info");
        // If the header is absent or empty, the stored session info is kept.
        if (UiUtils.hasText(sessionToken)) {
            NetworkUtils.setSessionInfo(sessionToken);
        }
    }

    @Override
    protected void onResponse(boolean success) {
        // Success is reported from onSuccess. On failure a 401 shows the failure dialog and
        // onResult(false, 0); anything else only calls onFinished.
        if (!success) {
            if (getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                notifyFailure(false);
            } else {
                notifyCompleted();
            }
        }
    }

    @Override
    protected void onSuccess(final HttpURLConnection connection) throws IOException {
        // A non-empty error body means the server answered with an error; it is only logged and
        // treated as a failed login.
        final String errorString = getResponseBody();
        if (TextUtils.isEmpty(errorString)) {
            String response = readResponseBody(connection);

            LogUtil.logVerbose("SyncLoginRequest", "login response received");

            try {
                JSONObject jsonobj = new JSONObject(response);

                // check if there was an error from the server
                if (jsonobj.has("error_code")) {
                    // if the request errors, no attendee detected, show message
                    int code = jsonobj.getInt("error_code");
                    // The server's error code is passed to the callback together with the default
                    // failure dialog.
                    handleFailure(false, null, code);
                } else {
                    // Remember the username if needed
                    if (UiUtils.hasText(username)) {
                        // Requests without a username, such as the SSO login, leave the saved
                        // username unchanged.
                        GlobalPreferences.getInstance().putString(
                            "Sync_username",
                            username
                        );
                    }

                    // process a successful result
                    processUser(jsonobj, userAgent, connection);
                    // Skipped when processUser throws. The catch below then shows the failure
                    // dialog instead.
                    handleResult(true, jsonobj);
                }
            } catch (JSONException e) {
                LogUtil.logVerbose("SyncLoginRequest", "onRead: " + e.getMessage());
                notifyFailure(false);
            }
        } else {
            try {
                // Logs the message field when the body is JSON with a message, otherwise the raw
                // body.
                JSONObject error = new JSONObject(errorString);
                LogUtil.logInfo("SyncLoginRequest", "failed=" + error.getString("message"));
            } catch (JSONException e) {
                LogUtil.logVerbose("SyncLoginRequest", "Sync.LoginRequest(): " + e.getMessage());
                LogUtil.logInfo("SyncLoginRequest", "failed=" + errorString);
            }

            // the return code was not OK
            notifyFailure(false);
        }
    }

    @Override
    protected boolean prepareConnection(final HttpURLConnection connection) throws IOException {
        super.prepareConnection(connection);
        // Set after the base class so it replaces any Content-Type set there.
        connection.setRequestProperty("Content-Type", "application/json");
        return false;
    }

    @Override
    protected Object getRequestBody() throws IOException {
        Map<String, Object> loginParams = buildLoginParams();
        // add the push ID
        AppComponent appComponent = ProductManager.getInstance().getComponent(AppComponent.class);

        if (appComponent != null) {
            // The token is sent under the name given by the push registration, and is left out
            // when there is no token.
            String pushId = appComponent.getPushRegistration().getToken();
            if (pushId != null) {
                String service = appComponent.getPushRegistration().getParameterName();
                loginParams.put(service, pushId);
            }
        }

        // Compile the JSON payload for the login message
        JSONObject messageObject = new JSONObject();
        try {
            // If one put fails, the entries added before it are still sent.
            for (Map.Entry<String, Object> entry : loginParams.entrySet()) {
                messageObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            LogUtil.logVerboseWithError("SyncLoginRequest", "onWrite", e);
        }

        return messageObject.toString();
    }

    @Override
    public String resolveUrl() {
        return ApiEndpoint.live_authenticate.getUrl();
    }

    /**
     * Initialise the components of the login request
     *
     * @param context   The context for the login
     * @param username  The username
     * @param password  The password
     * @param callback  A listener for when login has completed
     */
    public SyncLoginRequest(final Context context, final String username, final String password, final SyncLoginCallback callback) {
        // The loading dialog is created here, on the thread constructing the request, not on the
        // network thread.
        this(callback);
        this.username = username;
        this.password = password;

        // show a loading dialog
        loadingFragment = DialogPresenter.showLoading();
    }
}
