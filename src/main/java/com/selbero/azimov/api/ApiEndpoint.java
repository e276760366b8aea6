/*
 * Maps each web service call to a Settings key that can override its URL, a default path relative
 * to a shared base URL, and flags for auth token, secure transport and an optional enabling
 * setting. getUrl resolves the final address in a fixed order. A non-empty override read from
 * Settings wins; otherwise the base URL from getBaseUrl plus the path is used. Then {:pid:} is
 * filled with the product id, the per-constant postfix is appended and, when configured, a lang
 * query parameter is added. A postfix set through setUrlPostfix stays on that enum constant for
 * every later caller, since each constant is a single shared instance.
 */
package com.selbero.azimov.api;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.model.ViewUtils;

import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;
import app.config.SettingsKt;

import java.util.Locale;

/**
 * Endpoints of the web service API
 */
public enum ApiEndpoint {

    /**
     * Five-argument form takes needsAuthToken, secure, then the Settings key read by isEnabled; a
     * constant with no key is always enabled.
     */
    favorite_sync("API_url_favorite_sync", "v1/favorite/sync/", true, false, "CONFIG_has_favorite_sync"),
    message_email("API_url_message_email", "v1/message/email/"),
    message_sync("API_url_message_sync", "v1/message/sync/"),
    note_sync("API_url_note_sync", "v1/note/sync/", true, false, "CONFIG_has_note_sync"),
    poll_sync("API_url_poll_sync", "v1/poll/sync/"),
    profile_update("API_url_profile_update", "v1/profile/update/"),
    profile_get_categories("API_url_profile_get-categories", "v1/profile/get-categories/"),
    session_info("API_url_session_info", "v1/session/info/", false),
    stream_sync("API_url_stream_sync", "v1/stream/sync/"),
    friend_share("API_url_friend_share", "v1/friend/share/", true, false, "CONFIG_enable_share_my_schedule"),
    feedback_sync("API_url_feedback_sync", "v2/feedback/sync/", true, false, "CONFIG_has_feedback_sync"),
    live_authenticate("API_url_live_authenticate", "v1/live/authenticate/", false, false, "CONFIG_has_live_authenticate"),
    logout("API_url_logout", "v1/live/logout/"),

    action_get_sections("API_url_action_get_sections", "v1/action/get-sections/"),
    action_get_rank("API_url_action_get_rank", "v1/action/get-rank/"),
    action_leaderboard("API_url_action_leaderboard", "v1/action/leaderboard/"),
    /**
     * The only constant flagged secure; its path also uses the v1s prefix.
     */
    action_add_actions("API_url_action_add_actions", "v1s/action/add-actions/", true, true, null),

    attendee_data("API_attendee_data", "v1/profile/get-data/"),

    attendee_matches("API_attendee_matches", "v1/profile/matches/attendee/"),
    /**
     * Shares its override key with attendee_matches, so one override setting replaces the URL of
     * both.
     */
    matches("API_attendee_matches", "v2/profile/matches/"),

    // activation badge authentication
    activate_badge("API_url_activate_badge", "v1/custom/festival-link-badge-check/"),
    confirm_badge_activation("API_url_confirm_badge_activation", "v1/custom/festival-link-badge/"),

    /**
     * The four psn_ constants share one default path and differ only in their override keys;
     * getUrl fills in {:pid:}.
     */
    psn_messages("API_psn_message", "v2/streams/{:pid:}/messages/", true),
    psn_messages_next("API_psn_message_next", "v2/streams/{:pid:}/messages/", true),
    psn_message_detail("API_psn_message_detail", "v2/streams/{:pid:}/messages/", true),
    psn_message_like("API_psn_message_like", "v2/streams/{:pid:}/messages/", true),

    // informational call to endpoints in the cluster
    info_cluster_guides("API_info_cluster_guides", "v1/admin/info/cluster/guides/", false),

    sessions_with_polls("API_url_sessions_with_polls", "v1/poll/object/"),

    // magic link
    magic_link("API_url_magic_link", "v3/events/{:pid:}/request-magic-link/", false),

    // conversational bot
    conversational_bot("API_url_conversational_bot", "v4/conversational-bot/schedule/{:pid:}/query", true),

    // custom endpoint
    custom(null, null);

    /**
     * Settings key whose raw string, when non-empty, replaces the whole default URL, base
     * included.
     */
    private final String overrideUrl;
    private final String APIEndpoint;
    private final boolean needsAuthToken;
    private final String enableKey;
    private final boolean secure;
    /**
     * Appended after placeholder replacement; this value is held by the enum constant itself, so
     * it is shared by every user of that constant.
     */
    private String mPostFix = "";

    /**
     * Defaults to requiring an auth token.
     */
    ApiEndpoint(String overrideUrl, String APIEndpoint) {
        this(overrideUrl, APIEndpoint, true);
    }

    /**
     * Not secure and with no enabling key.
     */
    ApiEndpoint(String overrideUrl, String APIEndpoint, boolean needsAuthToken) {
        this(overrideUrl, APIEndpoint, needsAuthToken, false, null);
    }

    ApiEndpoint(String overrideUrl, String APIEndpoint, boolean needsAuthToken, boolean secure, String enableKey) {
        this.overrideUrl = overrideUrl;
        this.APIEndpoint = APIEndpoint;
        this.needsAuthToken = needsAuthToken;
        this.enableKey = enableKey;
        this.secure = secure;
    }

    /**
     * Helper to build the object request URL string
     */
    private String buildDefaultUrl() {
        // The base ends with a slash whenever it is non-empty, so a path such as v1/poll/sync/
        // joins it without a doubled or missing slash.
        return getBaseUrl() + APIEndpoint;
    }

    /**
     * Append the query separator to the url
     */
    private String addMarkup(String url) {
        // Picks '&' when the URL already has a query string so that the next parameter is not
        // preceded by a second '?'; for example a/b/?x=1 becomes a/b/?x=1&.
        return url.contains("?") ? url + "&" : url + "?";
    }

    /**
     * Do replacement of any markup in the url
     * <p>
     * Currently we have {:pid:} for the product id
     * </p>
     *
     * @return the url
     */
    private String runReplace(String url, String productId) {

        // replacement of product id
        url = url.replace("{:pid:}", productId);

        // return url
        return url;
    }

    //
    // -- public API
    //

    public String getUrl() {

        // The product id comes from the AppInfoProvider component. A null or empty id is passed on
        // as an empty string, so {:pid:} then leaves an empty segment such as
        // v2/streams//messages/.
        final AppInfoProvider productInfo = ProductManager.getInstance().getComponent(AppInfoProvider.class);
        final String productId = productInfo.createAppInfo().getProductId();
        return getUrl(TextUtils.isEmpty(productId) ? "" : productId);

    }

    public String getUrl(String productId) {
        String url = Settings.getRawString(overrideUrl);
        if (TextUtils.isEmpty(url)) {
            url = buildDefaultUrl();
        }
        // Replacement runs before the postfix is added, so a {:pid:} inside the postfix is left as
        // is. Example: psn_messages with product id 42 and postfix 7/ gives base plus
        // v2/streams/42/messages/7/.
        url = runReplace(url, productId) + mPostFix;

        // add the lang
        if (!TextUtils.isEmpty(url) && SettingsKt.isApiAppendLang()) {
            // Language goes last so the query follows both path and postfix; with an English
            // default locale this appends ?lang=en.
            url = addMarkup(url) + "lang=" + Locale.getDefault().getLanguage();
        }

        return url;
    }

    public boolean isEnabled() {
        // Without an enableKey the endpoint is enabled; with one, a missing setting also counts as
        // enabled.
        return TextUtils.isEmpty(enableKey) ? true : Settings.getBoolean(enableKey, Boolean.TRUE).booleanValue();
    }

    public boolean isSecure() {
        return this.secure;
    }

    public boolean needsAuthToken() {
        return needsAuthToken;
    }

    public void setUrlPostfix(String postFix) {
        // Expects a non-empty postFix, since its last character is read. A trailing slash is
        // ensured so the postfix forms whole path segments; 7 becomes 7/.
        if (postFix.charAt(postFix.length() - 1) != '/') {
            postFix += "/";
        }
        this.mPostFix = postFix;
    }

    /**
     * String resource names that, when they resolve to a positive id, supply the base URLs instead
     * of the built-in ones.
     */
    private final static String URL_PREFIX_SECURE = "API_url_prefix_secure";
    private final static String LIVE_URL_PREFIX_SECURE = "API_live_url_prefix_secure";

    public static String getBaseLiveUrl() {
        final int urlResId = ViewUtils.getResourceId("string", LIVE_URL_PREFIX_SECURE);
        // The live base is derived from the web service base by putting live in place of
        // webservice; a found resource replaces it below.
        String url = getBaseUrl().replace("webservice", "live");
        if (urlResId > 0) {
            Context context = Controller.getInstance();
            url = context.getString(urlResId);
        }

        // make sure the url ends with a trailing slash
        if (UiUtils.isNotEmpty(url) && !url.endsWith("/")) {
            url += "/";
        }

        return url;
    }

    public static String getBaseUrl() {
        // Delegates to getLiveUrl, so every endpoint path is relative to that base.
        return getLiveUrl();
    }

    private static String getLiveUrl() {
        final int urlResId = ViewUtils.getResourceId("string", URL_PREFIX_SECURE);
        // Built-in base used when the URL_PREFIX_SECURE resource lookup gives no positive id.
        String url = "https://webservice.appvendor.example/";
        if (urlResId > 0) {
            Context context = Controller.getInstance();
            url = context.getString(urlResId);
        }

        // make sure the url ends with a trailing slash
        if (UiUtils.isNotEmpty(url) && !url.endsWith("/")) {
            url += "/";
        }

        return url;
    }

}
