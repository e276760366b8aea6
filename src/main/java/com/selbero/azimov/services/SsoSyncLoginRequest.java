package com.selbero.azimov.services;

import com.pritelor.core.user.Credential;
import com.pritelor.core.user.UserAccount;
import com.selbero.azimov.contracts.AppPreferences;
import com.selbero.azimov.model.ModelCache;

import app.component.shortcut.ProductManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A custom sync login
 *
 */
public class SsoSyncLoginRequest extends SyncLoginRequest {

    /**
     * The custom authenticator id
     */
    private final String externalProviderId;

    /**
     * Initialise the components of the sso login request
     *
     * @param externalProviderId   The provider name for the external API
     * @param listener         A listener for when login has completed
     */
    private SsoSyncLoginRequest(final String externalProviderId, final SyncLoginCallback listener) {
        // The callback-only constructor shows no loading dialog and leaves username and password
        // unset.
        super(listener);
        this.externalProviderId = externalProviderId;

        // make sure to save the authenticator id so we can logout
        AppPreferences externalPrefs = SyncPrefs.getExternalPrefs();
        // Only the first provider id is kept. A later login through another provider leaves the
        // stored id unchanged.
        if (!externalPrefs.contains("external_provider_id")) {
            externalPrefs.putString("external_provider_id", externalProviderId);
        }
    }

    /**
     * Start the custom login request
     * @param externalProviderId The identifier of the external provider
     * @param listener The callback
     */
    public static void start(final String externalProviderId, final SyncLoginCallback listener) {
        AppExecutors.getNetwork().execute(new SsoSyncLoginRequest(externalProviderId, listener));
    }

    @Override
    protected Map<String, Object> buildLoginParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        String ssoToken = ProductManager.getInstance().getExternalToken();
        super.userAgent = ModelCache.getModelTitleOrEmpty();
        // Provider id and external user id are joined with ":::", e.g. "p1" and "42" give
        // "p1:::42".
        params.put("sso_id", externalProviderId + ":::" + getSsoId());
        params.put("sso_token", ssoToken);
        params.put("pid", super.userAgent);
        return params;
    }

    @Override
    protected List<Credential> getExtraUserInfo() {
        List<Credential> val = super.getExtraUserInfo();

        // retrieve the external id, the user id and the token
        AppPreferences prefs = SyncPrefs.getExternalPrefs();
        String externalUserId = prefs.getString("external_user_id", "");
        String externalToken = prefs.getString("external_token", "");
        String refreshToken = prefs.getString("external_refresh_token", "");
        long refreshTokenExpiry = prefs.getLong("external_token_expires", 0L);

        // add the account object
        UserAccount account = new UserAccount(externalProviderId, externalUserId, externalToken, refreshToken, refreshTokenExpiry);
        val.add(account);

        return val;
    }

    @Override
    protected void handleFailure(boolean showToast, String errorMessage, int errorCode) {
        // No toast, dialog or loading hide happens here. The callback runs directly on the calling
        // thread, not on the UI thread.
        super.callback.onResult(showToast, errorCode);
    }

    @Override
    protected void notifyCompleted() {
        // onFinished is likewise called on the calling thread.
        super.callback.onFinished();
    }

    /**
     * Get the SSO ID
     *
     * @return The SSO id
     */
    protected String getSsoId() {
        return ProductManager.getInstance().getExternalUserId();
    }
}
