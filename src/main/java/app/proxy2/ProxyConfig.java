/*
 * Reads proxy-related settings from the Settings store, each getter pairing one fixed key with a
 * fallback value. Most text settings fall back to constants in ProxyStrings, while flags and
 * numbers fall back to literal defaults. The two mapping getters parse stored JSON text into
 * objects and return null when parsing fails. The class keeps no fields, so every call reads
 * Settings again.
 */
package app.proxy2;

import com.selbero.azimov.Settings;
import com.selbero.azimov.agenda.UiUtils;

import app.proxy.ProxyStrings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * This class contains Proxy configuration.
 */
public class ProxyConfig {

    public String getApiVersion() {
        return Settings.requireString("API_EB_proxy_version", ProxyStrings.proxyVersion);
    }

    public String getRegistrationPendingAffirmativeTitle() {
        return Settings.requireString("SEMANTICS_EB_proxy_registration_pending_affirmative_title", ProxyStrings.registrationPendingAffirmativeTitle);
    }

    public String getRegistrationPendingRemovalMessage() {
        return Settings.requireString("SEMANTICS_EB_proxy_registration_pending_removal_message", ProxyStrings.registrationPendingRemovalMessage);
    }

    public String getRegistrationPendingNegativeTitle() {
        return Settings.requireString("SEMANTICS_EB_proxy_registration_pending_negative_title", ProxyStrings.registrationPendingNegativeTitle);
    }

    public Boolean isRegistrationDropswapEnabled() {
        return Settings.getBoolean("CONFIG_proxy_registration_dropswap_enabled", false);
    }

    /**
     * Unlike most text getters here, this uses getString with an empty-string default instead of
     * requireString with a ProxyStrings constant.
     */
    public String getEventCode() {
        return Settings.getString("API_EB_proxy_event_code", "");
    }

    /**
     * The default passed is the text of an empty JSON array.
     */
    public JSONArray getFavoriteTypesToSync() {
        return Settings.getJSONArrayOrDefault("API_EB_proxy_favorite_types_to_sync", "[]");
    }

    public String getGenericErrorMessage() {
        return Settings.requireString("SEMANTICS_proxy_generic_error_message", ProxyStrings.genericErrorMessage);
    }

    public String getHost() {
        return Settings.requireString("API_EB_proxy_host", ProxyStrings.proxyHost);
    }

    public String getMeetingOrganizerTitle() {
        return Settings.requireString("SEMANTICS_EB_proxy_meeting_organizer_title", ProxyStrings.meetingOrganizerTitle);
    }

    public String getMeetingParticipantsTitle() {
        return Settings.requireString("SEMANTICS_EB_proxy_meeting_participants_title", ProxyStrings.meetingParticipantsTitle);
    }

    /**
     * The stored text, or the ProxyStrings default, is parsed on every call. If the text is not a
     * valid JSON object, this returns null, so callers must check for null.
     */
    public JSONObject getMeetingStatusMapping() {
        String value = Settings.requireString("CONFIG_EB_proxy_meeting_status_mapping", ProxyStrings.meetingStatusMapping);
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getMeetingStatusTitle() {
        return Settings.requireString("SEMANTICS_EB_proxy_meeting_status_title", ProxyStrings.meetingStatusTitle);
    }

    public String getDefaultTopRightIconName() {
        return Settings.requireString("CONFIG_proxy_meetings_default_top_right_icon_name", ProxyStrings.defaultTopRightIconName);
    }

    /**
     * Defaults to true, unlike most other flags in this class, which default to false.
     */
    public boolean usesTopRightIcon() {
        return Settings.getBoolean("CONFIG_proxy_meetings_uses_top_right_icon", true);
    }

    /**
     * The fallback is ProxyStrings.genericErrorMessage, the same one getGenericErrorMessage uses,
     * although it is read under a different key.
     */
    public String getMissingClusterGroupErrorMessage() {
        return Settings.requireString("SEMANTICS_proxy_request_missing_cluster_group_error_message", ProxyStrings.genericErrorMessage);
    }

    public String getMissingClusterGroupErrorTitle() {
        return Settings.requireString("SEMANTICS_proxy_request_missing_cluster_group_error_title", ProxyStrings.missingClusterGroupErrorTitle);
    }

    public String getRegistrationAddSuccessMessage() {
        return Settings.requireString("SEMANTICS_EB_proxy_registration_add_success_message", ProxyStrings.registrationAddSuccessMessage);
    }

    public String getRegistrationAddWaitlistMessage() {
        return Settings.requireString("SEMANTICS_EB_proxy_registration_add_waitlist_message", ProxyStrings.registrationAddWaitlistMessage);
    }

    /**
     * No default is supplied here. The result is null both when the raw value is empty and when it
     * is not a valid JSON object, so callers must handle a missing mapping.
     */
    public JSONObject getRegistrationErrorMapping() {
        String value  = Settings.getRawString("CONFIG_EB_proxy_registration_error_mapping");
        JSONObject mapping = null;
        if (UiUtils.isNotEmpty(value)) {
            try {
                mapping = new JSONObject(value);
            } catch (JSONException ex) { }
        }
        return mapping;
    }

    public String getRegistrationFailureMessage() {
        return Settings.requireString("API_registration_failure_message", ProxyStrings.registrationFailureMessage);
    }

    public String getRegistrationRemoveSuccessMessage() {
        return Settings.requireString("SEMANTICS_EB_proxy_registration_remove_success_message", ProxyStrings.registrationRemoveSuccessMessage);
    }

    public Boolean isSideMenuSurveyCountCheckEnabled() {
        return Settings.getBoolean("CONFIG_side_menu_survey_count_check_enabled", false);
    }

    /**
     * Defaults to true, so pushing stays on unless the key is set to false.
     */
    public Boolean isPushFavoritesToEb() {
        return Settings.getBoolean("CONFIG_sync_push_favorites_to_eb", true);
    }

    public boolean isRecommendationNotLoggedInProxyEnabled() {
        return Settings.getBoolean("CONFIG_recommendation_not_logged_in_proxy_enabled", false);
    }

    /**
     * The fallback is TimeUnit.HOURS.toSeconds(1), which is 3600, so the unit of this value is
     * seconds.
     */
    public Long getSideMenuSurveyCountRefreshTime() {
        return Settings.getLong("CONFIG_side_menu_survey_count_refresh_time", TimeUnit.HOURS.toSeconds(1));
    }

    /**
     * Each uses-flag from here down defaults to false, so a feature stays off unless its CONFIG
     * key is set to true.
     */
    public boolean usesFavorites() {
        return Settings.getBoolean("CONFIG_proxy_uses_favorites", false);
    }

    public boolean usesMeetings() {
        return Settings.getBoolean("CONFIG_proxy_uses_meetings", false);
    }

    /**
     * Reads the CONFIG_proxy_uses_personal_times key.
     */
    public boolean usesWelroTia() {
        return Settings.getBoolean("CONFIG_proxy_uses_personal_times", false);
    }

    public boolean usesRegistrations() {
        return Settings.getBoolean("CONFIG_proxy_uses_registrations", false);
    }

}
