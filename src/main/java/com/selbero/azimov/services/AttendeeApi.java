package com.selbero.azimov.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.user.ProfileData;
import com.pritelor.core.user.UserAccount2;
import com.pritelor.core.user.UserManager;
import com.pritelor.core.user.CredentialResolver;
import com.pritelor.core.user.SyncCredential;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.screen.createaccount.field.AccountField;
import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.PreferenceKeys;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.contracts.AppPreferences;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.contracts.ParamsCallback;
import com.selbero.azimov.database.FriendsDatabase;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.AttendeeCategory;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DatabaseProvider;
import com.selbero.azimov.model.IntroItem;
import com.selbero.azimov.model.ModelCache;
import com.selbero.azimov.model.userdata.DatabaseHolder;
import com.selbero.azimov.agenda.Callbacks;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.events.AccessRestrictionUpdater;
import com.selbero.azimov.events.PhotoUploader;
import com.selbero.azimov.pending.PendingTracker;

import app.component2.AppComponentImpl;
import app.database.domain.DatabaseUpdateUseCase;
import app.callback.FeatureGate;
import app.component.preferences.PreferenceProvider;
import app.notifications.AppComponent;
import app.push.favtags.PushTagService;
import app.extensions.ObservableExtensionsKt;
import app.config.SemanticStrings;
import app.config.SettingsKt;
import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;
import lib.core.session.SessionComponent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle services for the attendee implementations
 */
public abstract class AttendeeApi {
    
    /**
     * Attendee changed event
     */
    public static class ChangedEvent {

    }

    /**
     * Attendee login event
     */
    public static class LoginEvent {

    }

    /**
     * Profile changed event
     */
    public static class ProfileChangedEvent {

    }

    /** Mapper hook of the logout analytics record (SettingsInitializer): the record goes out as it is. */
    static void handleLogoutEvent(com.selbero.azimov.services.LogoutEvent event) {
    }

    /**
     * Attendee logout event
     */
    public static class LogoutEvent {
        public boolean clearSession;
        public boolean clearAttendee;
    }

    /**
     * Cleared event
     */
    public static class ClearedEvent {

    }
    
    /**
     * Attendee synced event
     */
    public static class AttendeeSyncedEvent {

    }

    public interface ResultCallback {

        void onSuccess(boolean userInitiated);

        void onCancel();

        void onNone();

    }

    protected static HashMap<String, AttendeeApi> instances = new HashMap<>();

    /**
     * Notify the callback that the login failed
     *
     * @return false
     */
    public boolean onLoginFailed(BooleanCallback callback, boolean recurse) {
        // The result is always false, so callers can return this value directly.
        if (callback != null) {
            callback.onResult(false);
        }
        return false;

    }

    /**
     * Handle the syncing of attendee user tokens
     */
    private void syncUserToken(ApiRequest request, JSONObject result) {
        Object userToken = request.buildParameters().get("token");

        if (result != null && userToken != null) {

            final ProfileData user = SyncLoginRequest.makeUser(result);

            final UserManager userManager = ProductManager.getInstance().getComponent(UserManager.class);
            UserAccount2 account = userManager.getState();

            SyncCredential credential = CredentialResolver.resolve(account);
            // Every part must be present and the tokens must be equal, or the local profile stays
            // unchanged.
            if ((account != null) && (credential != null) && userToken.toString().equals(credential.getToken())) {
                final ProfileData profileData = account.getProfile();

                if ((profileData != null) && (user != null)) {

                    userManager.mergeProfile(profileData, user);

                    userManager.updateProfile(account.getSerial(), profileData);

                    // The state is read again by serial so the sync service gets the profile after
                    // the merge.
                    UserAccount2 updated = userManager.getStateForSerial(account.getSerial());
                    if (updated != null) {
                        ProductManager.getInstance().getComponent(SessionComponent.class).getSessionStore().setUser(updated);
                    }

                }
            }

        }
    }

    /**
     * Start the sync if relevant and handle the callback
     *
     * @param activity the activity
     * @param result   the result
     */
    private void handleLoginResult(final Activity activity, final ResultCallback callback, Boolean result) {
        notifyLoginResult(activity, result, callback, false);
        postProfileChanged();

    }

    /**
     * Post a profile changed message to the application bus
     */
    private void postProfileChanged() {
        MainThreadBus.post(new ProfileChangedEvent());
    }

    /**
     * Handle login being forced
     */
    private void handleLoginResultForced(final Activity activity, final ResultCallback callback, Boolean result) {
        notifyLoginResult(activity, result, callback, true);

    }

    private void continueLogin(final boolean loginFetchNeeded, final FragmentActivity activity, final ResultCallback callback, Boolean result) {

        // A null result ends in onNone and false ends in onCancel. Only true posts LoginEvent and
        // goes on.
        if (result == null || !result) {
            notifyLoginResult(activity, result, callback, false);
            return;
        }

        MainThreadBus.post(new LoginEvent());

        // The steps below run whatever onBeforeLogin reports. The base onBeforeLogin never calls
        // back. A null output from an override counts as success, not cancel.
        if (loginFetchNeeded && isRegistrationRequired()) {
            onBeforeLogin(activity, output -> {
                if (callback != null) {
                    if (output != null) {
                        if (output) {
                            callback.onSuccess(false);
                        } else {
                            callback.onCancel();
                        }
                    } else {
                        // error
                        callback.onSuccess(false);
                    }
                }

            });
        }
        // Without the attendee list the login is complete, otherwise the attendee login continues
        if (!getInstance().isAttendeeListEnabled()) {
            // Only this path and notifyLoginResult with true run onAttendeeSignedIn.
            notifyLoginResult(activity, true, callback, false);
        } else {
            beginLogin(activity, callback);
        }
    }

    private void onSyncFinished(final Boolean syncOutput) {
        AttendeeMessagingApi.getInstance().syncDirectMessages(Controller.getAppContext());

        // A null result skips the tag update, but direct messages are still synced.
        if (syncOutput != null) {
            updateUserTag(syncOutput);
        }
    }

    /**
     * Start login if relevant
     *
     * @param activity the activity
     * @param callback the result callback
     */
    private void beginLogin(Activity activity, final ResultCallback callback) {
        //go to sync first
        if (isSyncPending(activity)) {
            syncAttendee(result -> {
                handleLoginResult(activity, callback, result);

            });

        } else {
            // Without a pending profile the chooser runs, and a success is reported with
            // forcedChoice true.
            requestAttendeeLogin(activity, result -> {
                handleLoginResultForced(activity, callback, result);

            });

        }
    }

    /**
     * Clear all instances
     *
     */
    public static void clearInstances() {
        instances.clear();
    }

    /**
     * Request a user login
     *
     * @param activity the activity
     * @param callback the result callback
     */
    private void requestAttendeeLogin(Activity activity, BooleanCallback callback) {
        showAttendeeChooser(activity, callback);
    }

    /**
     * Notify the calling state on the result
     *
     * @param result        the result
     * @param callback      the callback
     * @param forcedChoice  a forced choice
     */
    private void notifyLoginResult(Activity activity, Boolean result, ResultCallback callback, boolean forcedChoice) {
        // Success runs the signed-in refresh before the callback, so the callback sees sync
        // already started.
        if (result != null) {
            if (result) {
                //if success, do the callback
                onAttendeeSignedIn(activity);
                if (callback != null) {
                    callback.onSuccess(forcedChoice);
                }
            } else {
                //failed, just do callback
                if (callback != null) {
                    callback.onCancel();
                }
            }
        } else {
            if (callback != null) {
                callback.onNone();
            }
        }
    }

    /**
     * @param ctx the context to retrieve resource options from
     * @return true if login is activated
     */
    public static boolean isFeatureEnabled(Context ctx) {
        Resources res = ctx.getResources();
        // This reads the LOGIN_REQUIRED boolean resource of the given context.
        return res.getBoolean(PreferenceKeys.LOGIN_REQUIRED);
    }

    /**
     * @return the correct api type for Product
     */
    public synchronized static AttendeeApi getInstance() {
        // There is one instance per model title, and an empty title is its own key. The method is
        // synchronized so that two threads asking for the same title share one instance.
        // clearInstances() empties the map, so the next call builds a fresh service.
        String k = ModelCache.getModelTitleOrEmpty();
        AttendeeApi inst = instances.get(k);
        if (inst == null) {
            inst = ProductManager.getInstance().createDefaultService();
            instances.put(k, inst);
        }

        return inst;
    }

    private long lastSyncTime = 0;
    private com.selbero.azimov.model.Attendee cachedAttendee = null;
    private boolean forceLogout = false;

    /**
     * This key is fixed when the instance is built. It matches the map key in getInstance(), so
     * every SyncPrefs lookup below reads the account of that model title, even if the current
     * title changes later.
     */
    protected String accountKey = ModelCache.getModelTitleOrEmpty();

    protected AttendeeApi() {
    }

    /**
     * @return true if a sync is due based on the time since the last sync
     */
    private boolean isSyncDue() {
        boolean doSync;
        if (!NetworkUtils.isNetworkAvailable()) {
            doSync = false;
        } else {
            long curTime = System.currentTimeMillis();
            long syncDelay = SettingsKt.getSyncDelay() * 1000L;

            // Checking also claims the slot, because a due result moves lastSyncTime forward. With
            // a sync delay of 300 seconds (300000 ms), a second call within five minutes returns
            // false. While offline, lastSyncTime stays unchanged, so the first call once the
            // network returns is due.
            if (curTime - lastSyncTime > syncDelay) {
                doSync = true;
                lastSyncTime = curTime;
            } else {
                //sync not due
                doSync = false;
            }
        }

        return doSync;
    }
    
    private interface CategoriesCallback {
        void onCategories(List<AttendeeCategory> categories);
    }

    private interface CategoryCallback {
        void onCategorySelected(AttendeeCategory category);
    }

    /**
     * Show the select category dialog
     *
     * @param activity   the activity
     * @param categories the categories
     * @param callback   the category callback
     */
    private void showCategoryPicker(final Activity activity,
                                    final List<AttendeeCategory> categories,
                                    final CategoryCallback callback) {

        // The dialog is built on the UI thread because fetchCategories may call back from another
        // thread.
        UiUtils.runOnUiThread(() -> {
            View categorySel = View.inflate(activity, ResourceIds3.LAYOUT_CATEGORY_PICKER, null);
            //initialize the elements
            String catSel = SemanticStrings.attendeeCategorySelectionMessage();
            ((TextView) categorySel.findViewById(ResourceIds2.CATEGORY_MESSAGE)).setText(catSel);

            //set the adapter
            Spinner catSpinner = categorySel.findViewById(ResourceIds2.CATEGORY_SPINNER);
            catSpinner.setAdapter(new ArrayAdapter<AttendeeCategory>(activity, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, categories));

            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setView(categorySel);
            dialog.setTitle(StringIds2.STRING_CATEGORY_TITLE);
            // The dialog cannot be cancelled, so the callback runs only after OK. With an empty
            // list the spinner has no selection and the callback receives null, which
            // updateProfile treats as no category.
            dialog.setCancelable(false);
            dialog.create();
            dialog.setPositiveButton(StringIds2.STRING_OK, (dialog1, which) -> {
                dialog1.dismiss();
                AttendeeCategory attendeeCat = (AttendeeCategory) catSpinner.getSelectedItem();
                callback.onCategorySelected(attendeeCat);

            });
            dialog.show();
        });
    }

    /**
     * @return true if the attendee is logged in and the attendee database is available
     */
    public boolean isFullyLoggedIn() {
        // Both a stored token and an open attendee database are needed.
        return hasAttendee() && hasSyncToken();
    }

    /**
     * Check the sync, refresh if necessary
     *
     * @param activity the activity
     */
    public void refreshIfDue(Activity activity) {
        if (isSyncDue()) {
            onAttendeeSignedIn(activity);
        }
    }

    /**
     * Validate the data object is for the current attendee
     *
     * @param dataObject the data object
     * @return true if the object is for the correct attendee
     */
    public boolean isCurrentAttendee(DataObject dataObject) {
        // The serial is compared with the user id stored for this account key.
        return dataObject != null &&
                dataObject.isType("attendee") &&
                dataObject.getSerial() == SyncPrefs.getUserId(accountKey);
    }

    /**
     * Update a single field within the profile
     *
     * @param fieldsValues map of field values
     * @param category     the category
     * @param callback     the callback with the result
     */
    public void updateProfile(Map<String, String> fieldsValues, AttendeeCategory category, BooleanCallback callback) {
        //send json to server
        JSONObject json = new JSONObject();
        try {

            JSONObject uds = new JSONObject();
            // Example: {"profile_visible":"0"} gives {"data":{"profile_visible":"0"}}. A category
            // adds "categories" with its ids. An empty map still sends {"data":{}}.
            for (Map.Entry<String, String> keyValueSet : fieldsValues.entrySet()) {
                uds.put(keyValueSet.getKey(), keyValueSet.getValue());
            }

            json.put("data", uds);
            if (category != null) {
                json.put("categories", category.getCategoryIds());
            }

        } catch (JSONException e) {
            // On a JSON error the partly filled object is still sent below.
            LogUtil.logVerboseWithError("AttendeeApi", "updateAttendeeProfile", e);
        }

        pushProfileUpdates(json, callback);
    }

    /**
     * @return true if the attendee database is available
     */
    @Deprecated
    public boolean hasSyncToken() {
        return ProductManager.getInstance().getComponent(AppComponentImpl.class).createAttendeeStore().getCurrentDatabase() != null;
    }

    /**
     * Pass the user id of the app to the push tag service
     *
     * @param attendee true if the user is an attendee
     */
    protected void updateUserTag(boolean attendee) {
        // false does nothing. The user id is read under the app key from AppInfoProvider, not
        // under accountKey.
        if (attendee) {
            AppInfoProvider appInfoProvider = ProductManager.getInstance().getComponent(AppInfoProvider.class);
            long userId = SyncPrefs.getUserId(appInfoProvider.createAppInfo().getAppKey());
            PushTagService pushTagService = ProductManager.getInstance().getComponent(AppComponent.class).getPushTagService();
            if(pushTagService!=null) {
                pushTagService.removeTagGroup(Long.toString(userId));
            }

        }

    }

    /**
     * @return true if we have an attendee set
     */
    public boolean hasAttendee() {
        return SyncPrefs.hasToken(accountKey);
    }

    /**
     * @return true if signed in but the attendee database is missing
     */
    public boolean requiresResync() {
        return !hasSyncToken();
    }

    /**
     * @return true if the signed-in user is a known attendee
     */
    public boolean isVerified() {
        return getAttendee() != null;
    }

    protected void onLogout() {
    }

    /**
     * Validate the fields
     *
     * @param uirFields the fields
     */
    public void onFieldsValidated(Collection<AccountField> uirFields, BooleanCallback callBack) {

    }

    /**
     * Request with a callback
     *
     * @param url      the url to send
     * @param callback the callback
     */
    public void requestWithCallback(String url, BooleanCallback callback) {
        PhotoUploader uploader = new PhotoUploader();
        uploader.setPath(url);
        uploader.upload(callback);
    }

    /**
     * Show a login prompt
     *
     * @param activity the activity
     * @param callback the callback
     */
    public abstract void promptLogin(FragmentActivity activity, BooleanCallback callback);

    /**
     * @return true if registration is required in order to activate
     */
    public boolean isRegistrationRequired() {
        return false;
    }

    /**
     * Do a user login
     *
     * @param activity     the calling activity
     * @param callback     the callback
     */
    public void login(FragmentActivity activity, ResultCallback callback) {
        loginWithOptions(activity, callback, true);
    }

    /**
     * Do a user login
     *
     * @param activity     the calling activity
     * @param callback     the callback
     * @param forcePrompt  a force prompt
     */
    public void loginWithOptions(FragmentActivity activity, ResultCallback callback, boolean forcePrompt) {
        // forcePrompt becomes loginFetchNeeded in continueLogin. When a token already exists, no
        // prompt appears and the flow goes on as a successful login.
        final BooleanCallback finalCallback = finalResult -> continueLogin(forcePrompt, activity, callback, finalResult);

        //prompt for a login if there is no attendee yet
        if (!hasAttendee()) {
            promptLogin(activity, finalCallback);
        } else {
            finalCallback.onResult(true);
        }
    }

    /**
     * Log out the current attendee and clear the user data
     */
    public void logout() {
        Context ctx = Controller.getAppContext();

        // The sync clock is reset so the next refreshIfDue after signing in again syncs at once.
        lastSyncTime = 0;
        cachedAttendee = null;

        //logged in
        if (UiUtils.isNotEmpty(SyncPrefs.getTokenFor(accountKey))) {
            //perform logout to server
            ApiRequest logout = EbApiRequest.create(ApiEndpoint.logout);
            logout.asGet();
            logout.submit();
        }

        NetworkUtils.reset();
        // The permissions are read before clearUserData so they can be compared with the list
        // afterwards. The access restriction update then runs on the disk executor, off the
        // calling thread.
        List<String> oldPermissions = SyncPrefs.getPermissions();

        onLogout();
        SyncPrefs.clearUserData(ctx);
        if (SyncPrefs.getPermissions() != oldPermissions) {
            AppExecutors.getDisk().execute(() -> new AccessRestrictionUpdater().update(true));
        }

        final SessionComponent session = ProductManager.getInstance().getComponent(SessionComponent.class);

        session.getAnalytics().track(new com.selbero.azimov.services.LogoutEvent(), SettingsInitializer.INSTANCE);
        session.getSessionStore().setUser(null);

        final UserManager userManager = ProductManager.getInstance().getComponent(UserManager.class);
        userManager.clearState();

        final AppInfoProvider appInfoProvider = ProductManager.getInstance().getComponent(AppInfoProvider.class);

        appInfoProvider.setAttendeeGroupCode("");

        DatabaseHolder.getInstance().close();

        PendingTracker.getInstance().reset();

        FriendsDatabase.getInstance().dropAllTables();

        PushTagService pushTagService = ProductManager.getInstance().getComponent(AppComponent.class).getPushTagService();
        if (pushTagService != null) {
            pushTagService.setTagGroup("role", null);
            pushTagService.setTagGroup("ua_tag", null);

            pushTagService.removeTagGroup(null);
        }


        clearDatabase();
        LogoutEvent logoutEvent = new LogoutEvent();

        if (SettingsKt.isResourceFlagEnabled()) {
            final EventDTO current = appInfoProvider.createAppInfo().getCurrentEvent();

            // forceLogout suppresses clearing the session or the attendee even when login is
            // required.
            if (!forceLogout && ((ctx.getResources().getBoolean(PreferenceKeys.LOGIN_REQUIRED)) || ((current != null && current.isLoginRequired())))) {
                //login required, clear the session
                logoutEvent.clearSession = true;
            }
        } else {
            Database db = DatabaseProvider.get();
            boolean clearData = ctx.getResources().getBoolean(PreferenceKeys.LOGIN_REQUIRED);
            if (db != null) {
                // A mandatory login intro is marked as shown and forces the attendee to be
                // cleared, whatever the resource flag says.
                if (IntroItem.hasMandatoryLoginIntro()) {
                    IntroItem.markLoginIntroShown();
                    clearData = true;
                }
            }

            if (!forceLogout && clearData) {
                //login required, clear the attendee
                logoutEvent.clearAttendee = true;
            }
        }
        // The flag is reset so a forced logout affects only this one call.
        forceLogout = false;

        // clear all the cached images
        ImageUtil.clearCache();

        Callbacks.getInstance().reset();

        final PreferenceProvider preferenceProvider = ProductManager.getInstance().getComponent(PreferenceProvider.class);

        preferenceProvider.setAccountKey(accountKey);

        // The logout event is posted on the UI thread after all local state above has been
        // cleared.
        UiUtils.runOnUiThread(() -> MainThreadBus.post(logoutEvent));

    }

    public void logoutForced(Boolean aBoolean) {
        if (aBoolean != null) {
            // A null argument keeps the forceLogout value already set.
            forceLogout = aBoolean;
        }
        logout();
    }

    /**
     * Clear the old database
     */
    @SuppressLint("CheckResult")
    @Deprecated
    protected void clearDatabase() {
        final AppComponentImpl appComponent = ProductManager.getInstance().getComponent(AppComponentImpl.class);

        // The clear runs without blocking the caller. A failure is only logged, and logout goes on
        // regardless.
        ObservableExtensionsKt.observable(appComponent.createAttendeeStore().clear()).first(Boolean.FALSE).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe((ok, error) -> {
            if (!Boolean.TRUE.equals(ok) || error != null) {
                LogUtil.logVerbose("AttendeeApi", "Failed to clear database: " + error);
            }
        });
    }

    /**
     * Fetch all the categories for a user
     *
     * @param callback the callback for the categories
     */
    public void fetchCategories(final CategoriesCallback callback) {
        ApiRequest request = EbApiRequest.create(ApiEndpoint.profile_get_categories);
        request.setArrayCallback((ok, or, jsonArray) -> {
            try {
                // A null array or any parse error reports null. An empty list means the request
                // worked but no category is active.
                if (jsonArray != null) {
                    List<AttendeeCategory> categories = new ArrayList<>(jsonArray.length());

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject categoryObject = jsonArray.getJSONObject(i);
                        String active = categoryObject.getString("active");
                        // Only entries whose "active" value reads as the string "1" are kept.
                        // Others are skipped without error.
                        if (active.equals("1")) {
                            int catId = categoryObject.getInt("id");
                            String catName = categoryObject.getString("category");
                            AttendeeCategory attendeeCategory = new AttendeeCategory(catId);
                            attendeeCategory.setName(catName);
                            categories.add(attendeeCategory);

                        }
                    }
                    callback.onCategories(categories);
                } else {
                    callback.onCategories(null);
                }
            } catch (Exception e) {
                LogUtil.logDebugWithError("AttendeeApi", "Error retrieving attendee categories", e);
                callback.onCategories(null);
            }
        });
        request.submit();
    }

    /**
     * Notify the callback on the result
     *
     * @param success  the success
     * @param callback the callback
     */
    protected void notifyResult(boolean success, BooleanCallback callback) {
        if (callback != null) {
            callback.onResult(success);
        }
    }

    /**
     * Get the attendee instance
     *
     * @return the attendee
     */
    public com.selbero.azimov.model.Attendee getAttendee() {
        // The attendee is cached only when it has a serial. Otherwise null is returned and the
        // lookup is tried again on the next call.
        if (cachedAttendee == null) {
            long attendeeSerial = getInstance().getAttendeeId();
            com.selbero.azimov.model.Attendee attendee = new com.selbero.azimov.model.Attendee(attendeeSerial);
            cachedAttendee = attendee.hasSerial() ? attendee : null;
        }

        return cachedAttendee;
    }

    /**
     * Show the attendee profile
     *
     * @param callback the callback with the result
     */
    public void showProfile(final BooleanCallback callback) {
        Map<String, String> updated = new HashMap<>(3);
        updated.put("profile_visible", "1");

        updateProfile(updated, null, result -> {
            SyncPrefs.setAttendeeListOptOut(false);
            callback.onResult(result);
        });
    }

    /**
     * @return get the current attendee ID
     */
    public long getAttendeeId() {
        return SyncPrefs.getUserId(accountKey);
    }

    /**
     * Hide the attendee profile
     *
     * @param callback the callback with the result
     */
    public void hideProfile(final BooleanCallback callback) {
        Map<String, String> updated = new HashMap<>(3);
        updated.put("profile_visible", "0");

        updateProfile(updated, null, result -> onProfileHidden(callback, result));
    }

    /**
     * Get the account key for this attendee
     *
     * @return the current account key
     */
    public String getAccountKey() {
        //use the serial if available
        String serial = SyncPrefs.getOriginalSerial(accountKey);
        // The stored original serial wins. Without it the attendee's serial is used, and null
        // comes back when there is neither.
        if (serial == null) {
            DataObject attendee = getAttendee();
            return attendee != null ? attendee.getOriginalSerial() : null;
        }

        return serial;
    }
    
    /**
     * Save an attendee token
     *
     * @param token the token
     */
    public void saveSyncTokens(String token, String refreshToken, BooleanCallback callback) {
        AppPreferences preferences = SyncPrefs.getUserPrefs();
        preferences.putString("Sync_token", token);
        // Expiry is set to 0 until the refresh request returns.
        preferences.putLong("Sync_token_expires", 0L);
        preferences.putString("Sync_refresh_token", refreshToken);

        SyncRefreshTokenRequest.start((ok, code) -> onSyncTokenResult(callback, ok, code));
    }
    

    /**
     * Notify the sync result
     *
     * @param success  the success
     * @param code     the result code
     * @param callback the success callback
     */
    protected void onSyncResult(boolean success, int code, BooleanCallback callback) {
        callback.onResult(success);
    }

    /**
     * @return true if email is allowed for a user to send 
     */
    public boolean isEmailAllowedForUser() {
        return false;
    }
    
    /**
     * Create a callback that updates the attendee profile with the given values
     *
     * @param activity the activity
     * @param callback the callback to get the attendee values
     * @return the params callback
     */
    public ParamsCallback createAttendeeUpdater(final Activity activity, final BooleanCallback callback) {
        final Context context = activity.getApplicationContext();
        // The activity is held weakly so the category request does not keep it alive. The
        // application context is kept for clearAttendee.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        return new ParamsCallback() {

            @Override
            public void onValuesReady(Map<String, String> values) {
                // Only a true result marks the profile through clearAttendee. false and null are
                // passed through unchanged.
                BooleanCallback finalCallback = result -> handleClearResult(context, callback, result);
                if (SettingsKt.isAttendeeCategoryMandatory()) {
                    fetchCategories(categories -> showCategories(activityRef, callback, values, finalCallback, categories));
                } else {
                    //skip categories and update list
                    updateWithCategory(values, finalCallback, null);
                }
            }

            private void showCategories(final WeakReference<Activity> activityRef,
                                        final BooleanCallback callback,
                                        final Map<String, String> fieldValuesMap,
                                        final BooleanCallback callbackFinistenerActivity,
                                        final List<AttendeeCategory> categories) {
                final Activity finalActivity = activityRef.get();
                // If the categories failed to load or the activity is gone, the caller's own
                // callback gets false. No update is sent, and clearAttendee does not run.
                if ((categories != null) && (finalActivity != null)) {
                    //show category dialog   
                    showCategoryPicker(finalActivity, categories, category -> updateWithCategory(fieldValuesMap, callbackFinistenerActivity, category));
                } else {
                    callback.onResult(false);
                }
            }

            private void updateWithCategory(final Map<String, String> fieldValuesMap,
                                            final BooleanCallback callbackFinsistenerActivity,
                                            final AttendeeCategory selCategory) {
                updateProfile(fieldValuesMap, selCategory, callbackFinsistenerActivity);
            }

            private void handleClearResult(Context context, BooleanCallback callback, Boolean result) {
                if ((result != null) && result) {
                    clearAttendee(context);
                    callback.onResult(true);
                } else {
                    callback.onResult(result);
                }
            }

        };
    }

    /**
     * @return true if the profile is currently hidden
     */
    public boolean isProfileHidden() {
        return SyncPrefs.isAttendeeListOptOut();
    }

    /**
     * Clear pictures for this attendee
     *
     * @param callback the callback
     */
    public void clearPictures(BooleanCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("picture_url", "");
        map.put("picture_big_url", "");

        updateProfile(map, null, callback);

    }
    
    /**
     * Push an update to a specific attendee field
     *
     * @param uds      the user details
     * @param callback the callback with the result
     */
    public void pushProfileUpdates(JSONObject uds, BooleanCallback callback) {
        JSONObject updates = uds;

        //now request update to server
        Map<String, Object> parameters = new HashMap<>(4);
        // The updates go as one JSON string parameter. auth_token is added only when an external
        // token is present and non-empty.
        parameters.put("updates", updates.toString());
        String externalToken = ProductManager.getInstance().getExternalToken();
        if (UiUtils.isNotEmpty(externalToken)) {
            parameters.put("auth_token", externalToken);
        }

        ApiRequest request = EbApiRequest.create(ApiEndpoint.profile_update);
        request.setParameters(parameters);
        request.setObjectCallback((ok, or, result) -> onProfileUpdateResult(callback, uds, ok, or, result));

        request.submit();
    }
    

    /**
     * Check if the attendee list applies to the user
     *
     * @return true if the attendee list is restricted and the user did not opt out
     */
    public boolean isAttendeeListEnabled() {
        // The list applies only while the restriction holds and the user has not opted out through
        // hideProfile.
        return (RestrictionChecker.getInstance().isRestrictedFor(RestrictionChecker.RestrictionKey.attendee_list) && !SyncPrefs.isAttendeeListOptOut());
    }
    
    /**
     * Mark the attendee profile for the account
     *
     * @param context the context
     */
    public void clearAttendee(Context context) {
        // The mark makes isSyncPending true, so later logins take the sync path in beginLogin.
        SyncPrefs.markProfileExists(accountKey);

    }
    
    /**
     * @param activity the context
     * @return true if the sync is pending
     */
    public boolean isSyncPending(Context activity) {
        // The context argument is not read. Only the profile mark for this account key counts.
        return SyncPrefs.hasProfile(accountKey);
    }
    
    /**
     * Show an attendee chooser for a given profile
     *
     * @param activity the activity
     * @param callback the callback
     */
    protected void showAttendeeChooser(Activity activity, BooleanCallback callback) {
        //request the values
        Map<String, String> map = Collections.emptyMap();
        // With no values, only the category, when one is mandatory, is sent. Otherwise the update
        // carries empty data.
        createAttendeeUpdater(activity, callback).onValuesReady(map);
    }

    /**
     * Before login operation, this allows extra steps to be executed before standard login proceeds
     *
     * @param callback the callback with the result
     */
    public void onBeforeLogin(final Activity activity, final BooleanCallback callback) {
        //do nothing, callback will have no result
    }

    /**
     * Submit fields to server for later mapping
     *
     * @param callback the callback with the result
     */
    public void onFieldsSubmitted(final Activity activity, final SocialNetwork socialNetwork, final BooleanCallback callback) {
        //do nothing, callback will have no result
    }

    /**
     * Request fields to server for later mapping
     *
     * @param callback the callback with the result
     */
    public void onFieldsRequested(final Activity activity, final SocialNetwork socialNetwork, final BooleanCallback callback) {
        //do nothing, callback will have no result
    }

    /**
     * When a profile is hidden this is called
     *
     * @param callback the callback to pass to
     * @param result   the return value
     */
    private void onProfileHidden(final BooleanCallback callback, Boolean result) {
        // A hidden profile drops the cached attendee and sets the opt-out. It also clears the
        // attendee store, which turns isAttendeeListEnabled false.
        if (result != null && result) {
            cachedAttendee = null;
            SyncPrefs.setAttendeeListOptOut(true);

            clearDatabase();

            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * Start a full attendee sync
     *
     * @param callback the callback for the result
     */
    @SuppressLint("CheckResult")
    public void syncAttendee(final BooleanCallback callback) {
        final AppComponentImpl appComponent = ProductManager.getInstance().getComponent(AppComponentImpl.class);

        // Empty optionals are dropped. Each remaining state is checked on its own, and the checks
        // do not exclude each other. A skipped state reports null, a completed one true and one
        // with an error false. A state that matches none of these is only logged. A failed stream
        // reports false.
        ObservableExtensionsKt.observableOfOptional(appComponent.createAttendeeRepository().syncDatabase()).filter(Optional::isPresent).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(state -> {

            DatabaseUpdateUseCase.State updateState = state.get();
            LogUtil.logInfo("AttendeeApi", "sync: " + updateState);

            if (updateState.isSkipped()) {
                callback.onResult(null);
            }

            if (updateState.isCompleted()) {
                callback.onResult(true);
            }

            if (updateState.getError() != null) {
                callback.onResult(false);
            }
        }, e -> callback.onResult(false));
    }


    /**
     * When the user signs in, resync the notes, favorites and games
     *
     * @param activity the activity
     */
    protected void onAttendeeSignedIn(Activity activity) {
        //only when signed in do you resync data
        if (hasAttendee()) {
            //sync favorites when signed in
            FavoriteSyncApi.getInstance().sync(null);

            //sync notes for new user
            ProductManager.getInstance().getComponent(NoteSyncApi.class).startSync();

            // pending feedback is synced on every sign-in
            ProductManager.getInstance().getDefaultTracker().syncFeedback(null);

            final FeatureGate legacyHelper = ProductManager.getInstance().createLegacyHelper();

            if (legacyHelper.isEnabled()) {
                legacyHelper.register((onSuccess, tokenData) -> {
                    // no-op
                });
            }

            final SyncRequestHandler syncRequestHandler = ProductManager.getInstance().getComponent(SyncRequestHandler.class);
            syncRequestHandler.syncNotes();

            GameApi.getInstance().refreshAll();


            // When this sync reports, direct messages are synced, and the user tag is updated
            // unless the result is null.
            syncAttendee(syncOutput -> onSyncFinished(syncOutput));

            MessageSyncManager.getInstance().refreshAll();

            MainThreadBus.post(new AttendeeSyncedEvent());
        }

    }


    /**
     * Notify the result of the token sync
     *
     * @param callback the callback
     * @param ok       true for success
     * @param i        the error code
     */
    private void onSyncTokenResult(final BooleanCallback callback, final boolean ok, final int i) {
        // A failed token exchange clears the token, its expiry and the refresh token together.
        if (!ok) {
            // fail this sync, clear the token
            AppPreferences sharedPreferences = SyncPrefs.getUserPrefs();
            sharedPreferences.putString("Sync_token", null);
            sharedPreferences.putLong("Sync_token_expires", 0L);
            sharedPreferences.putString("Sync_refresh_token", null);
        }
        onSyncResult(ok, i, callback);
    }

    /**
     * Handle chances to an attendee profile
     *
     * @param callback the callback
     * @param updates  the updates
     * @param ok       true if the result is success
     * @param output   the output
     * @param result   the result itself
     */
    private void onProfileUpdateResult(BooleanCallback callback, JSONObject updates, boolean ok, ApiRequest output, JSONObject result) {
        if (!ok) {
            notifyResult(false, callback);
        } else {
            //if the request token matches the current user, merge the updates into the user
            syncUserToken(output, updates);

            // The caller hears of success before the attendee sync starts. The profile changed
            // event follows on the UI thread once the sync calls back, whatever it reports.
            notifyResult(true, callback);

            syncAttendee(synced -> {
                // The event is posted on the UI thread because the sync callback may run
                // elsewhere.
                UiUtils.runOnUiThread(() -> MainThreadBus.post(new ProfileChangedEvent()));
            });
        }
    }

}
