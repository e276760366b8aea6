/*
 * Keeps the logged-in user's state (serial, profile, linked roles and credentials) in memory and
 * mirrors each change into preferences, the attendee database and a role store that is synced to
 * the server. The synchronized mutators copy the current state through StateBuilder, swap in a new
 * UserState, and then write the matching stores. onReady loads the state from preferences on the
 * executor and registers on the main-thread bus. Bus events then either reset the role store on
 * logout or reload the profile from the database on a profile change. A profile that cannot be
 * written because no SQLite database is open is kept in pendingProfile, and a later reload writes
 * it if it still matches the state's profile.
 */
package com.pritelor.core.user;

import android.content.ContentValues;

import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.ParseUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.AppPreferences;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.GlobalPreferences;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.userdata.DatabaseHolder;
import com.selbero.azimov.schedule.LinkedRolesSyncedEvent;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.services.AppExecutors;

import app.component.Payload;
import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;
import app.component2.AppComponentImpl;
import app.database.data.DatabaseHandle;
import app.database.domain.DatabaseStore;
import app.notifications.AppComponent;
import app.push.favtags.PushTagService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * User state manager. See methods for explanation about persisting state data.
 */
public class UserManager implements Payload {

  private static final String TAG = "UserManager";
  /**
   * Holds the subscriptions of role syncs started by syncToServer, so that clearState can cancel
   * all of them at once.
   */
  private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

  /**
   * Injectable dependencies.
   */
  static class Dependencies {

    /**
     * The {@link UserRoleStore} to save / retrieve linked accounts
     */
    UserRoleStore createRepository() {
      // The role table is registered with the shared holder before the database is fetched, and
      // the database is then wrapped in the default role store.
      DatabaseHolder holder = DatabaseHolder.getInstance();
      holder.registerTable(new RoleTable());

      SQLiteDatabase db = holder.getDatabase();
      return new DefaultRoleStore(db);
    }

    /**
     * Returns the id of the active app info, or an empty string when there is none
     */
    String getActiveUserKey() {
      AppInfoProvider appInfoProvider = ProductManager.getInstance().getComponent(AppInfoProvider.class);
      String appId = appInfoProvider.createAppInfo().getAppId();
      // Returning an empty string instead of null means getPrefsFor never receives a null key.
      return appId == null ? "" : appId;
    }

    AppPreferences getPrefsFor(String key) {
      return SyncPrefs.getPrefs(key);
    }

    AppPreferences getDefaultPrefs() {
      return SyncPrefs.getExternalPrefs();
    }

    AppPreferences getProfilePrefs() {
      // Returns the same external preferences as getDefaultPrefs, so profile keys and
      // external-account keys are stored side by side.
      return SyncPrefs.getExternalPrefs();
    }

    PushTagService getAttendeeStore() {
      return ProductManager.getInstance()
                           .getComponent(AppComponent.class)
                           .getPushTagService();
    }

    AppPreferences getSocialPrefs() {
      return GlobalPreferences.getInstance();
    }
  }

  /**
   * The injectable dependencies
   */
  private final Dependencies dependencies;

  /**
   * Runs the state load and the profile reloads off the caller's thread; the public constructor
   * supplies the disk executor.
   */
  private final ExecutorService executor;

  /**
   * Resolved on every profile save, so the database that is current at write time is the one used.
   */
  private final javax.inject.Provider<DatabaseStore> databaseProvider;

  /**
   * The in-memory representation of the user state. State changes are made while holding this manager's lock.
   *
   * Each state change is paired with a "save" action (prefs, database or server) so that the stored data
   * follows the in-memory state.
   */
  private UserState currentState;

  /**
   * The retrieve or save user roles
   */
  private UserRoleStore repository;

  /**
   * The synchronized (or thread-safe) state mutator
   * @param state the state to set
   */
  private synchronized void setCurrentState(UserState state) {
    this.currentState = state;
  }

  /**
   * A synchronized (or thread-safe) state accessor
   * @return the current state
   */
  private synchronized UserState getCurrentState() {
    return this.currentState;
  }

  /**
   * Takes every collaborator explicitly; the public constructor supplies the defaults.
   */
  UserManager(Dependencies deps, ExecutorService executor, javax.inject.Provider<DatabaseStore> databaseProvider) {
    this.dependencies = deps;
    this.executor = executor;
    this.databaseProvider = databaseProvider;
  }

  /**
   * Creates the user manager class
   */
  public UserManager() {
    // The database provider asks the product manager for a new attendee store on each call.
    this(new Dependencies(), AppExecutors.getDisk().getExecutor(), () ->
            ProductManager.getInstance()
                    .getComponent(AppComponentImpl.class)
                    .createAttendeeStore()
    );
  }

  /**
   * Retrieves the current state. This state should not be modified in any way, or used to perform a state-change
   * @return the current state object
   */
  public UserState getState() {
    return getCurrentState();
  }

  public UserState getStateForSerial(long serial) {
    UserState state = this.getCurrentState();
    // Returns null when no state is loaded or when the loaded state belongs to a different serial.
    return null != state && state.getSerial() == serial ? state : null;
  }

  /**
   * Copies the non-null fields of {@code update} onto {@code profile} and returns it
   */
  public ProfileData mergeProfile(ProfileData profile, ProfileData update) {
    // Equal objects return at once without any setter calls. Otherwise profile itself is changed
    // in place and returned, not a copy.
    if (profile.equals(update)) {
      return profile;
    }

    String firstName = update.getFirstName();
    String lastName = update.getLastName();
    String displayName = update.getDisplayName();
    String pictureUrl = update.getPictureUrl();
    String pictureBigUrl = update.getPictureBigUrl();
    String email = update.getEmail();
    Map<String, String> extras = update.getExtras();
    Boolean active = update.getActive();
    String displayType = update.getDisplayType();

    // A null field in update means "leave unchanged", while empty strings are still copied; for
    // example, an update with only an email set changes just the email.
    if (null != firstName) {
      profile.setFirstName(firstName);
    }
    if (null != lastName) {
      profile.setLastName(lastName);
    }
    if (null != displayName) {
      profile.setDisplayName(displayName);
    }
    if (null != pictureUrl) {
      profile.setPictureUrl(pictureUrl);
    }
    if (null != pictureBigUrl) {
      profile.setPictureBigUrl(pictureBigUrl);
    }
    if (null != email) {
      profile.setEmail(email);
    }
    if (null != extras) {
      profile.setExtras(extras);
    }
    if (null != active) {
      profile.setActive(active);
    }
    if (null != displayType) {
      profile.setDisplayType(displayType);
    }
    return profile;
  }

  /**
   * Designed to be called when the user manager is now in a state where the user is no longer logged-in.
   * Will set the in-memory state to {@code null}
   */
  public synchronized void clearState() {
    this.currentState = null;
    // Also drops any profile still waiting for a database write.
    this.pendingProfile = null;
    // Disposes the in-flight role syncs, so their completion events are not posted for the cleared
    // user.
    this.disposables.clear();
  }

  /**
   * Removes a credential from the current state. Does not return the new state. Will save the updated credential list to persisted storage
   *
   * @param serial the activeAttendee serial
   * @param activeUserKey the active user key
   * @param credential the credential to remove
   */
  public synchronized void removeCredential(long serial, String activeUserKey, Credential credential) {
    // With no current state the builder starts empty, so the new state has a null profile and no
    // roles.
    StateBuilder mut = new StateBuilder().copyFrom(currentState);
    Set<Credential> credentials = mut.credentials;
    credentials.remove(credential);
    // The given serial replaces whatever serial the old state had.
    setCurrentState(new UserState(serial, mut.profile, mut.linkedAccounts, credentials));

    clearCredentialPrefs(activeUserKey, credential);
  }

  private void clearCredentialPrefs(String activeUserKey, Credential credential) {
    // Each credential kind has its own preference keys. Keys are removed only when the stored id
    // matches this credential, so removing an older credential leaves another account's stored
    // values alone.
    if (credential instanceof SyncCredential) {
      AppPreferences prefs = dependencies.getPrefsFor(activeUserKey);
      // The stored id is a long, so it is turned into a string to compare with the credential's
      // string id; a missing id reads as "-1".
      String storedSyncId = String.valueOf(prefs.getLong("Sync_user_id", -1L));
      if (storedSyncId.equals(credential.getUserId())) {
        prefs.remove("Sync_user_id");
        prefs.remove("Sync_token");
        prefs.remove("Sync_token_expires");
        prefs.remove("Sync_refresh_token");
      }
    } else if (credential instanceof UserAccount) {
      AppPreferences prefs = dependencies.getDefaultPrefs();
      String extId = prefs.getString("external_user_id", "");
      if (credential.getUserId().equals(extId)) {
        prefs.remove("external_provider_id");
        prefs.remove("external_token");
        prefs.remove("external_token_expires");
        prefs.remove("external_refresh_token");
        prefs.remove("external_user_id");
      }
    } else if (credential instanceof SocialAccount) {
      AppPreferences prefs = dependencies.getSocialPrefs();
      String token = prefs.getString("Sync_social_network_id", "");
      // Social entries are keyed by provider and user id joined with ":::", the same form
      // saveCredential writes; for example, provider "p" and id "7" give "p:::7".
      if ((credential.getProvider() + ":::" + credential.getUserId()).equals(token)) {
        prefs.remove("Sync_social_network_id");
        prefs.remove("Sync_social_network_provider_id");
        prefs.remove("Sync_social_network_user_id");
        prefs.remove("Sync_social_network_network_token");
        prefs.remove("Sync_social_network_refresh_token");
        prefs.remove("Sync_social_network_token_expires");
      }
    }
  }

  /**
   * Given a serial and a profile, the current state is mutated (and stored) with the provided profile. If a pending
   * profile exists it will be ignored and overwritten with the provided profile
   *
   * @param serial the profile's serial ID
   * @param profile the profile to set
   */
  public synchronized void updateProfile(long serial, ProfileData profile) {
    if (null == profile) {
      // A null profile leaves both the state and the stores untouched.
      return;
    }
    StateBuilder mut = new StateBuilder().copyFrom(currentState);
    // Only the profile is replaced; linked roles and credentials carry over from the current
    // state.
    setCurrentState(new UserState(serial, profile, mut.linkedAccounts, mut.credentials));

    // save profile to prefs
    saveProfilePrefs(profile);
    // save profile to db
    saveProfileToDb(serial, profile);
  }

  /**
   * Updates sync lists only. No other data changed
   *
   * @param serial the serial ID
   * @param activeUserKey the current event / app key
   * @param sync the new list
   */
  public synchronized void updateSyncLists(long serial, String activeUserKey, List<RoleNames> sync) {
    // The role sync is only subscribed here and runs on the io scheduler, so the in-memory state
    // is replaced before the server call finishes.
    syncToServer(serial, activeUserKey, sync);
    StateBuilder mut = new StateBuilder().copyFrom(currentState);
    setCurrentState(new UserState(serial, mut.profile, sync, mut.credentials));
  }

  /**
   * When start is called, the manager attempts to retrieve previously saved state (via prefs).
   * The "start" lifecycle event should be pretty early in the application startup
   */
  @Override
  public void onReady() {
    // The load is only queued when registration happens. A ProfileChangedEvent that arrives while
    // no state is set is ignored by reloadProfileFromDb.
    loadStateAsync();
    MainThreadBus.register(this);
  }

  /**
   * Replaces the current state completely by updating relevant fields or values
   * @param serial the user serial
   * @param activeUserKey the user key
   * @param profile the profile
   * @param sync the sync list
   * @param credentials the credentials
   */
  public synchronized void replaceState(long serial,
                                        String activeUserKey,
                                        ProfileData profile,
                                        List<RoleNames> sync,
                                        List<Credential> credentials) {
    // The list becomes a set, so credentials equal by class and provider collapse; HashSet keeps
    // the first of them.
    this.setCurrentState(new UserState(serial, profile, sync, new HashSet<>(credentials)));

    // save profile to prefs
    saveProfilePrefs(profile);
    // save profile to db
    saveProfileToDb(serial, profile);
    // The stores are written in a fixed order after the in-memory swap: profile prefs, profile
    // database row, role sync, then each credential's prefs.
    syncToServer(serial, activeUserKey, sync);
    for (Credential credential : credentials) {
      saveCredential(activeUserKey, credential);
    }
  }

  @Subscribe
  public void onAttendeeLogout(AttendeeApi.LogoutEvent event) {
    // Logout discards the unsaved profile and builds a new role store, which registers the role
    // table with the holder again.
    pendingProfile = null;
    repository = dependencies.createRepository();
  }

  @Subscribe
  public void onAttendeeProfileUpdated(AttendeeApi.ProfileChangedEvent event) {
    // The database read happens on the executor, not on the bus thread.
    scheduleProfileReload();
  }

  private void loadStateAsync() {
    this.executor.submit(() -> loadStateFromPrefs());
  }

  /**
   * A profile that saveProfileToDb could not write for lack of an SQLite database. It is volatile
   * because it is written inside and outside the lock and read on executor threads.
   */
  private volatile ProfileData pendingProfile;

  private void scheduleProfileReload() {
    this.executor.submit(() -> reloadProfileFromDb());
  }

  private void reloadProfileFromDb() {
    UserState state = getCurrentState();
    // There is nothing to reload without a state, or when the serial is -1, the value
    // loadStateFromPrefs treats as not logged in.
    if (null == state || -1 == state.getSerial()) {
      return;
    }

    ProfileData pending;
    // Taking and clearing the pending profile under the lock means only one reload tries to write
    // it.
    synchronized (this) {
      if (null != pendingProfile) {
        pending = pendingProfile;
        pendingProfile = null;
      } else {
        pending = null;
      }
    }
    // A pending profile that still matches the state is written now and the database read is
    // skipped. A successful write posts ProfileChangedEvent, which schedules another reload; that
    // reload finds nothing pending and reads the row back. A pending profile that no longer
    // matches is dropped.
    if (null != pending && pending.equals(state.getProfile())) {
      saveProfileToDb(state.getSerial(), pending);
      return;
    }

    ProfileData profile;
    Attendee attendee = new Attendee(state.getSerial());

    // When Attendee reports no serial for this user, the state is left as it is.
    if (attendee.hasSerial()) {
      String firstName = attendee.getFirstName();
      String lastName = attendee.getLastName();
      String displayName = attendee.name();
      String pictureUrl = attendee.getBaseDisplayName();
      String pictureBigUrl = attendee.getPictureBigUrl();
      // The email is used only when the has_email extension is "1" and is otherwise empty,
      // matching how saveProfileToDb writes has_email.
      String email = "1".equals(attendee.getDataExtensionValue("has_email")) ? attendee.getDataExtensionValue("email") : "";
      // The active column is read as an integer with a fallback of 0, and only 1 counts as active.
      boolean active = attendee.readInteger("active", 0) == 1;
      String displayType = attendee.getDetailsDisplayType();
      profile = new UserProfile(firstName, lastName, displayName, pictureUrl, pictureBigUrl, email, active, displayType);

      // save profile to prefs
      saveProfilePrefs(profile);

      // The builder copies currentState as it is now, not the snapshot taken at the start, so role
      // or credential changes made in the meantime are kept and only the profile is replaced.
      synchronized (this) {
        StateBuilder builder = new StateBuilder();
        builder.copyFrom(currentState);
        setCurrentState(new UserState(state.getSerial(), profile, builder.linkedAccounts, builder.credentials));
      }
    }
  }

  private void loadStateFromPrefs() {
    // The role store is created lazily on first use here or in syncToServer.
    if (null == repository) {
      repository = dependencies.createRepository();
    }

    // Retrieve linked roles from database
    List<RoleNames> linkedUserRoles = repository.getRoles()
                                                       .toList()
                                                       .toMaybe()
                                                       .blockingGet(new ArrayList<>());

    // In-memory variables
    long userId;
    // Roles are read before the login check, so when no user is logged in they are read and then
    // discarded.
    String activeUserKey = dependencies.getActiveUserKey();
    AppPreferences prefs = dependencies.getPrefsFor(activeUserKey);
    userId = prefs.getLong("Sync_user_id", -1L);
    // With no stored sync user id, the current state is left unchanged.
    if (-1 == userId) {
      return;  // nothing to do here, we're not logged-in
    }

    String firstName;
    String lastName;
    String displayName;
    String pictureUrl;
    String pictureBigUrl;
    String email;
    Boolean active;
    String displayType;
    ProfileData profile;
    Set<Credential> credentials = new HashSet<>();

    // retrieve profile data first
    AppPreferences profilePrefs = dependencies.getProfilePrefs();
    // Missing profile values default to empty strings, active defaults to true, and the display
    // type defaults to "a".
    firstName = profilePrefs.getString("external_user_first_name", "");
    lastName = profilePrefs.getString("external_user_last_name", "");
    displayName = profilePrefs.getString("external_user_profile_name", "");
    pictureUrl = profilePrefs.getString("external_user_picture_url", "");
    pictureBigUrl = profilePrefs.getString("external_user_picture_big_url", "");
    email = profilePrefs.getString("external_user_profile_email", "");
    active = profilePrefs.getBoolean("external_user_profile_active", true);
    displayType = profilePrefs.getString("external_user_profile_display_type", "a");
    profile = new UserProfile(firstName, lastName, displayName, pictureUrl, pictureBigUrl, email,
                              active, displayType);

    // retrieve credentials.
    //  1) sync account
    String token = prefs.getString("Sync_token", "");
    String refreshToken = prefs.getString("Sync_refresh_token", "");
    long expiresAt = prefs.getLong("Sync_token_expires", 0L);
    // Once a sync user id exists, the sync credential is always restored, even when its token is
    // empty.
    credentials.add(new SyncCredential(userId, token, refreshToken, expiresAt));

    //  2) user Account
    prefs = dependencies.getDefaultPrefs();
    String externalProviderId = prefs.getString("external_provider_id", "");
    String externalUserId = prefs.getString("external_user_id", "");
    // The external account is restored only when both the provider id and the user id are
    // non-empty.
    if (UiUtils.isNotEmpty(externalProviderId) && UiUtils.isNotEmpty(externalUserId)) {
      String externalToken = prefs.getString("external_token", "");
      long externalTokenExpires = prefs.getLong("external_token_expires", 0L);
      String externalRefreshToken = prefs.getString("external_refresh_token", "");
      credentials.add(new UserAccount(externalProviderId, externalUserId, externalToken, externalRefreshToken, externalTokenExpires));
    }

    //  3) social account
    prefs = dependencies.getSocialPrefs();
    String socialNetworkId = prefs.getString("Sync_social_network_id", "");
    // The combined id must split into exactly two parts; for example, "p:::u" gives provider p and
    // user u, which serve as fallbacks when the separate keys are absent. "p:::u:::v" gives three
    // parts, and "p:::" gives one, so both are skipped.
    if (UiUtils.isNotEmpty(socialNetworkId) && socialNetworkId.contains(":::")) {
      String[] parts = socialNetworkId.split(":::");
      if (2 == parts.length) {
        String spField = prefs.getString("Sync_social_network_provider_id", parts[0]);
        String socialUserId = prefs.getString("Sync_social_network_user_id", parts[1]);
        // The social token and refresh token default to null rather than to empty strings.
        String sToken = prefs.getString("Sync_social_network_network_token", null);
        String sRefreshToken = prefs.getString("Sync_social_network_refresh_token", null);
        long sTokenExpires = prefs.getLong("Sync_social_network_token_expires", 0L);
        credentials.add(new SocialAccount(spField, socialUserId, sToken, sRefreshToken, sTokenExpires));
      }
    }

    // set state
    setCurrentState(new UserState(userId, profile, linkedUserRoles, credentials));
  }

  public synchronized void replaceCredentials(long serial, String activeUserKey, Collection<Credential> credentials) {
    StateBuilder mut = new StateBuilder().copyFrom(currentState);
    Set<Credential> creds = mut.credentials;
    // Removing before adding lets each incoming credential replace a stored one of the same class
    // and provider, since HashSet.add keeps an existing equal element.
    creds.removeAll(credentials);
    creds.addAll(credentials);
    setCurrentState(new UserState(serial, mut.profile, mut.linkedAccounts, creds));

    // Every credential in the resulting set is saved, including ones already held that were not
    // passed in.
    for (Credential cred : creds) {
      saveCredential(activeUserKey, cred);
    }
  }

  private void saveCredential(String activeUserKey, Credential cred) {
    if (cred instanceof SyncCredential) {
      // An id that cannot be parsed is stored as -1, and the null check also maps a null result to
      // -1.
      Long syncUserId = ParseUtils.parseLong(cred.getUserId(), -1L);
      if (null == syncUserId) {
        syncUserId = -1L;
      }
      AppPreferences prefs = dependencies.getPrefsFor(activeUserKey);
      // These are the same keys that loadStateFromPrefs reads and clearCredentialPrefs removes.
      prefs.putLong("Sync_user_id", syncUserId);
      prefs.putString("Sync_token", cred.getToken());
      prefs.putLong("Sync_token_expires", cred.getExpiresAt());
      prefs.putString("Sync_refresh_token", cred.getRefreshToken());

    } else if (cred instanceof UserAccount) {
      AppPreferences prefs = dependencies.getDefaultPrefs();
      prefs.putString("external_provider_id", cred.getProvider());
      prefs.putString("external_token", cred.getToken());
      prefs.putLong("external_token_expires", cred.getExpiresAt());
      prefs.putString("external_refresh_token", cred.getRefreshToken());
      prefs.putString("external_user_id", cred.getUserId());

    } else if (cred instanceof SocialAccount) {
      // Joined in the same provider, ":::", user id form that loadStateFromPrefs splits and
      // clearCredentialPrefs compares.
      String socialPrefId = cred.getProvider() + ":::" + cred.getUserId();
      AppPreferences prefs = dependencies.getSocialPrefs();
      prefs.putString("Sync_social_network_id", socialPrefId);
      prefs.putString("Sync_social_network_provider_id", cred.getProvider());
      prefs.putString("Sync_social_network_user_id", cred.getUserId());
      prefs.putString("Sync_social_network_network_token", cred.getToken());
      prefs.putString("Sync_social_network_refresh_token", cred.getRefreshToken());
      prefs.putLong("Sync_social_network_token_expires", cred.getExpiresAt());
    }
  }

  private void saveProfilePrefs(ProfileData profile) {
    // A null profile writes nothing.
    if (profile == null) {
      return;
    }

    String pictureUrl = profile.getPictureUrl();
    String pictureBigUrl = profile.getPictureBigUrl();
    String email = profile.getEmail();
    String firstName = profile.getFirstName();
    String lastName = profile.getLastName();
    String displayName = profile.getDisplayName();
    Boolean active = profile.getActive();
    String displayType = profile.getDisplayType();

    AppPreferences prefs = dependencies.getProfilePrefs();
    // Each non-null picture, email and name field goes both to the profile prefs and to the sync
    // user data fields. Display name, active and display type go only to the prefs.
    if (null != pictureUrl) {
      prefs.putString("external_user_picture_url", pictureUrl);
      SyncPrefs.setUserDataField("picture_url", pictureUrl);
    }
    if (null != pictureBigUrl) {
      prefs.putString("external_user_picture_big_url", pictureBigUrl);
      SyncPrefs.setUserDataField("picture_big_url", pictureBigUrl);
    }
    if (null != email) {
      prefs.putString("external_user_profile_email", email);
      // has_email is derived from the email; for example, an empty email stores has_email "0" and
      // email "".
      SyncPrefs.setUserDataField("has_email", UiUtils.isNotEmpty(email) ? "1" : "0");
      SyncPrefs.setUserDataField("email", email);
    }
    if (null != firstName) {
      prefs.putString("external_user_first_name", firstName);
      SyncPrefs.setUserDataField("first_name", firstName);
    }
    if (null != lastName) {
      prefs.putString("external_user_last_name", lastName);
      SyncPrefs.setUserDataField("last_name", lastName);
    }
    if (null != displayName) {
      prefs.putString("external_user_profile_name", displayName);
    }
    if (null != active) {
      prefs.putBoolean("external_user_profile_active", active);
    }
    if (null != displayType) {
      prefs.putString("external_user_profile_display_type", displayType);
    }
  }

  private void saveProfileToDb(long serial, ProfileData profile) {
    // When no database handle is current, the profile is kept pending for a later reload.
    DatabaseHandle handle = this.databaseProvider.get().getCurrentDatabase();
    if (handle == null) {
      this.pendingProfile = profile;
      return;
    }

    Object rawDatabase = handle.getRawDatabase();
    // Only an SQLCipher database is written here; any other raw handle also defers the profile.
    if (!(rawDatabase instanceof SQLiteDatabase)) {
      this.pendingProfile = profile;
      return;
    }
    // Pending is cleared before the write, so it is not kept if the transaction fails.
    this.pendingProfile = null;

    SQLiteDatabase db = (SQLiteDatabase) rawDatabase;
    boolean success = true;
    try {
      // All extension rows and the attendee row commit together or not at all.
      db.beginTransaction();
      insertExtension(db, serial, "first_name", profile.getFirstName());
      insertExtension(db, serial, "last_name", profile.getLastName());
      insertExtension(db, serial, "picture_url", profile.getPictureUrl());
      insertExtension(db, serial, "picture_big_url", profile.getPictureBigUrl());
      // has_email is written as "1" or "0" from the email, the form reloadProfileFromDb checks.
      insertExtension(db, serial, "has_email", UiUtils.isNotEmpty(profile.getEmail()) ? "1" : "0");
      insertExtension(db, serial, "email", profile.getEmail());
      Map<String, String> extras = profile.getExtras();
      if (extras != null) {
        // Each extra becomes its own extension row under the same serial.
        for (Map.Entry<String, String> pair : extras.entrySet()) {
          insertExtension(db, serial, pair.getKey(), pair.getValue());
        }
      }

      ContentValues values = new ContentValues();
      values.put("first_name", profile.getFirstName());
      values.put("last_name", profile.getLastName());
      values.put("picture_url", profile.getPictureUrl());
      values.put("active", profile.getActive());
      values.put("details_display_type", profile.getDisplayType());

      Attendee attendee = new Attendee(serial);
      // Updates the attendee row when Attendee reports the serial; otherwise it inserts a new row
      // that includes the serial.
      if (attendee.hasSerial()) {
        db.update("attendee", values, "serial=?", new String[]{String.valueOf(serial)});
      } else {
        values.put("serial", serial);
        db.insert("attendee", null, values);
      }

      // Without this mark, endTransaction rolls the changes back.
      db.setTransactionSuccessful();
    } catch (SQLiteException e) {
      // Only SQLiteException is caught here. The transaction is still ended in finally, and no
      // event is posted.
      success = false;
      LogUtil.logVerbose(TAG, "Error updating profile in db: " + e.getMessage());
    } finally {
      db.endTransaction();
    }

    if (success) {
      // Posting ProfileChangedEvent reaches onAttendeeProfileUpdated, which schedules a reload
      // from the database.
      MainThreadBus.post(new AttendeeApi.ProfileChangedEvent());
    }
  }

  private void insertExtension(SQLiteDatabase db, long serial, String key, String value) {
    ContentValues values = new ContentValues();
    values.put("serial_ref", serial);
    values.put("key", key);
    values.put("value", value);
    // CONFLICT_REPLACE turns an insert that violates a constraint into a replacement of the
    // conflicting row.
    db.insertWithOnConflict("data_extensions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }

  private void syncToServer(long serial, String activeUserKey, List<RoleNames> sync) {
    // The role store is created lazily, the same way as in loadStateFromPrefs.
    if (null == repository) {
      repository = dependencies.createRepository();
    }

    // KeyedRecord combines the role store with the push tag service to update the roles for a
    // serial.
    KeyedRecord keyedRecord = new KeyedRecord(repository, dependencies.getAttendeeStore());

    // ignoreElements keeps only completion or error. Success posts LinkedRolesSyncedEvent, errors
    // are only logged, and the subscription is kept so clearState can cancel it.
    disposables.add(
        keyedRecord.updateRoles(serial, sync)
                   .ignoreElements()
                   .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(() -> {
                    MainThreadBus.post(new LinkedRolesSyncedEvent());
                  }, throwable -> {
                    LogUtil.logVerbose(TAG, throwable.getMessage());
                  }));
  }

  /**
   * A mutable holder seeded from a state. When no state exists it keeps a null profile, an empty
   * role list and an empty credential set.
   */
  private static class StateBuilder {

    private ProfileData profile = null;
    private List<RoleNames> linkedAccounts = new ArrayList<>();
    private Set<Credential> credentials = new HashSet<>();

    StateBuilder copyFrom(UserState user) {
      if (null != user) {
        this.profile = user.getProfile();
        this.linkedAccounts = user.getLinkedAccounts();
        this.credentials = user.getCredentials();
      }

      return this;
    }
  }
}
