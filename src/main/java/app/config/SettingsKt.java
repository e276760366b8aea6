/*
 * Gives the rest of the app one typed static accessor per remote configuration key, with each
 * key's fallback written next to it, so callers never handle raw key strings. Most accessors make
 * a single call into Settings (boolean, string, raw string, int, long, float, double, JSON and
 * comma-split lookups). Some take their fallback from Android resources through
 * Controller.getContext(), from a caller argument, or from another accessor here, so one setting
 * can follow another unless it is set itself. A few build the key from a parameter, and one parses
 * a comma-separated list into ids. The class keeps no state, so calls can come in any order, but
 * the resource-backed accessors need Controller.getContext() to return a usable context.
 */
package app.config;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.pritelor.multievent.view.MEGActivity;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DefaultPrefs;
import com.selbero.azimov.Fonts;
import com.selbero.azimov.Loader;
import com.selbero.azimov.Settings;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.ParseUtils;
import com.selbero.azimov.agenda.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is a public static method and the class declares no fields, so nothing is cached
 * here; each call reads through to Settings or resources again.
 */
public class SettingsKt {

    /**
     * The actions flags in this group mostly default to TRUE, so a configuration that omits them
     * gets the full actions feature; isActionsLeaderboardForced below is the exception and
     * defaults to FALSE.
     */
    public static boolean isActionsEnabled() {return Settings.getBoolean("CONFIG_actions_enabled", Boolean.TRUE);}
    public static boolean isActionsScanButtonOnMainShown() {return Settings.getBoolean("CONFIG_actions_show_scan_button_on_main", Boolean.TRUE);}
    public static boolean isActionsPointsOnDetailShown() {return Settings.getBoolean("CONFIG_actions_show_points_on_detail", Boolean.TRUE);}
    public static boolean isActionsScanButtonOnDetailShown() {return Settings.getBoolean("CONFIG_actions_show_scan_button_on_detail", Boolean.TRUE);}
    public static boolean isActionsLeaderboardEnabled() {return Settings.getBoolean("CONFIG_actions_enable_leaderboard", Boolean.TRUE);}
    public static boolean isActionsHeaderScoreShown() {return Settings.getBoolean("CONFIG_actions_header_show_score", Boolean.TRUE);}
    /**
     * The fallback is not a constant but the current leaderboard setting, so leaving this key
     * unset makes the rank in the header appear exactly when the leaderboard is enabled; setting
     * it explicitly breaks that link.
     */
    public static boolean isActionsHeaderRankShown() {return Settings.getBoolean("CONFIG_actions_header_show_rank", isActionsLeaderboardEnabled());}
    public static boolean isActionsLeaderboardForced() {return Settings.getBoolean("CONFIG_actions_force_leaderboard_enabled", Boolean.FALSE);}
    public static boolean isActionsRulesEnabled() {return Settings.getBoolean("CONFIG_actions_enable_rules", Boolean.TRUE);}
    public static boolean isFavoriteIconNameWithRank() {return Settings.getBoolean("CONFIG_favorite_icon_name_with_rank", Boolean.FALSE);}
    public static boolean isFavoriteSyncFavoritableValidationDialogShown() {return Settings.getBoolean("CONFIG_favorite_sync_favoritable_validation_dialog", Boolean.FALSE);}
    /**
     * No fallback is passed for raw-string lookups, so what an unset key yields is decided
     * entirely by Settings.getRawString rather than here.
     */
    public static String getFavoriteSyncForgotPassword() {return Settings.getRawString("CONFIG_favorite_sync_forgot_password");}
    public static String getFavoriteSyncNewAccount() {return Settings.getRawString("CONFIG_favorite_sync_new_account");}
    /**
     * The caller chooses the fallback, so different screens can ask for the same key with
     * different defaults.
     */
    public static String getScheduleSortOrder(String defaultValue) {return Settings.getString("CONFIG_schedule_sort_order", defaultValue);}
    public static boolean isScheduleNameIndexSectionsEnabled() {return Settings.getBoolean("CONFIG_schedule_enable_name_index_sections", Boolean.FALSE);}
    /**
     * Both search-index extras default to an empty string, which lets callers append them to a
     * query unconditionally when nothing is configured.
     */
    public static String getSearchIndexExtraWhere() {return Settings.getString("CONFIG_search_index_extra_where", "");}
    public static String getSearchIndexExtraJoin() {return Settings.getString("CONFIG_search_index_extra_join", "");}

    public static String getDownloadAppUrl() {
        // The fallback is read from a string resource on each call, so a missing key still gets a
        // per-build value; this needs Controller.getContext() to be non-null, or the call throws.
        return Settings.getString("CONFIG_download_app_url", Controller.getContext().getResources().getString(StringIds2.downloadAppUrl));}
    public static boolean isLoginScannerScanPassword()  {return Settings.getBoolean("CONFIG_login_scanner_scan_password", Boolean.FALSE);}
    public static boolean isSponsorsUpfrontShown() {return Settings.getBoolean("CONFIG_show_sponsors_upfront", Boolean.FALSE);}
    public static String getAboutSections(String defaultValue)  {return Settings.getString("CONFIG_about_sections", defaultValue);}
    /**
     * Resolves a class rather than a value: the configured class name is handed to
     * UiUtils.getConfiguredClass together with Loader.class as the fallback type.
     */
    public static Class<?> getLoaderClass() {return UiUtils.getConfiguredClass("CONFIG_loader_classname", Loader.class);}
    public static String getFavoritesEventsDayHeader() {
        // Default date pattern for day headers: abbreviated weekday, full month name and day of
        // month without padding.
        return Settings.getString("CONFIG_favorites_events_day_header", "EE MMMM d");}

    public static String getDefaultTimezone() { return Settings.getRawString("CONFIG_default_timezone");}
    public static boolean isLoginScannerEnabled() {return Settings.getBoolean("CONFIG_enable_login_scanner", Boolean.FALSE);}
    public static boolean isFavoritesChildEventsShown() {return Settings.getBoolean("CONFIG_favorites_show_child_events", Boolean.TRUE);}
    public static String getFavoritesAttendeesDeepLink() {
        return Settings.getString("CONFIG_favorites_attendees_deep_link", "");}
    public static boolean isResourceFlagEnabled() {
        // Unlike its neighbours this does not consult Settings at all; the value comes only from a
        // boolean resource, so remote configuration cannot change it.
        return Controller.getContext().getResources().getBoolean(DefaultPrefs.resourceFlag);
    }
    public static boolean isAttendeeProfileEditingEnabled() {
        return Settings.getBoolean("CONFIG_attendees_enable_profile_editing", Boolean.FALSE);
    }

    /**
     * This group returns raw strings without a fallback, plus a comma-split array and a sync delay
     * whose default is 300 in whatever unit Settings.getLong callers expect.
     */
    public static String getChangePhotoSources()            {return Settings.getRawString("CONFIG_change_photo_sources");}
    public static String getUserAgent()                     {return Settings.getRawString("CONFIG_USER_AGENT");}
    /**
     * Settings.getSplitString receives a comma as separator, so a value such as "a,b" yields two
     * entries.
     */
    public static String[] getWhiteListUrlParams()          {return Settings.getSplitString("CONFIG_white_list_url_params", ",");}
    public static long getSyncDelay()                       {return Settings.getLong("CONFIG_sync_delay", 300L);}
    public static boolean hasSideMenuAd()                   {return Settings.getBoolean("CONFIG_has_side_menu_ad", Boolean.FALSE);}
    public static String getEvaluationBannerLinkUrl()       {return Settings.getRawString("CONFIG_evaluation_banner_link_url");}
    public static String getEvaluationBannerPictureUrl()    {return Settings.getRawString("CONFIG_evaluation_banner_picture_url");}
    /**
     * Defaults to TRUE, so star ratings in notes stay disabled unless configuration turns this
     * off.
     */
    public static boolean isNotesStarRatingDisabled()       {return Settings.getBoolean("CONFIG_disable_notes_star_rating", Boolean.TRUE);}
    /**
     * Combines two keys: true if show_device_time is set, or if disable_local_time_display is
     * explicitly false. With neither key set it is false || !true, which is false; setting only
     * disable_local_time_display to false gives true.
     */
    public static boolean isDeviceTimeDisplayed()           {return Settings.getBoolean("CONFIG_show_device_time", Boolean.FALSE) || !Settings.getBoolean("CONFIG_disable_local_time_display", Boolean.TRUE);}

    /**
     * The settings-screen opt-in toggles in this group all default to TRUE, so each opt-in appears
     * unless configuration hides it.
     */
    public static boolean isAttendeeCategoryRowThumbnailShown() {return Settings.getBoolean("CONFIG_show_attendee_category_row_thumbnail", Boolean.TRUE);}
    public static boolean isAttendeeOptinShown()                {return Settings.getBoolean("CONFIG_settings_show_attendee_optin", Boolean.TRUE);}
    public static boolean isEmailOptinShown()                   {return Settings.getBoolean("CONFIG_settings_show_email_optin", Boolean.TRUE);}
    public static boolean isPushNotifOptinShown()               {return Settings.getBoolean("CONFIG_settings_show_push_notif_optin", Boolean.TRUE);}
    public static boolean isIbeaconOptinShown()                 {return Settings.getBoolean("CONFIG_settings_show_ibeacon", Boolean.TRUE);}
    public static boolean isPushLocationShown()                 {return Settings.getBoolean("CONFIG_settings_show_push_location", Boolean.TRUE);}
    public static boolean isAttendeeProfileUploadAllowed()      {return Settings.getBoolean("CONFIG_attendee_allow_profile_upload", Boolean.FALSE);}
    public static boolean isQuickPlayDetailsHeaderEnabled()     {return Settings.getBoolean("CONFIG_quickplay_details_header_enable", Boolean.TRUE);}
    public static boolean isFeedbackScaleRatingUsed()           {return Settings.getBoolean("CONFIG_feedback_use_scale_rating", Boolean.FALSE);}
    public static boolean isFeedbackMultiSetValidationEnabled() {return Settings.getBoolean("CONFIG_feedback_multi_set_validation_enabled", Boolean.FALSE);}
    public static boolean isFeedbackRequiredLegendShown()       {return Settings.getBoolean("CONFIG_feedback_show_required_legend", Boolean.TRUE);}
    public static boolean isFeedbackSubmitButtonShown()         {return Settings.getBoolean("CONFIG_feedback_show_submit_button", Boolean.TRUE);}
    /**
     * The key is assembled from beanId: passing "attendee" gives
     * CONFIG_show_attendee_row_thumbnail, the same key isAttendeeRowThumbnailShown reads. Unset
     * per-bean keys fall back to the index row thumbnail setting instead of a constant.
     */
    public static boolean isRowThumbnailShownFor(String beanId) {return Settings.getBoolean("CONFIG_show_" + beanId + "_row_thumbnail", isIndexRowThumbnailShown());}
    public static boolean isSubcategoryListHeadersEnabled()     {return Settings.getBoolean("CONFIG_enable_subcategory_list_headers", Boolean.FALSE);}
    public static boolean isMapVenueListForced()                {return Settings.getBoolean("CONFIG_map_force_venue_list", Boolean.FALSE);}

    /**
     * The default is one day expressed in seconds: TimeUnit.DAYS.toSeconds(1) is 86400.
     */
    public static long getFriendCommonFavoritesCutoffSeconds() {return Settings.getLong("CONFIG_friend_common_favorites_cutoff_seconds", TimeUnit.DAYS.toSeconds(1));}
    /**
     * The default is five minutes expressed in milliseconds: TimeUnit.MINUTES.toMillis(5) is
     * 300000.
     */
    public static long getAuxAttendeesLifetime()               {return Settings.getLong("CONFIG_aux_attendees_lifetime", TimeUnit.MINUTES.toMillis(5));}
    /**
     * The fallback is an explicit null, so callers must handle a null tab list when the key is
     * unset.
     */
    public static String getAttendeeTabs()                     {return Settings.getString("CONFIG_attendee_tabs", null);}
    // Comma-separated list of ids; empty, unparsable and non-positive entries are skipped
    public static List<Long> getEventFeedbackInjectedFavorites() {
        // A new list is created on every call, so callers may modify the result without affecting
        // later calls.
        List<Long> injectedFavorites = new ArrayList<Long>();

        String key = "CONFIG_event_feedback_injected_favorites";
        String result = Settings.getString(key, "");

        // An unset key gives the empty-string fallback, and this check then returns the empty list
        // without splitting.
        if (!TextUtils.isEmpty(result)) {
            // String.split drops trailing empty strings, so "5," splits to just "5"; empty strings
            // between commas, as in "5,,7", remain and are filtered next.
            String[] favorites = result.split(",");

            for (String sFavorite : favorites) {
                if (!TextUtils.isEmpty(sFavorite)) {
                    // ParseUtils.parseLong is given null as its fallback, and any null result is
                    // dropped by the check below.
                    Long id = ParseUtils.parseLong(sFavorite, null);
                    // Zero and negative ids are rejected. For "12,,0,7" the empty piece is
                    // skipped, 0 fails this test, and the result is [12, 7]; duplicates such as
                    // "4,4" are both kept and input order is preserved.
                    if (id != null && id > 0L) {
                        injectedFavorites.add(id);
                    }
                }
            }
        }

        // The result is never null; in the absence of valid ids it is an empty list.
        return injectedFavorites;
    }
    /**
     * Sharing options in this group default to FALSE, except friend details, the what's-on filter
     * and the prompt for shared schedules, which default to TRUE.
     */
    public static boolean isSharePinEnabled()                  {return Settings.getBoolean("CONFIG_share_my_pin", Boolean.FALSE);}
    public static boolean isSharePinUseEventLocation()         {return Settings.getBoolean("CONFIG_share_my_pin_use_event_location", Boolean.FALSE);}
    public static boolean isShareScheduleLinkToAttendee()      {return Settings.getBoolean("CONFIG_share_my_schedule_link_to_attendee", Boolean.FALSE);}
    public static boolean isShareScheduleInviteEnabled()       {return Settings.getBoolean("CONFIG_share_my_schedule_enable_invite", Boolean.FALSE);}
    public static boolean isShareScheduleFriendDetailsEnabled(){return Settings.getBoolean("CONFIG_share_my_schedule_enable_friend_details", Boolean.TRUE);}
    public static boolean isShareScheduleFilterWhatsonShown()  {return Settings.getBoolean("CONFIG_share_my_schedule_filter_show_whatson", Boolean.TRUE);}
    public static boolean isShareSchedulePromptShown()         {return Settings.getBoolean("CONFIG_share_my_schedule_show_prompt", Boolean.TRUE);}
    public static boolean isUserProfilePhotoEnabled()           {return Settings.getBoolean("CONFIG_user_profile_photo_enabled", Boolean.TRUE);}
    public static boolean isUserProfileBlurredBgEnabled()       {return Settings.getBoolean("CONFIG_user_profile_blurred_bg_enabled", Boolean.TRUE);}
    public static boolean isFavoriteSyncExternalSyncEnabled()  {return Settings.getBoolean("CONFIG_favorite_sync_enable_external_sync", Boolean.TRUE);}

    public static boolean isTabletEnabled()                     {return Settings.getBoolean("CONFIG_enable_tablet", Boolean.TRUE);}
    /**
     * Returned as a float with a default of 1, the only float-typed accessor in this class.
     */
    public static float getSearchAutomaticExecutionDelay()      {return Settings.getFloat("CONFIG_search_automatic_execution_delay", 1f);}
    /**
     * No default is passed for JSON array lookups, so what an unset key yields is decided by
     * Settings.getJSONArray.
     */
    public static JSONArray getCreateAccountFields()           {return Settings.getJSONArray("CONFIG_create_account_fields");}
    /**
     * These limits come back as strings ("30", "30", "100"), not numbers, so callers must parse
     * them or place them into text themselves.
     */
    public static String getSearchResultsLimit()                {return Settings.getString("CONFIG_search_results_limit", "30");}
    public static String getAddTagsSearchLimit()                {return Settings.getString("CONFIG_add_tags_search_limit", "30");}
    public static String getVenueEventsQueryLimit()             {return Settings.getString("CONFIG_venue_events_query_limit", "100");}
    /**
     * Uses Settings.requireString rather than getString, with "manual" as the value passed
     * alongside the key.
     */
    public static String getImportProfileSources()              {return Settings.requireString("CONFIG_import_profile_sources", "manual");}
    public static boolean isAuthorizeMandatory()                {return Settings.getBoolean("CONFIG_authorize_mandatory", Boolean.FALSE);}
    public static boolean isAuthenticationMandatoryForDocuments() {return Settings.getBoolean("CONFIG_authentication_mandatory_for_documents", Boolean.FALSE);}
    public static boolean isParticipantsAutoheaderEnabled()     {return Settings.getBoolean("CONFIG_participants_enable_autoheader", Boolean.TRUE);}
    /**
     * The full calendar format spells out the weekday and month and pads the day to two digits;
     * the calendar style defaults to "short".
     */
    public static String getScheduleCalendarFullFormat()        {return Settings.getString("CONFIG_schedule_calendar_full_format", "EEEE, MMMM dd");}
    public static String getScheduleCalendarStyle()             {return Settings.getString("CONFIG_schedule_calendar_style", "short");}
    /**
     * A new empty JSONObject is built on each call and passed as the default, so no default object
     * is shared between calls.
     */
    public static JSONObject getErrorMessageMapping()           {return Settings.getJSONObjectOrDefault("CONFIG_error_message_mapping", new JSONObject());}
    /**
     * The default is Long.MAX_VALUE, the largest long, so an unconfigured offset is as large as a
     * long can be; any code doing arithmetic with this value has to allow for that.
     */
    public static long getFeedbackTimeStartOffset()             {return Settings.getLong("CONFIG_feedback_time_start_offset", Long.MAX_VALUE);}

    public static boolean isFavoriteSyncOnClick()               {return Settings.getBoolean("CONFIG_favorite_sync_on_click", Boolean.TRUE);}
    public static boolean isFavoriteViewSyncOnLoad()            {return Settings.getBoolean("CONFIG_favorite_view_sync_onload", Boolean.TRUE);}
    public static boolean isWebviewOpenPdfInGoogleDriveEnabled(){return Settings.getBoolean("CONFIG_webview_open_pdf_in_googledrive", Boolean.TRUE);}
    public static boolean isWebviewViewportEnabled()            {return Settings.getBoolean("CONFIG_webview_enable_viewport", Boolean.TRUE);}
    public static boolean isWebviewOfflineCachingForced()       {return Settings.getBoolean("CONFIG_webview_force_offline_caching", Boolean.TRUE);}
    public static boolean isDetailEventViewForced()             {return Settings.getBoolean("CONFIG_force_detail_event_view", Boolean.FALSE);}
    public static boolean isActionLinkPortraitLocked()          {return Settings.getBoolean("CONFIG_lock_action_link_portrait", Boolean.FALSE);}
    public static boolean isDeviceOrientationLocked()           {return Settings.getBoolean("CONFIG_lock_device_orientation", Boolean.FALSE);}

    public static String getSessionLiveMessageLocale()          {return Settings.getRawString("CONFIG_session_live_message_locale");}
    public static String getSessionLiveMessageDateFormat()      {return Settings.getString("CONFIG_session_live_message_date_format", "MMMM dd 'at' h:mm a");}
    public static JSONObject getSessionLive()                   {return Settings.getJSONObject("CONFIG_session_live");}

    /**
     * Same class-resolution path as the loader class, with MEGActivity.class as the fallback type.
     */
    public static Class<?> getMultieventPickerClass()           {return UiUtils.getConfiguredClass("CONFIG_multievent_picker_class", MEGActivity.class);}
    /**
     * The default is an SQL ORDER BY fragment: sort_order first, then name compared
     * case-insensitively through SQLite's COLLATE NOCASE, then time_start. A configured value
     * replaces the whole fragment, not just one column.
     */
    public static String getEventListOrderBy()                  {return Settings.getString("CONFIG_event_list_order_by", "event.sort_order, event.name COLLATE NOCASE, event.time_start");}
    /**
     * Default delay of 1500 ms between repeated barcode scans; the vision-based scanner flag
     * defaults to TRUE.
     */
    public static long getBarcodeScannerRepeatDelayMs()         {return Settings.getLong("CONFIG_barcode_scanner_repeat_delay_milliseconds", 1500);}
    public static boolean isBarcodeScannerGoogleVisionEnabled() {return Settings.getBoolean("CONFIG_barcode_scanner_enable_google_vision", Boolean.TRUE);}
    public static boolean isSatelliteMapView()                  {return Settings.getBoolean("CONFIG_satellite_map_view", Boolean.FALSE);}
    public static boolean isFindMyLocationEnabled()             {return Settings.getBoolean("CONFIG_find_my_location", Boolean.TRUE);}
    /**
     * Default pin cap is 150.
     */
    public static int getMapMaxPins()                           {return Settings.getInt("CONFIG_map_max_pins", 150);}

    /**
     * Column counts default to 2 in portrait and 3 in landscape; each is a separate key, so
     * setting one does not change the other.
     */
    public static int getPsnMessageCollectionColumnsCount()     {return Settings.getInt("CONFIG_psn_message_collection_columns_count", 2);}
    public static int getPsnMessageCollectionColumnsCountLandscape() {return Settings.getInt("CONFIG_psn_message_collection_columns_count_landscape", 3);}
    public static boolean isPsnCommentsInvalidAllowed()         {return Settings.getBoolean("CONFIG_psn_comments_allow_invalid", Boolean.TRUE);}
    /**
     * Both alphabet-related lookups take their fallback from the caller, so each list class can
     * keep its own default while sharing one key.
     */
    public static boolean isEventListAlphaHeaderEnabled(boolean classDefault) {return Settings.getBoolean("CONFIG_event_list_enable_alpha_header", classDefault);}
    public static boolean isEventListScrollAlphaIndexerEnabled(boolean classDefault) {return Settings.getBoolean("CONFIG_event_list_enable_scroll_alpha_indexer", classDefault);}

    /**
     * The default is derived rather than literal: 15 * 60000 = 900000, then divided by 1000, gives
     * 900 seconds, that is fifteen minutes. The multiplication happens first in int and stays far
     * below the int limit.
     */
    public static int getDatabaseCheckMinDelaySeconds()        {return Settings.getInt("CONFIG_database_check_min_delay_seconds", 15 * (int)DateUtils.MINUTE_IN_MILLIS / (int)DateUtils.SECOND_IN_MILLIS);}
    /**
     * Prompt count defaults to 1 and favourite degree to 2.
     */
    public static int getFavoritingPromptCount() {return Settings.getInt("CONFIG_number_of_times_to_prompt_from_favoriting", 1);}
    public static int getFavoriteDegreeMax() {return Settings.getInt("CONFIG_favorite_degree_max", 2);}
    public static boolean isQuickPlayScheduleListIconEnabled() {return Settings.getBoolean("CONFIG_enable_quick_play_schedule_list_icon", Boolean.TRUE);}
    public static boolean isQuickPlayScheduleListPlayEnabled() {return Settings.getBoolean("CONFIG_enable_quick_play_schedule_list_play", Boolean.FALSE);}
    /**
     * Footfall tracking defaults to off; its sync delay defaults to 300 and its endpoint to a
     * fixed https address used when no URL is configured.
     */
    public static int getIndoorFootfallTrackSyncDelay() {return Settings.getInt("CONFIG_indoor_footfall_track_sync_delay", 300);}
    public static String getIndoorFootfallTrackUrl() {return Settings.getString("CONFIG_indoor_footfall_track_url", "https://util.vendor.example/indoor/track");}
    public static boolean isIndoorFootfallTrackingEnabled() {return Settings.getBoolean("CONFIG_indoor_footfall_tracking_enabled", Boolean.FALSE);}

    /**
     * Comma-split like the other array lookups; no fallback is passed here.
     */
    public static String[] getExcludedIndexDisplayTypesNonLoggedIn() {return Settings.getSplitString("CONFIG_excluded_index_display_types_non_logged_in", ",");}

    /**
     * Login prompts default to 0 attempts and rating prompts to 3.
     */
    public static int getLoginPromptAttempts() {return Settings.getInt("CONFIG_login_prompt_attempts", 0);}
    public static int getRatingPromptAttempts() {return Settings.getInt("CONFIG_rating_prompt_attempts", 3);}

    @Deprecated
    public static boolean isSearchEventTypeCategoryShown()      {return Settings.getBoolean("CONFIG_search_show_event_type_category", Boolean.FALSE);}
    public static boolean isDidNotAttendButtonEnabled()         {return Settings.getBoolean("CONFIG_feedback_enable_did_not_attend_button", Boolean.FALSE);}
    public static boolean isCategoryColorInScheduleLeftJoinAllowed() {return Settings.getBoolean("CONFIG_category_color_in_schedule_allow_left_join", Boolean.FALSE);}
    public static boolean isAttendeeMultiProfileEnabled()        {return Settings.getBoolean("CONFIG_attendee_multi_profile", Boolean.TRUE);}
    public static boolean isAttendeeMultiExternalAccountEnabled(){return Settings.getBoolean("CONFIG_attendee_multi_external_account", Boolean.TRUE);}
    public static boolean isAttendeeCategoryMandatory()         {return Settings.getBoolean("CONFIG_attendee_category_mandatory", Boolean.FALSE);}
    public static boolean isMeetingsEnabled()                   {return Settings.getBoolean("CONFIG_meetings_enabled", Boolean.TRUE);}
    public static boolean isMeetingRowThumbnailShown()          {return Settings.getBoolean("CONFIG_show_meeting_row_thumbnail", Boolean.FALSE);}

    public static boolean isOpenInBrowserMenuOptionShown()        {return Settings.getBoolean("CONFIG_open_in_browser_menu_option", Boolean.TRUE);}

    public static boolean isInvalidAttendeesAllowed()           {return Settings.getBoolean("CONFIG_allow_invalid_attendees", Boolean.TRUE);}

    /**
     * Search is on by default while search tabs are off; the venue and attendee search keys that
     * follow are marked deprecated.
     */
    public static boolean isSearchEnabled()                     {return Settings.getBoolean("CONFIG_enable_search", Boolean.TRUE);}
    public static boolean isSearchTabsEnabled()                 {return Settings.getBoolean("CONFIG_enable_search_tabs", Boolean.FALSE);}
    @Deprecated
    public static boolean isVenueSearchEnabled()                {return Settings.getBoolean("CONFIG_enable_venue_search", Boolean.TRUE);}
    @Deprecated
    public static boolean isAttendeeSearchEnabled()             {return Settings.getBoolean("CONFIG_enable_attendee_search", Boolean.TRUE);}
    public static boolean isLegacySearchEnabled()               {return Settings.getBoolean("CONFIG_search_legacy_enabled", Boolean.TRUE);}
    /**
     * This key defaults to 3, while the deprecated getSearchMinChar reads a different key with a
     * default of 2, so the two can disagree.
     */
    public static int getSearchMinimumCharacterLength()         {return Settings.getInt("CONFIG_search_minimum_character_length", 3);}

    /**
     * getBooleanRes receives a resource id from DefaultPrefs instead of a literal, so the fallback
     * for these two opt-ins comes from boolean resources.
     */
    public static boolean isAnalyticsOptinShown()               {return Settings.getBooleanRes("CONFIG_settings_show_analytics_optin", DefaultPrefs.showAnalyticsOptin);}
    public static boolean isAnalyticsTrackUserIdShown()         {return Settings.getBooleanRes("CONFIG_settings_show_analytics_track_user_id", DefaultPrefs.showAnalyticsTrackUserId);}
    public static boolean isDirectMessageOptinShown()           {return Settings.getBoolean("CONFIG_settings_show_direct_message_optin", Boolean.TRUE);}
    public static Boolean isTermsConditionsShown()               {return Settings.getBoolean("CONFIG_settings_show_terms_conditions", Boolean.FALSE);}
    public static boolean isPollSeparateDetails()               {return Settings.getBoolean("CONFIG_poll_separate_details", Boolean.TRUE);}
    public static boolean isVotingEnabled()                     {return Settings.getBoolean("CONFIG_voting_enabled", Boolean.FALSE);}
    /**
     * The voting detail display type defaults to the literal "et_voting".
     */
    public static String getVotingDetailDisplayType()           {return Settings.getString("CONFIG_voting_detail_display_type", "et_voting");}
    /**
     * Descriptions default to 4 lines before the show-more control is applied.
     */
    public static int getDescriptionShowMoreMaxLines()          {return Settings.getInt("CONFIG_description_show_more_max_lines", 4);}

    /**
     * Falls back to the general event row thumbnail flag, which itself defaults to TRUE, so both
     * stay in step unless this key is set.
     */
    public static boolean isVenueDetailsEventRowThumbnailShown(){return Settings.getBoolean("CONFIG_venue_details_show_event_row_thumbnail", isEventRowThumbnailShown());}
    public static boolean isVenueRowThumbnailShown()            {return Settings.getBoolean("CONFIG_show_venue_row_thumbnail", Boolean.TRUE);}
    public static boolean isDocumentNoDocShown()                {return Settings.getBoolean("CONFIG_document_show_no_doc", Boolean.FALSE);}

    /**
     * Schedule colouring and left images both default to FALSE.
     */
    public static boolean isCategoryColorInScheduleEnabled()    {return Settings.getBoolean("CONFIG_enable_category_color_in_schedule", Boolean.FALSE);}
    public static boolean isEventLeftImageInScheduleEnabled()   {return Settings.getBoolean("CONFIG_enable_event_left_image_in_schedule", Boolean.FALSE);}


    /**
     * Category list behaviour: headers, thumbnails and titles default to TRUE, while the all-cell
     * hiding, the all-row thumbnail, images, header image, hidden header and parent display
     * default to FALSE.
     */
    public static boolean isCategoryListAllCellHidden()         {return Settings.getBoolean("CONFIG_category_list_hide_all_cell", Boolean.FALSE);}
    public static boolean isCategoryListHeadersEnabled()        {return Settings.getBoolean("CONFIG_enable_category_list_headers", Boolean.TRUE);}
    public static boolean isCategoryRowThumbnailShown()         {return Settings.getBoolean("CONFIG_show_category_row_thumbnail", Boolean.TRUE);}
    public static boolean isCategoryRowAllThumbnailShown()      {return Settings.getBoolean("CONFIG_show_category_row_all_thumbnail", Boolean.FALSE);}
    public static boolean isCategoryImageEnabled()              {return Settings.getBoolean("CONFIG_enable_category_image", Boolean.FALSE);}
    public static boolean isCategoryHeaderImageEnabled()        {return Settings.getBoolean("CONFIG_enable_category_header_image", Boolean.FALSE);}
    public static boolean isCategoryHeaderHidden()              {return Settings.getBoolean("CONFIG_category_hide_header", Boolean.FALSE);}
    public static boolean isCategoryTitleShown()                {return Settings.getBoolean("CONFIG_show_category_title", Boolean.TRUE);}
    public static boolean isParentCategoryShown()               {return Settings.getBoolean("CONFIG_show_parent_category", Boolean.FALSE);}
    public static boolean isCategoryClickFilterOnly()           {return Settings.getBoolean("CONFIG_category_click_filter_only", Boolean.FALSE);}
    /**
     * The key ends with the type argument exactly as given: "venue" reads
     * CONFIG_enable_category_filter_venue, and each type defaults to FALSE independently.
     */
    public static boolean isCategoryFilterEnabled(String type)  {return Settings.getBoolean("CONFIG_enable_category_filter_" + type, Boolean.FALSE);}
    public static boolean isFavoriteEnabled()                   {return Settings.getBoolean("CONFIG_enable_favorite", Boolean.TRUE);}
    public static boolean isFavoriteRankEnabled()               {return Settings.getBoolean("CONFIG_enable_favorite_rank", Boolean.FALSE);}
    public static boolean showFlag()                            {return Settings.getBoolean("CONFIG_show_flag", Boolean.FALSE);}
    public static boolean isEventDetailsScheduleTimeOnly()      {return Settings.getBoolean("CONFIG_event_details_schedule_time_only", Boolean.FALSE);}
    public static boolean isPackagedOverlaysEnabled()           {return Settings.getBoolean("CONFIG_enable_packaged_overlays", Boolean.FALSE);}
    public static boolean isMapTilesPrefetchEnabled()           {return Settings.getBoolean("CONFIG_enable_map_tiles_prefetch", Boolean.FALSE);}
    public static String getDetailsDisplayTypeFilter()          {return Settings.getRawString("CONFIG_details_display_type_filter");}
    public static String getEntityNameFilter()                  {return Settings.getRawString("CONFIG_entity_name_filter");}
    public static String getDefaultDateTimeFormat()             {return Settings.getString("CONFIG_default_date_time_format", "EEEE, MMMM d");}
    public static boolean isEventRowThumbnailShown()            {return Settings.getBoolean("CONFIG_show_event_row_thumbnail", Boolean.TRUE);}
    public static boolean isScheduleTopFilterEnabled()          {return Settings.getBoolean("CONFIG_enable_schedule_tab_top_filter", Boolean.FALSE);}
    public static boolean isScheduleTopfilterSelectorRolloverEnabled() {return Settings.getBoolean("CONFIG_enable_schedule_topfilter_selector_rollover", Boolean.FALSE);}
    /**
     * Builds the key by appending className unchanged, so the case of the argument must match the
     * configured key.
     */
    public static boolean isFavoriteSeparatorEnabledFor(String className){return Settings.getBoolean("CONFIG_enable_favorite_separator_for_" + className, Boolean.FALSE);}
    public static int getFeedbackHidePastEventBufferSeconds()   {return Settings.getInt("CONFIG_feedback_hide_past_event_buffer_seconds", 0);}
    public static String getFeedbackEventTypeLinkEntities()     {return Settings.getRawString("CONFIG_feedback_event_type_link_entities");}
    public static String getFeedbackEventTypeLinkObjTypes()     {return Settings.getRawString("CONFIG_feedback_event_type_link_obj_types");}
    /**
     * Falls back to isEventRowThumbnailShown in the same way as the venue-details variant.
     */
    public static boolean isIndexDetailsEventRowThumbnailShown(){return Settings.getBoolean("CONFIG_index_details_show_event_row_thumbnail", isEventRowThumbnailShown());}
    public static boolean isDetailsHeaderCategoryColorEnabled() {return Settings.getBoolean("CONFIG_enable_details_header_category_color", Boolean.FALSE);}
    /**
     * Here className sits in the middle of the key: "Schedule" reads
     * CONFIG_enable_Schedule_top_filter.
     */
    public static boolean isTopFilterEnabledFor(String className){return Settings.getBoolean("CONFIG_enable_" + className + "_top_filter", Boolean.FALSE);}
    public static String getFavoritableOnFavoriteMessage(int favoriteAmount) {
        // The key suffix is the absolute value of favoriteAmount, so -2 and 2 both read the key
        // ending in _2; unset keys fall back to a string resource.
        return Settings.getStringResOrDefault("CONFIG_unfavoritable_on_favorite_message_" + Math.abs(favoriteAmount), StringIds2.unfavoritableOnFavoriteMessage);
    }

    public static boolean isScheduleCategoryFilterAnd()         {return Settings.getBoolean("CONFIG_schedule_category_filter_and", Boolean.FALSE);}
    public static boolean isScheduleShowAll()                   {return Settings.getBoolean("CONFIG_schedule_show_all", Boolean.FALSE);}
    public static boolean isScheduleClosestDaySelected()        {return Settings.getBoolean("CONFIG_schedule_select_closest_day", Boolean.TRUE);}
    /**
     * The fallback is an integer resource read on each call, so this needs a usable context even
     * when the key is set.
     */
    public static int getScheduleHourDayStart()                 {return Settings.getInt("CONFIG_schedule_hour_day_start", Controller.getContext().getResources().getInteger(Fonts.scheduleHourDayStart));}

    public static boolean isEventRegistrationPopupEnabled()     {return Settings.getBoolean("CONFIG_event_registration_popup_enabled", Boolean.TRUE);}
    public static boolean isEventRegistrationPopupTitleEnabled(){return Settings.getBoolean("CONFIG_event_registration_popup_title_enabled", Boolean.TRUE);}
    public static boolean isEventRegistrationPopupPositiveEnabled() {return Settings.getBoolean("CONFIG_event_registration_popup_positive_enabled", Boolean.TRUE);}
    public static boolean isEventRegistrationPopupNegativeEnabled() {return Settings.getBoolean("CONFIG_event_registration_popup_negative_enabled", Boolean.TRUE);}
    public static boolean isEventRegistrationNoRequest()        {return Settings.getBoolean("CONFIG_event_registration_no_request", Boolean.FALSE);}

    public static boolean isIndexEventCountShown() {return Settings.getBoolean("CONFIG_index_show_event_count", Boolean.TRUE);}

    public static boolean isPollPvalueShown() {return Settings.getBoolean("CONFIG_poll_show_pvalue", Boolean.TRUE);}
    public static boolean isPollVotesCountShown() {return Settings.getBoolean("CONFIG_poll_show_votes_count", Boolean.TRUE);}

    public static boolean isTime24HoursForced() {return Settings.getBoolean("CONFIG_force_time_24_hours", Boolean.FALSE);}
    public static boolean isAnonymousStreamMessagingCheckBoxHidden() {return Settings.getBoolean("CONFIG_hide_anonymous_stream_messaging_check_box", Boolean.FALSE);}
    public static boolean isZeroMinutesHidden(){return Settings.getBoolean("CONFIG_hide_zero_minutes", Boolean.FALSE);}
    public static boolean isUrbanAirshipNamedUserEnabled() {return Settings.getBoolean("CONFIG_urban_airship_named_user_enabled", Boolean.FALSE);}
    public static boolean isMapFilterCategories() {return Settings.getBoolean("CONFIG_map_filter_categories", Boolean.TRUE);}
    public static boolean isMapFilterFavorites() {return Settings.getBoolean("CONFIG_map_filter_favorites", Boolean.TRUE);}
    public static boolean isMapPinFilterHidden(){return Settings.getBoolean("CONFIG_map_hide_pin_filter", Boolean.FALSE);}
    public static boolean isPsnAnonymousMessagesShown() {return Settings.getBoolean("CONFIG_psn_show_anonymous_messages", Boolean.FALSE);}
    /**
     * The default tile pattern is the comma-separated string "3,1,1,2", returned as text.
     */
    public static String getDiscoverTilePattern() {return Settings.getString("CONFIG_discover_tile_pattern", "3,1,1,2");}
    public static boolean isMapBottomBarUppercaseForced() {return Settings.getBoolean("CONFIG_map_bottom_bar_force_uppercase", Boolean.TRUE);}
    /**
     * An empty string is the default profile tile.
     */
    public static String getMyProfileTile() {return Settings.getString("CONFIG_my_profile_tile", "");}
    public static boolean isMyProfileSettingsShown() {return Settings.getBoolean("CONFIG_my_profile_show_settings", Boolean.TRUE);}
    public static boolean isMyProfileSettingsInTopBarShown() {return Settings.getBoolean("CONFIG_my_profile_show_settings_in_top_bar", Boolean.TRUE);}
    public static boolean isPasswordInputTextShown() {return Settings.getBoolean("CONFIG_show_password_input_text", Boolean.FALSE);}

    public static boolean isIndexCategoryShowAllInParent() { return Settings.getBoolean("CONFIG_index_category_show_all_in_parent", Boolean.FALSE); }

    public static JSONArray getGameCodeInputMethods() {return Settings.getJSONArray("CONFIG_game_code_input_methods");}
    public static boolean isGameSaveActionsBeforeLogin() {return Settings.getBoolean("CONFIG_game_save_actions_before_login", Boolean.FALSE);}
    public static boolean isStartStopTimeDisplayed() {return Settings.getBoolean("CONFIG_start_stop_time_display", Boolean.FALSE);}

    public static boolean isAboutSectionsLeftImageShown() {return Settings.getBoolean("CONFIG_about_sections_show_left_image", Boolean.TRUE);}
    public static boolean isPendingFeedbackFavoriteIconShown() {return Settings.getBoolean("CONFIG_show_pending_feedback_favorite_icon", Boolean.TRUE);}
    /**
     * The key is spelled as written here, and configuration must use exactly that spelling; the
     * default is 2.
     */
    public static int getAddCalendarEventsProgressCount() {
        return Settings.getInt("CONFIG_add_calender_nb_events_show_progress", 2);
    }

    public static boolean isDetailsSubeventHighlightFavorited() {
        return Settings.getBoolean("CONFIG_enable_details_subevent_highlight_favorited", Boolean.FALSE);
    }

    public static String getSponsorsCategoryName() {
        // The sponsors category name defaults to the literal "Sponsors".
        return Settings.getString("CONFIG_sponsors_category_name", "Sponsors");
    }

    public static boolean isSideMenuPidIconShown() {return Settings.getBoolean("CONFIG_show_side_menu_pid_icon", Boolean.TRUE);}
    public static boolean isSideMenuSearchShown() {return Settings.getBoolean("CONFIG_show_side_menu_search", Boolean.FALSE);}

    public static boolean isFavouritesNavigationToolbarShown() {
        return Settings.getBoolean("CONFIG_favourites_show_navigation_controller_toolbar", Boolean.TRUE);
    }

    /**
     * Reminders default to enabled.
     */
    public static boolean isRemindersEnabled() {return Settings.getBoolean("CONFIG_enable_reminders", Boolean.TRUE);}

    public static boolean isMapVenueListShown() {return Settings.getBoolean("CONFIG_show_map_venue_list", Boolean.TRUE);}
    @Deprecated
    public static boolean isIndexSearchEnabled() {return Settings.getBoolean("CONFIG_enable_index_search", Boolean.TRUE);}
    @Deprecated
    public static int getSearchMinChar() {return Settings.getInt("CONFIG_search_min_char", 2);}
    /**
     * Index categories default to a single level.
     */
    public static int getIndexCategoriesLevels() {return Settings.getInt("CONFIG_index_categories_levels", 1);}

    /**
     * The download prompt interval defaults to 30.
     */
    public static int getDbDownloadPromptInterval() {return Settings.getInt("CONFIG_db_download_prompt_interval", 30);}
    public static boolean isAboutSendFeedbackShown() {return Settings.getBoolean("CONFIG_about_display_send_feedback", Boolean.TRUE);}
    public static boolean isLogoutShown() {
        return Settings.getBoolean("CONFIG_settings_show_logout", Boolean.TRUE);
    }

    public static boolean isDetailsBlurredBgEnabled() {return Settings.getBoolean("CONFIG_details_enable_blurred_bg", Boolean.FALSE);}
    /**
     * Falls back to the blurred-background flag, so enabling blur alone also makes the action bar
     * transparent, unless this key overrides it.
     */
    public static boolean isDetailsTransparentActionBarEnabled() {return Settings.getBoolean("CONFIG_details_transparent_action_bar_enabled", isDetailsBlurredBgEnabled());}
    public static boolean isDetailsHeaderPictureZoomIcEnabled() {return Settings.getBoolean("CONFIG_details_header_picture_zoom_ic_enable", Boolean.FALSE);}
    public static boolean isOceanMapCentreButtonForced() {return Settings.getBoolean("CONFIG_map_force_ocean_map_show_centre_button", Boolean.FALSE);}
    public static boolean isEdittextCustomFontUsed() {return Settings.getBoolean("CONFIG_edittext_use_custom_font", Boolean.TRUE);}

    public static boolean isFavoritesIndexScrollAlphaIndexShown() {return Settings.getBoolean("CONFIG_favorites_index_show_scroll_alpha_index", Boolean.TRUE);}
    public static boolean isFavoritesIndexAutoHeaderShown() {return Settings.getBoolean("CONFIG_favorites_index_show_auto_header", Boolean.FALSE);}
    public static boolean isFavoritesIndexTierHeaderShown() {return Settings.getBoolean("CONFIG_favorites_index_show_tier_header", Boolean.TRUE);}

    public static boolean isDetailFeedbackShownAtTimeStart() {
        return Settings.getBoolean("CONFIG_detail_feedback_show_at_time_start", Boolean.FALSE);
    }

    public static boolean isSyncLogoutInBottombarShown() {return Settings.getBoolean("CONFIG_sync_show_logout_in_bottombar", Boolean.FALSE);}
    public static boolean isSyncToWebButtonHiddenWhenLoggedOut() {return Settings.getBoolean("CONFIG_sync_to_web_button_item_hide_logged_out", Boolean.FALSE);}

    public static boolean isMapBoundingBoxEnabled() {return Settings.getBoolean("CONFIG_map_enable_bounding_box", Boolean.FALSE);}

    /**
     * The alphabetical header reads the data extension "desc" unless configured otherwise.
     */
    public static String getAlphabeticalListHeaderDataExt() {return Settings.getString("CONFIG_alphabetical_list_header_data_ext_key", "desc");}

    /**
     * The default is Integer.MAX_VALUE - 1, which is 2147483646 lines.
     */
    public static int getAlphabeticalListHeaderMaxLines() {return Settings.getInt("CONFIG_alphabetical_list_header_max_lines", Integer.MAX_VALUE - 1);}

    public static boolean isAlphabeticalListHeaderEnabled() {return Settings.getBoolean("CONFIG_alphabetical_list_header_enabled", Boolean.FALSE);}

    public static boolean isFavoritesNavbarExportAllEnabled() {
        return Settings.getBoolean("CONFIG_enable_favorites_navbar_export_all", Boolean.FALSE);}

    public static boolean isExportNoteGlobalEnabled() {return Settings.getBoolean("CONFIG_enable_export_note_global", Boolean.TRUE);}

    public static boolean isExportNoteDetailEnabled() {return Settings.getBoolean("CONFIG_enable_export_note_detail", Boolean.TRUE);}

    @Deprecated
    public static boolean isEventSearchEnabled() {return Settings.getBoolean("CONFIG_enable_event_search", Boolean.TRUE);}
    public static boolean isSubCategoryRecordsAmountInCellHidden() {return Settings.getBoolean("CONFIG_sub_category_records_amt_in_cell_hide", Boolean.FALSE);}
    public static boolean isMapSingleRegionTopbarHidden() {return Settings.getBoolean("CONFIG_map_hide_single_region_topbar", Boolean.TRUE);}
    public static boolean isTimezoneAlwaysHidden() {return Settings.getBoolean("CONFIG_always_hide_timezone", Boolean.FALSE);}
    public static int getMapZoomMaxOffset() {return Settings.getInt("CONFIG_map_zoom_max_offset", 0);}
    /**
     * The ticket sync window defaults to 60000.
     */
    public static long getTicketSyncWindow() {return Settings.getLong("CONFIG_ticket_sync_window", 60000L);}
    /**
     * With both defaults the audio buffer is 32 segments of 64 KB, which is 2048 KB in total; each
     * factor is a separate key.
     */
    public static int getMediaPlayerAudioBufferSegmentCount() {return Settings.getInt("CONFIG_android_media_player_audio_buffer_segment_count", 32);}
    public static int getMapZoomMinOffset() {return Settings.getInt("CONFIG_map_zoom_min_offset", 0);}
    @Deprecated
    public static boolean isSearchEventCategoryShown() {return Settings.getBoolean("CONFIG_search_show_event_category", Boolean.FALSE);}
    public static int getMediaPlayerAudioBufferSegmentSizeKb() {return Settings.getInt("CONFIG_android_media_player_audio_buffer_segment_size_KB", 64);}
    public static int getMapZoomOffset() {return Settings.getInt("CONFIG_map_zoom_offset", 0);}
    /**
     * Buffer thresholds default to 2000 ms before start and 4000 ms when rebuffering; both are
     * separate keys.
     */
    public static int getMediaPlayerMinBufferMs() {return Settings.getInt("CONFIG_android_media_player_min_buffer_ms", 2000);}
    public static boolean isMapsDownloadAllOverlays() {return Settings.getBoolean("CONFIG_maps_download_all_overlays", Boolean.FALSE);}
    public static int getMediaPlayerMinRebufferMs() {return Settings.getInt("CONFIG_android_media_player_min_rebuffer_ms", 4000);}
    public static boolean isMapsUsePackaged() {return Settings.getBoolean("CONFIG_maps_use_packaged", Boolean.TRUE);}
    public static boolean isApiAppendLang() {return Settings.getBoolean("CONFIG_api_append_lang", Boolean.TRUE);}
    public static String getAroundMeVenueDefaultTab() {return Settings.getRawString("CONFIG_around_me_venue_default_tab");}
    public static boolean isFilterScreenCategoriesEnabled() {return Settings.getBoolean("CONFIG_filter_screen_filter_categories", Boolean.FALSE);}
    public static int getMultiMessageDelaySeconds() {return Settings.getInt("CONFIG_multi_message_delay_seconds", 5);}
    // Falls back to the skip-venue-detail setting when not configured
    public static boolean isVenueFallthroughToEventType() {return Settings.getBoolean("CONFIG_venue_fallthrough_to_event_type", Settings.getBoolean("CONFIG_skip_venue_detail", Boolean.TRUE));}
    public static boolean isFilterScreenPriceEnabled() {return Settings.getBoolean("CONFIG_filter_screen_filter_price", Boolean.FALSE);}
    public static boolean isVenueFilterWhatsonShown() {return Settings.getBoolean("CONFIG_venue_filter_show_whatson", Boolean.FALSE);}
    public static boolean isFilterScreenTimeSliderEnabled() {return Settings.getBoolean("CONFIG_filter_screen_filter_time_slider", Boolean.FALSE);}
    public static boolean isAttendeeJsonDataExtensionsEnabled() {return Settings.getBoolean("CONFIG_attendee_json_data_extensions", Boolean.FALSE);}
    public static boolean isFilterScreenTopFilterEnabled() {return Settings.getBoolean("CONFIG_filter_screen_filter_top_filter", Boolean.FALSE);}
    @Deprecated
    public static boolean isSearchTopfiltersEnabled() {return Settings.getBoolean("CONFIG_enable_search_topfilters", Boolean.FALSE);}
    public static boolean isFilterScreenFriendsEnabled() {return Settings.getBoolean("CONFIG_filter_screen_friends", Boolean.FALSE);}
    public static String getNetworkingTabs() {return Settings.getString("CONFIG_networking_tabs", "");}
    /**
     * Non-registering roles come back as a comma-split array.
     */
    public static String[] getNonregisteringRoles() {return Settings.getSplitString("CONFIG_nonregistering_roles", ",");}
    public static JSONArray getNoteTabs() {
        // The default is a JSON string with four tabs, Schedule, Speaker, Attendee and Venue, each
        // naming its table and a short type code ("e", "et", "a", "v"); a configured array
        // replaces all four.
        return Settings.getJSONArrayOrDefault("CONFIG_note_tabs",
                "[{\"tab_name\":\"Schedule\",\"sql_table\":\"event\",\"type\":\"e\"},{\"tab_name\":\"Speaker\",\"sql_table\":\"event_type\",\"type\":\"et\"},{\"tab_name\":\"Attendee\",\"sql_table\":\"attendee\",\"type\":\"a\"},{\"tab_name\":\"Venue\",\"sql_table\":\"venue\",\"type\":\"v\"}]");
    }
    /**
     * The banner animation is a long defaulting to 1 second, but the duration is a double
     * defaulting to 5.0, so fractional durations are possible only for the latter.
     */
    public static long getWhatsonBannerAnimationSec() {return Settings.getLong("CONFIG_whatson_banner_animation_sec", 1L);}
    public static double getWhatsonBannerDurationSec() {return Settings.getDouble("CONFIG_whatson_banner_duration_sec", 5.0);}
    public static boolean isWhatsonBannerSliding() {return Settings.getBoolean("CONFIG_whatson_banner_sliding", Boolean.TRUE);}
    public static boolean isActionsFeedbackActionEnabled() {return Settings.getBoolean("CONFIG_actions_feedback_action_enabled", Boolean.FALSE);}
    public static boolean isPasswordRecoveryEnabled() {return Settings.getBoolean("CONFIG_password_recovery_enabled", Boolean.FALSE);}
    public static boolean isEventDetailsScheduleEventTimeOnlyShown() {return Settings.getBoolean("CONFIG_event_details_schedule_event_show_time_only", Boolean.FALSE);}
    public static boolean isPasswordRecoveryOpenExternal() {return Settings.getBoolean("CONFIG_password_recovery_open_external", Boolean.TRUE);}
    public static boolean isBeaconAllEnabled() {return Settings.getBoolean("CONFIG_beacon_all_enable", Boolean.FALSE);}
    public static boolean isPasswordlessLoginEnabled() {return Settings.getBoolean("CONFIG_passwordless_login_enabled", Boolean.FALSE);}
    /**
     * Denied OS versions default to an empty string, while the device list is a raw string with no
     * fallback.
     */
    public static String getBeaconDeniedOsVersions() {return Settings.getString("CONFIG_beacon_android_denied_os_versions", "");}
    public static String getBeaconDevices() {return Settings.getRawString("CONFIG_beacon_android_devices");}
    public static boolean isMuteButtonIgnored() {return Settings.getBoolean("CONFIG_ignore_mute_button", Boolean.FALSE);}
    public static boolean isAttendeeRowThumbnailShown() {return Settings.getBoolean("CONFIG_show_attendee_row_thumbnail", Boolean.TRUE);}
    public static boolean isAboutAppSettingsShown() {return Settings.getBoolean("CONFIG_about_display_app_settings", Boolean.TRUE);}
    /**
     * Distinct child counting in index categories defaults to TRUE.
     */
    public static boolean isIndexCategoryCountChildrenDistinct() {return Settings.getBoolean("CONFIG_index_category_count_children_distinct", Boolean.TRUE);}
    public static boolean isAboutPoweredByShown() {return Settings.getBoolean("CONFIG_about_display_powered_by", Boolean.TRUE);}
    public static boolean isConflictFavoriteCheckEnabled() {return Settings.getBoolean("CONFIG_conflict_favorite_check_enable", Boolean.FALSE);}
    public static boolean isAboutRateThisAppShown() {return Settings.getBoolean("CONFIG_about_display_rate_this_app", Boolean.TRUE);}
    /**
     * Registration checks: required-only defaults to TRUE, the conflict check itself to FALSE.
     */
    public static boolean isConflictRegistrationCheckRequiredOnly() {return Settings.getBoolean("CONFIG_conflict_registration_check_required_only", Boolean.TRUE);}
    public static boolean isIndexScheduleSectionFallthroughToVenue() {return Settings.getBoolean("CONFIG_index_schedule_section_fallthrough_to_venue", Boolean.FALSE);}
    public static boolean isConflictRegistrationConflictCheckEnabled() {return Settings.getBoolean("CONFIG_conflict_registration_conflict_check_enable", Boolean.FALSE);}
    public static boolean isDetailsHeaderSubtitleShown() {return Settings.getBoolean("CONFIG_show_details_header_subtitle", Boolean.TRUE);}
    public static boolean isAboutTellAFriendShown() {return Settings.getBoolean("CONFIG_about_display_tell_a_friend", Boolean.TRUE);}
    public static boolean isAdBannerStartingPositionRandomized() {return Settings.getBoolean("CONFIG_randomize_ad_banner_starting_position", Boolean.TRUE);}
    public static boolean isDetailsSubtitleCategoriesShown() {return Settings.getBoolean("CONFIG_show_details_subtitle_categories", Boolean.TRUE);}
    public static boolean isFavNotesIndexDefaultHeaderUsed() {return Settings.getBoolean("CONFIG_fav_notes_index_use_default_header", Boolean.FALSE);}
    public static JSONArray getFavTabs() {
        // Default favourite tabs: Schedule, Speaker and Venue with style "fav"; unlike the note
        // tabs there is no Attendee entry.
        return Settings.getJSONArrayOrDefault("CONFIG_fav_tabs",
                "[{\"tab_name\":\"Schedule\",\"type\":\"e\",\"sql_table\":\"event\",\"style\": \"fav\"}, {\"tab_name\":\"Speaker\",\"type\":\"et\",\"sql_table\":\"event_type\",\"style\": \"fav\"}, {\"tab_name\":\"Venue\",\"type\":\"v\",\"sql_table\":\"venue\",\"style\": \"fav\"}]");
    }
    /**
     * Both registration value lists default to an empty array rather than null.
     */
    public static String[] getRegistrationAlertValues() {return Settings.getStringArray("CONFIG_registration_alert_values", new String[0]);}
    public static boolean isAccessRestrictionUserRolesEnabled() {return Settings.getBoolean("CONFIG_access_restriction_user_roles_enabled", Boolean.FALSE);}
    public static boolean isInterstitialSkipButtonEnabled() {return Settings.getBoolean("CONFIG_interstitial_skip_button_enabled", Boolean.TRUE);}
    /**
     * Reads the same key as getRegistrationCutoffTitleOrDefault, but its fallback is a string
     * resource rather than a caller-supplied value.
     */
    public static String getRegistrationCutoffTitle() {return Settings.getStringResOrDefault("CONFIG_registration_cutoff_title", StringIds2.registrationCutoffTitle);}
    public static boolean isIndexRowSubtitleShown() {return Settings.getBoolean("CONFIG_show_index_row_subtitle", Boolean.TRUE);}
    public static boolean isActionbarVenueListTextShown() {return Settings.getBoolean("CONFIG_actionbar_show_venue_list_text", Boolean.FALSE);}
    public static boolean isFavoriteDegreePopupShown() {return Settings.getBoolean("CONFIG_favorite_degree_show_popup", Boolean.TRUE);}
    public static boolean isIntroBottomBarNegativeButtonEnabled() {return Settings.getBoolean("CONFIG_intro_enable_bottom_bar_negative_button", Boolean.FALSE);}
    /**
     * Same key as getRegistrationCutoffTitle; here the caller chooses the fallback.
     */
    public static String getRegistrationCutoffTitleOrDefault(String defaultValue) {return Settings.getString("CONFIG_registration_cutoff_title", defaultValue);}
    public static boolean isIndexRowSubtitle2Shown() {return Settings.getBoolean("CONFIG_show_index_row_subtitle2", Boolean.FALSE);}
    public static boolean isActionbarVenueMapTextShown() {return Settings.getBoolean("CONFIG_actionbar_show_venue_map_text", Boolean.FALSE);}
    public static boolean isIntroSkipAllEnabled() {return Settings.getBoolean("CONFIG_intro_enable_skip_all", Boolean.FALSE);}
    public static String[] getRegistrationRestrictionValues() {return Settings.getStringArray("CONFIG_registration_restriction_values", new String[0]);}
    /**
     * This flag also serves as the fallback for every per-bean key read by isRowThumbnailShownFor.
     */
    public static boolean isIndexRowThumbnailShown() {return Settings.getBoolean("CONFIG_show_index_row_thumbnail", Boolean.TRUE);}
    public static String getFavoriteSyncEmailSupport() {return Settings.getRawString("CONFIG_favorite_sync_email_support");}
    /**
     * Lists default to a show-more threshold of 3.
     */
    public static int getListShowMoreThreshold() {return Settings.getInt("CONFIG_list_show_more_threshold", 3);}
    public static boolean isMyProfileLogoutButtonShown() {return Settings.getBoolean("CONFIG_show_my_profile_logout_button", Boolean.FALSE);}
    public static boolean isScheduleFilterIconShown() {return Settings.getBoolean("CONFIG_schedule_show_filter_icon", Boolean.TRUE);}
    public static boolean isActionsScanButtonInBottomBarShown() {return Settings.getBoolean("CONFIG_actions_show_scan_button_in_bottom_bar", Boolean.TRUE);}
    public static boolean isMapCenterLocation() {return Settings.getBoolean("CONFIG_map_center_location", Boolean.TRUE);}
    public static boolean isScrollCalendarAllDaysWithPermissionShown() {return Settings.getBoolean("CONFIG_scroll_calendar_show_all_days_with_permission", Boolean.TRUE);}
    public static boolean isFavoriteAddedToFeedback() {return Settings.getBoolean("CONFIG_add_favorite_to_feedback", Boolean.FALSE);}
    public static boolean isSignupOpenExternal() {return Settings.getBoolean("CONFIG_signup_open_external", Boolean.TRUE);}
    public static boolean isSearchFilterWhatsonShown() {return Settings.getBoolean("CONFIG_search_filter_show_whatson", Boolean.FALSE);}
    public static boolean isAdvertisingPageMatchesEnabled() {return Settings.getBoolean("CONFIG_advertising_page_matches_enabled", Boolean.FALSE);}
    /**
     * The caller supplies the fallback, as with the event list flags that take a classDefault.
     */
    public static boolean isFeedbackAutoSyncEnabled(boolean classDefault) {return Settings.getBoolean("CONFIG_feedback_enable_auto_sync", classDefault);}
    /**
     * Hiding the all cell in sub-category lists is a separate key from the category list one and
     * also defaults to FALSE.
     */
    public static boolean isSubCategoryListAllCellHidden() {return Settings.getBoolean("CONFIG_sub_category_list_hide_all_cell", Boolean.FALSE);}

}
