package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.contracts.AppPreferences;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.model.ModelCache;

/**
 * The base class for an external auth service
 */
public abstract class BaseExternalAuthService extends BaseAuthService {

	@Override
	public boolean hasAttendee() {
		// Requires both the base check and a stored external user id, which signIn writes only
		// after a successful login.
		return super.hasAttendee() && SyncPrefs.hasExternalUser();
	}

	/**
	 * Perform the login request
	 * 
	 * @param context
	 *            the context used to make the requet
	 * @param username
	 *            the username used to make the request
	 * @param password
	 *            the password used to make the request
	 * @param callback
	 *            the login callback
	 */
	protected abstract void performLogin(Context context, String username,
			final String password, LoginCallback callback);

	/**
	 * @return the network name used by the external module
	 */
	protected abstract String getNetworkName();

	/**
	 * Perform the sign in operation
	 * 
	 * @param context
	 *            the context used to make the requet
	 * @param username
	 *            the username used to make the request
	 * @param password
	 *            the password used to make the request
	 * @param callback
	 *            the callback that occurs on finish
	 * 
	 */
	@Override
	protected void signIn(final Context context, final String username,
			final String password, final BooleanCallback callback) {

		// On success the username, user id and token are stored before any access check, so they
		// remain even if verification then fails.
		performLogin(context, username, password, new LoginCallback() {

			@Override
			public void onLoginResult(final Boolean success,
					final String userId, final String randomToken) {
				if (success != null && success) {
					final AppPreferences prefs = SyncPrefs
							.getExternalPrefs();
					prefs.putString(
							"external_username",
							username);
					prefs.putString(
							"external_user_id", userId);
					prefs.putString("external_token",
							randomToken);
					// With an empty model title no access check is made, and the login counts as
					// successful.
					if (TextUtils.isEmpty(ModelCache
							.getModelTitleOrEmpty())) {
						callback.onResult(true);
					} else {
						// verify the account has access
						verifyAccountAccess(callback);
					}
				} else {
					// no result
					callback.onResult(success);
				}

			}
		});
	}

	/**
	 * The login request callback
	 */
	public interface LoginCallback {

		/**
		 * Inform the callback a login result occurred
		 * 
		 * @param success
		 *            whether this was successful
		 * @param userId
		 *            the user identifier
		 * @param randomToken
		 *            the user token
		 */
		public void onLoginResult(final Boolean success, final String userId,
				final String randomToken);
	}

	/**
	 * Verify the user account has access to a given product instance
	 * 
	 * @param callback
	 *            the callback for the verification process
	 */
	public void verifyAccountAccess(final BooleanCallback callback) {
		SsoSyncLoginRequest.start(getNetworkName(),
				new SyncLoginRequest.SyncLoginCallback() {

					@Override
					public void onResult(final boolean success,
							final int errorCode) {
						boolean actuallySuccess = success;
						// A failure with error code 0 still counts as success when the user is
						// already logged in.
						if (!success && errorCode == 0 && hasAttendee()) {
							actuallySuccess = true;
						}
						callback.onResult(actuallySuccess);
					}

					@Override
					public void onFinished() {
						// onFinished reports the current login state, not a request result.
						callback.onResult(hasAttendee());
					}
				});
	}

	@Override
	public void onLogout() {
		// Removing either key stops onLoginFailed from signing in again automatically.
		final AppPreferences prefs = SyncPrefs.getExternalPrefs();
		prefs.remove("external_password");
		prefs.remove("external_username");
	}

	public boolean isAuthenticated() {
		return SyncPrefs.hasExternalUser();
	}

	@Override
	public boolean onLoginFailed(final BooleanCallback callback,
			final boolean notify) {
		// An automatic retry needs both username and password stored. Returning true means signIn
		// now reports to the callback.
		final AppPreferences prefs = SyncPrefs.getExternalPrefs();
		// retry the login automatically
		if (prefs.contains("external_username")
				&& prefs.contains("external_password")) {

			signIn(Controller.getAppContext(),
					prefs.getString(
							"external_username", ""),
					prefs.getString(
							"external_password", ""),
					callback);
			return true;
		}
		// Without stored credentials, the callback gets false only when notify is set.
		if (callback != null && notify) {
			callback.onResult(false);
		}
		return false;
	}
}
