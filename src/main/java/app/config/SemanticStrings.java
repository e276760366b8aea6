/*
 * Builds configuration keys for the app's UI text and hands each one to Settings, so that the
 * config can supply or override a string under a "SEMANTICS_" key. Every public static method
 * forms its key by concatenating the "SEMANTICS_" prefix, a fixed suffix and sometimes caller
 * values such as an event name, type or code. It then uses one of four Settings calls.
 * getStringResOrDefault takes an int id from StringIds2, the app's R.string or
 * android.R.string.cancel. requireString takes a String, either a literal or one the caller or
 * another lookup supplies. getRawString takes the key alone, and getJSONObject is used for one
 * object-valued entry. The class has no fields, so calls share no state and may come in any order;
 * every result depends only on the key and on what Settings holds when it is called.
 */
package app.config;

import com.selbero.azimov.Settings;
import com.selbero.azimov.StringIds2;

import org.json.JSONObject;

/**
 * Exposes particular strings with a semantic key into the
 * semantics config.
 *
 */
public class SemanticStrings {

    /**
     * The key is per event: eventName goes in unchanged, with no case folding, between
     * "SEMANTICS_detail_" and "_action_call". For example "speaker" gives
     * "SEMANTICS_detail_speaker_action_call". A null eventName becomes the literal text "null" in
     * the key through Java string concatenation, so it throws nothing. Every event name shares the
     * same StringIds2.detail_action_call id as the second argument.
     */
    public static String detailActionCall(String eventName) {
        return Settings.getStringResOrDefault("SEMANTICS_detail_" + eventName + "_action_call", StringIds2.detail_action_call);
    }

    /**
     * Same key shape as detailActionCall, with the "_action_google_play" suffix. Each event name
     * needs its own config entry, because nothing here strips or normalises the name.
     */
    public static String detailActionGooglePlay(String eventName) {
        return Settings.getStringResOrDefault("SEMANTICS_detail_" + eventName + "_action_google_play", StringIds2.detail_action_google_play);
    }

    /**
     * Per-event key with the "_action_play_music" suffix. Because the name is case-sensitive here,
     * "Music" and "music" produce two different keys.
     */
    public static String detailActionPlayMusic(String eventName) {
        return Settings.getStringResOrDefault("SEMANTICS_detail_" + eventName + "_action_play_music", StringIds2.detail_action_play_music);
    }

    /**
     * Per-event key with the "_action_view_facebook" suffix. The id passed is the same for every
     * event name.
     */
    public static String detailActionViewFacebook(String eventName) {
        return Settings.getStringResOrDefault("SEMANTICS_detail_" + eventName + "_action_view_facebook", StringIds2.detail_action_view_facebook);
    }

    /**
     * Per-event key with the "_action_view_linkedin" suffix. It has the same null and case
     * behaviour as detailActionCall.
     */
    public static String detailActionViewLinkedin(String eventName) {
        return Settings.getStringResOrDefault("SEMANTICS_detail_" + eventName + "_action_view_linkedin", StringIds2.detail_action_view_linkedin);
    }

    /**
     * Per-event key with the "_action_view_twitter" suffix. For example "sponsor" gives
     * "SEMANTICS_detail_sponsor_action_view_twitter".
     */
    public static String detailActionViewTwitter(String eventName) {
        return Settings.getStringResOrDefault("SEMANTICS_detail_" + eventName + "_action_view_twitter", StringIds2.detail_action_view_twitter);
    }

    /**
     * Per-event key with the "_action_visit_website" suffix, and the shared
     * StringIds2.detail_action_visit_website id for all events.
     */
    public static String detailActionVisitWebsite(String eventName) {
        return Settings.getStringResOrDefault("SEMANTICS_detail_" + eventName + "_action_visit_website", StringIds2.detail_action_visit_website);
    }

    /**
     * Per-event key with the "_action_watch_video" suffix. eventName is inserted verbatim, as in
     * the other detailAction accessors.
     */
    public static String detailActionWatchVideo(String eventName) {
        return Settings.getStringResOrDefault("SEMANTICS_detail_" + eventName + "_action_watch_video", StringIds2.detail_action_watch_video);
    }

    /**
     * Per-event key with the "_action_exchange_email" suffix. It is the last of the detailAction
     * accessors that share the "SEMANTICS_detail_<eventName>_action_" layout.
     */
    public static String detailActionExchangeEmail(String eventName) {
        return Settings.getStringResOrDefault("SEMANTICS_detail_" + eventName + "_action_exchange_email", StringIds2.detail_action_exchange_email);
    }

    /**
     * The key is fixed and takes no event name, so one configured value applies to every event's
     * categories header.
     */
    public static String detailEventHeaderCategories() {
        return Settings.getStringResOrDefault("SEMANTICS_detail_event_header_categories", StringIds2.detail_event_header_categories);
    }

    /**
     * This uses requireString with the literal "Sponsors" instead of an int id, so the second
     * argument is a fixed English string and not a resource reference.
     */
    public static String detailEventTypeHeaderSponsor() {
        return Settings.requireString("SEMANTICS_detail_event_type_header_sponsor", "Sponsors");
    }

    /**
     * A fixed key for the title of the alert shown when an attendee uploads an image. The second
     * argument is an int id.
     */
    public static String detailAttendeeAlertUploadImageAlertTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_detail_attendee_alert_upload_image_alert_title", StringIds2.detail_attendee_alert_upload_image_alert_title);
    }

    /**
     * The StringIds2.add_to_my_favorites id passed here is also the second argument of
     * detailFavoriteAdd, but the two methods read different keys.
     */
    public static String addToMyFavorites() {
        return Settings.getStringResOrDefault("SEMANTICS_add_to_my_favorites", StringIds2.add_to_my_favorites);
    }

    /**
     * A fixed key. It is one of three favourite-action labels that sit next to each other in the
     * config: add, change rank and remove.
     */
    public static String changeFavoriteRank() {
        return Settings.getStringResOrDefault("SEMANTICS_change_favorite_rank", StringIds2.change_favorite_rank);
    }

    /**
     * A fixed key paired with addToMyFavorites. Changing one config entry leaves the other label
     * as it was.
     */
    public static String removeFromMyFavorites() {
        return Settings.getStringResOrDefault("SEMANTICS_remove_from_my_favorites", StringIds2.remove_from_my_favorites);
    }

    /**
     * The reminder labels split into add and edit keys, so a caller chooses the accessor by
     * whether a reminder already exists.
     */
    public static String detailEventReminderAdd() {
        return Settings.getStringResOrDefault("SEMANTICS_detail_event_reminder_add", StringIds2.detail_event_reminder_add);
    }

    /**
     * The edit counterpart of detailEventReminderAdd, with its own key and id.
     */
    public static String detailEventReminderEdit() {
        return Settings.getStringResOrDefault("SEMANTICS_detail_event_reminder_edit", StringIds2.detail_event_reminder_edit);
    }

    /**
     * A per-event key like "SEMANTICS_detail_exhibitor_favorite_add" for eventName "exhibitor".
     * Its int id is StringIds2.add_to_my_favorites, the same id addToMyFavorites uses, not a
     * detail-specific one.
     */
    public static String detailFavoriteAdd(String eventName) {
        return Settings.getStringResOrDefault("SEMANTICS_detail_" + eventName + "_favorite_add", StringIds2.add_to_my_favorites);
    }

    /**
     * A per-event key ending in "_favorite_added". eventName is inserted without lower-casing, and
     * a null name becomes "null" in the key.
     */
    public static String detailFavoriteAdded(String eventName) {
        return Settings.getStringResOrDefault("SEMANTICS_detail_" + eventName + "_favorite_added", StringIds2.detail_favorite_added);
    }

    /**
     * getRawString gets only the key and no second argument. What comes back when the key is not
     * configured is therefore decided entirely by Settings, and callers must cope with that value.
     */
    public static String detailEventShareWebsiteLink() {
        return Settings.getRawString("SEMANTICS_detail_event_share_website_link");
    }

    /**
     * Key-only lookup, like detailEventShareWebsiteLink. Nothing here supplies text if the entry
     * is absent.
     */
    public static String detailShareNoteEmailSubject() {
        return Settings.getRawString("SEMANTICS_detail_share_note_email_subject");
    }

    /**
     * Unlike the detailAction accessors, this one lower-cases eventName before building the key,
     * so "Keynote" becomes "SEMANTICS_detail_event_keynote_subtitle". toLowerCase() is called on
     * the argument, so a null eventName throws NullPointerException. The no-argument toLowerCase
     * also follows the default locale.
     */
    public static String detailEventSubtitle(String eventName) {
        return Settings.getRawString("SEMANTICS_detail_event_" + eventName.toLowerCase() + "_subtitle");
    }

    /**
     * The title twin of detailEventSubtitle. It has the same lower-casing, the same
     * NullPointerException on a null eventName and the same key-only lookup.
     */
    public static String detailEventTitle(String eventName) {
        return Settings.getRawString("SEMANTICS_detail_event_" + eventName.toLowerCase() + "_title");
    }

    /**
     * A fixed key for the message shown when an action is not permitted. The second argument is a
     * StringIds2 id.
     */
    public static String actionNoPermissionMessage() {
        return Settings.getStringResOrDefault("SEMANTICS_action_no_permission_message", StringIds2.action_no_permission_message);
    }

    /**
     * The registration status texts (closed, pending, registered, not registered, register) each
     * have their own key and id.
     */
    public static String registrationClosed() {
        return Settings.getStringResOrDefault("SEMANTICS_registration_closed", StringIds2.registration_closed);
    }

    /**
     * The title used by the single-session registration conflict alert. The multiple-session alert
     * reads a separate key in registrationConflictMultipleAlertTitle.
     */
    public static String registrationConflictAlertTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_registration_conflict_alert_title", StringIds2.registration_conflict_alert_title);
    }

    /**
     * The message key for the conflict alert on the register path. It is paired with
     * registrationConflictAlertMessageUnregister for the opposite direction.
     */
    public static String registrationConflictAlertMessageRegister() {
        return Settings.getStringResOrDefault("SEMANTICS_registration_conflict_alert_message_register", StringIds2.registration_conflict_alert_message_register);
    }

    /**
     * The message key for the unregister direction of the conflict alert. It has its own id.
     */
    public static String registrationConflictAlertMessageUnregister() {
        return Settings.getStringResOrDefault("SEMANTICS_registration_conflict_alert_message_unregister", StringIds2.registration_conflict_alert_message_unregister);
    }

    /**
     * This affirmative-button id is reused by
     * registrationConflictMultipleAlertAffirmativeButtonTitle under a different key.
     */
    public static String registrationConflictAffirmativeButtonTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_registration_conflict_affirmative_button_title", StringIds2.registration_conflict_affirmative_button_title);
    }

    /**
     * The second argument here is the platform id android.R.string.cancel, not a StringIds2 entry.
     */
    public static String registrationConflictNegativeButtonTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_registration_conflict_negative_button_title", android.R.string.cancel);
    }

    /**
     * This passes the same StringIds2.registration_conflict_affirmative_button_title id as the
     * single-conflict button, but it has its own key. Configuring one key does not change the
     * other button.
     */
    public static String registrationConflictMultipleAlertAffirmativeButtonTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_registration_conflict_multiple_alert_affirmative_button_title", StringIds2.registration_conflict_affirmative_button_title);
    }

    /**
     * Like registrationConflictNegativeButtonTitle, this passes android.R.string.cancel, but under
     * the multiple-alert key.
     */
    public static String registrationConflictMultipleAlertNegativeButtonTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_registration_conflict_multiple_alert_negative_button_title", android.R.string.cancel);
    }

    /**
     * The title of the alert raised when several registrations conflict. It has its own key and
     * id.
     */
    public static String registrationConflictMultipleAlertTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_registration_conflict_multiple_alert_title", StringIds2.registration_conflict_multiple_alert_title);
    }

    /**
     * The message of the multiple-conflict alert, paired with
     * registrationConflictMultipleAlertTitle.
     */
    public static String registrationConflictMultipleAlertMessage() {
        return Settings.getStringResOrDefault("SEMANTICS_registration_conflict_multiple_alert_message", StringIds2.registration_conflict_multiple_alert_message);
    }

    /**
     * A fixed key for the message shown when a registration request is still under way.
     */
    public static String registrationConflictRegistrationInProgressAlertMessage() {
        return Settings.getStringResOrDefault("SEMANTICS_registration_conflict_registration_in_progress_alert_message", StringIds2.registration_conflict_registration_in_progress_alert_message);
    }

    /**
     * A fixed key for the error text used when a conflicting registration could not be removed.
     */
    public static String registrationConflictRemovalError() {
        return Settings.getStringResOrDefault("SEMANTICS_registration_conflict_removal_error", StringIds2.registration_conflict_removal_error);
    }

    /**
     * requireString with a literal English sentence, instead of an int id, as the second argument.
     */
    public static String registrationRestrictionMessage() {
        return Settings.requireString("SEMANTICS_registration_restriction_message", "Please register for this session via the website.");
    }

    /**
     * A fixed key. It is the unauthorized counterpart to registrationRestrictionMessage, but it is
     * looked up by int id.
     */
    public static String registrationUnauthorizedMessage() {
        return Settings.getStringResOrDefault("SEMANTICS_registration_unauthorized_message", StringIds2.registration_unauthorized_message);
    }

    /**
     * Registration status text, looked up by id.
     */
    public static String registrationPending() {
        return Settings.getStringResOrDefault("SEMANTICS_registration_pending", StringIds2.registration_pending);
    }

    /**
     * A fixed key for the label of the cancel-registration action.
     */
    public static String cancelRegistration() {
        return Settings.getStringResOrDefault("SEMANTICS_cancel_registration", StringIds2.cancel_registration);
    }

    /**
     * A fixed key for the alert message shown about syncing favoritable items.
     */
    public static String syncFavoritableAlertMessage() {
        return Settings.getStringResOrDefault("SEMANTICS_sync_favoritable_alert_message", StringIds2.sync_favoritable_alert_message);
    }

    /**
     * notFavorited and notFavoritable are two distinct keys whose spellings differ only in their
     * endings, so pick the right accessor carefully.
     */
    public static String notFavorited() {
        return Settings.getStringResOrDefault("SEMANTICS_not_favorited", StringIds2.not_favorited);
    }

    public static String notFavoritable() {
        return Settings.getStringResOrDefault("SEMANTICS_not_favoritable", StringIds2.not_favoritable);
    }

    /**
     * notRegistered, registered and register each read their own key, although all three concern
     * registration state.
     */
    public static String notRegistered() {
        return Settings.getStringResOrDefault("SEMANTICS_not_registered", StringIds2.not_registered);
    }

    public static String registered() {
        return Settings.getStringResOrDefault("SEMANTICS_registered", StringIds2.registered);
    }

    public static String register() {
        return Settings.getStringResOrDefault("SEMANTICS_register", StringIds2.register);
    }

    /**
     * A fixed key for the manual-entry option on the login scanner.
     */
    public static String loginScannerManual() {
        return Settings.getStringResOrDefault("SEMANTICS_login_scanner_manual", StringIds2.login_scanner_manual);
    }

    /**
     * The message half of the pair of texts used when action links are disabled. The title is in
     * actionLinksDisabledTitle.
     */
    public static String actionLinksDisabledMessage() {
        return Settings.getStringResOrDefault("SEMANTICS_action_links_disabled_message", StringIds2.action_links_disabled_message);
    }

    public static String actionLinksDisabledTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_action_links_disabled_title", StringIds2.action_links_disabled_title);
    }

    /**
     * A fixed key for the score heading in the game's action header.
     */
    public static String actionsGameHeaderScoreHeading() {
        return Settings.getStringResOrDefault("SEMANTICS_actions_game_header_score_heading", StringIds2.actions_game_header_score_heading);
    }

    /**
     * Looked up by int id, while its sibling actionbarVenueMapText uses a literal, so the two
     * labels resolve through different Settings calls.
     */
    public static String actionbarVenueListText() {
        return Settings.getStringResOrDefault("SEMANTICS_actionbar_venue_list_text", StringIds2.actionbar_venue_list_text);
    }

    /**
     * requireString with the literal "Map" as the second argument.
     */
    public static String actionbarVenueMapText() {
        return Settings.requireString("SEMANTICS_actionbar_venue_map_text", "Map");
    }

    /**
     * The three scan-method prompt strings (QR title, manual message, manual hint) each read their
     * own key.
     */
    public static String actionsScanMethodPromptQrTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_actions_scan_method_prompt_qr_title", StringIds2.actions_scan_method_prompt_qr_title);
    }

    public static String actionsScanMethodPromptManualMessage() {
        return Settings.getStringResOrDefault("SEMANTICS_actions_scan_method_prompt_manual_message", StringIds2.actions_scan_method_prompt_manual_message);
    }

    /**
     * The hint text for the manual entry field of the scan-method prompt.
     */
    public static String actionsScanMethodPromptManualHint() {
        return Settings.getStringResOrDefault("SEMANTICS_actions_scan_method_prompt_manual_hint", StringIds2.actions_scan_method_prompt_manual_hint);
    }

    /**
     * A fixed key for the passwordless-login button in account help. It is paired with the sent
     * confirmation below.
     */
    public static String accountHelpActionPasswordlessLoginButton() {
        return Settings.getStringResOrDefault("SEMANTICS_account_help_action_passwordless_login_button", StringIds2.account_help_action_passwordless_login_button);
    }

    /**
     * The confirmation text shown after a passwordless login has been requested.
     */
    public static String accountHelpActionPasswordlessLoginSent() {
        return Settings.getStringResOrDefault("SEMANTICS_account_help_action_passwordless_login_sent", StringIds2.account_help_action_passwordless_login_sent);
    }

    /**
     * The key ends in "_header_M" with a capital M, exactly as written. searchVenueHeaderM and
     * searchIndexHeaderM follow the same pattern, and the second argument is the literal
     * "Sessions".
     */
    public static String searchEventHeaderM() {
        return Settings.requireString("SEMANTICS_search_event_header_M", "Sessions");
    }

    /**
     * Key-only lookup for the notes section title of the export email.
     */
    public static String exportEmailSectionsNotesTitle() {
        return Settings.getRawString("SEMANTICS_export_email_sections_notes_title");
    }

    /**
     * Key-only lookup. This key and exportEmailSectionsNotesTitle differ only by "_notes".
     */
    public static String exportEmailSectionsTitle() {
        return Settings.getRawString("SEMANTICS_export_email_sections_title");
    }

    /**
     * The caller's hash argument is forwarded unchanged as requireString's second argument.
     * Nothing here checks or alters it, so null or empty values pass straight through.
     */
    public static String eventCategoryAllCellText(String hash) {
        return Settings.requireString("SEMANTICS_event_category_all_cell_text", hash);
    }

    /**
     * Two caller values build the key: eventName goes in verbatim and eventType is lower-cased.
     * For example ("agenda", "Session") gives "SEMANTICS_detail_agenda_session_subtitle". A null
     * eventType throws NullPointerException, while a null eventName only becomes "null".
     */
    public static String detailSubtitle(String eventName, String eventType) {
        return Settings.getRawString("SEMANTICS_detail_" + eventName + "_" + eventType.toLowerCase() + "_subtitle");
    }

    /**
     * The title twin of detailSubtitle, with the same key layout and the same null behaviour for
     * each of its two arguments.
     */
    public static String detailTitle(String eventName, String eventType) {
        return Settings.getRawString("SEMANTICS_detail_" + eventName + "_" + eventType.toLowerCase() + "_title");
    }

    /**
     * A fixed key for the rate-this-app prompt text.
     */
    public static String rateThisApp() {
        return Settings.getStringResOrDefault("SEMANTICS_rate_this_app", StringIds2.rate_this_app);
    }

    /**
     * A fixed key for the title of the attendee favourites list.
     */
    public static String titleListFavoritesAttendee() {
        return Settings.getStringResOrDefault("SEMANTICS_title_list_favorites_attendee", StringIds2.title_list_favorites_attendee);
    }

    /**
     * A fixed key for the title of the feedback list.
     */
    public static String titleListFeedback() {
        return Settings.getStringResOrDefault("SEMANTICS_title_list_feedback", StringIds2.title_list_feedback);
    }

    /**
     * A generic accessor: the key is "SEMANTICS_" plus whatever suffix the caller passes, and
     * defaultValue is forwarded as the int argument. For example ("welcome", id) reads
     * "SEMANTICS_welcome". Callers can use it to reach keys that have no dedicated method here.
     */
    public static String keyedText(String eventName, int defaultValue) {
        return Settings.getStringResOrDefault("SEMANTICS_" + eventName, defaultValue);
    }

    /**
     * The String-valued counterpart of keyedText: the same key rule, but defaultValue is handed to
     * requireString.
     */
    public static String keyedTextValue(String eventName, String defaultValue) {
        return Settings.requireString("SEMANTICS_" + eventName, defaultValue);
    }

    /**
     * The second argument is itself a getRawString lookup of
     * "SEMANTICS_share_my_schedule_intro_title". Java evaluates it on every call, before
     * requireString runs, even when the code-specific key exists. code is appended after the final
     * underscore, so "en" gives "SEMANTICS_share_my_schedule_intro_connect_text_en".
     */
    public static String shareMyScheduleIntroConnectText(String code) {
        return Settings.requireString("SEMANTICS_share_my_schedule_intro_connect_text_" + code, Settings.getRawString("SEMANTICS_share_my_schedule_intro_title"));
    }

    /**
     * The same nested pattern as shareMyScheduleIntroConnectText: the code-suffixed key comes
     * first, and "SEMANTICS_share_my_schedule_intro_desc" is fetched eagerly as the second
     * argument.
     */
    public static String shareMyScheduleIntroSeeWhosHereText(String code) {
        return Settings.requireString("SEMANTICS_share_my_schedule_intro_see_whos_here_text_" + code, Settings.getRawString("SEMANTICS_share_my_schedule_intro_desc"));
    }

    /**
     * A code-suffixed key read with getRawString alone. Unlike the two intro texts, no other key
     * is consulted when this one is missing.
     */
    public static String shareMyScheduleConnectButtonTitle(String code) {
        return Settings.getRawString("SEMANTICS_share_my_schedule_connect_button_title_" + code);
    }

    /**
     * A key-only lookup for the title shown once share-my-schedule is activated.
     */
    public static String shareMyScheduleActivatedTitle() {
        return Settings.getRawString("SEMANTICS_share_my_schedule_activated_title");
    }

    /**
     * The post text that goes with shareMyScheduleActivatedTitle. It is also read without any
     * second argument.
     */
    public static String shareMyScheduleActivatedPost() {
        return Settings.getRawString("SEMANTICS_share_my_schedule_activated_post");
    }

    /**
     * A fixed key for the title used with attendee deep links.
     */
    public static String attendeeDeepLinkTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_attendee_deep_link_title", StringIds2.attendee_deep_link_title);
    }

    /**
     * A fixed key for the message that prompts attendee category selection.
     */
    public static String attendeeCategorySelectionMessage() {
        return Settings.getStringResOrDefault("SEMANTICS_attendee_category_selection_message", StringIds2.attendee_category_selection_message);
    }

    /**
     * The plain favourited label. favoritedRank reads a different key and adds a number.
     */
    public static String favorited() {
        return Settings.getStringResOrDefault("SEMANTICS_favorited", StringIds2.favorited);
    }

    /**
     * The configured text is used as a String.format template with rank as its only argument. With
     * a template "#%d" and rank 3 the result is "#3". A null rank prints "null", a template with
     * no specifier ignores the argument, and a specifier that does not fit an Integer, such as %f,
     * throws IllegalFormatConversionException. Formatting uses the default locale.
     */
    public static String favoritedRank(Integer rank) {
        return String.format(Settings.getStringResOrDefault("SEMANTICS_favorited_rank", StringIds2.favorited_rank), rank);
    }

    /**
     * A fixed key "SEMANTICS_favorite_vote". favoriteVoteSecondary reads this same key with a
     * different int id.
     */
    public static String favoriteVote() {
        return Settings.getStringResOrDefault("SEMANTICS_favorite_vote", StringIds2.favorite_vote);
    }

    /**
     * A fixed key for the label that removes a vote.
     */
    public static String favoriteRemoveVote() {
        return Settings.getStringResOrDefault("SEMANTICS_favorite_remove_vote", StringIds2.favorite_remove_vote);
    }

    /**
     * The favourite-conflict alert splits into favourite and unfavourite messages, each with its
     * own key.
     */
    public static String favoriteConflictAlertMessageFavorite() {
        return Settings.getStringResOrDefault("SEMANTICS_favorite_conflict_alert_message_favorite", StringIds2.favorite_conflict_alert_message_favorite);
    }

    /**
     * The unfavourite direction of the favourite-conflict alert.
     */
    public static String favoriteConflictAlertMessageUnfavorite() {
        return Settings.getStringResOrDefault("SEMANTICS_favorite_conflict_alert_message_unfavorite", StringIds2.favorite_conflict_alert_message_unfavorite);
    }

    /**
     * The empty-state subtitle and title for favourites are separate keys, so the two can be
     * configured independently.
     */
    public static String favoritesEmptySubtitle() {
        return Settings.getStringResOrDefault("SEMANTICS_favorites_empty_subtitle", StringIds2.favorites_empty_subtitle);
    }

    public static String favoritesEmptyTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_favorites_empty_title", StringIds2.favorites_empty_title);
    }

    /**
     * Favourites shown to a user who is not logged in use their own login subtitle and title keys.
     */
    public static String favoritesLoginSubtitle() {
        return Settings.getStringResOrDefault("SEMANTICS_favorites_login_subtitle", StringIds2.favorites_login_subtitle);
    }

    public static String favoritesLoginTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_favorites_login_title", StringIds2.favorites_login_title);
    }

    /**
     * A fixed key for the section heading of favourites that are still to be announced.
     */
    public static String favoritesTbaSection() {
        return Settings.getStringResOrDefault("SEMANTICS_favorites_tba_section", StringIds2.favorites_tba_section);
    }

    /**
     * A fixed key for the empty message shown on a friend's schedule.
     */
    public static String detailsFriendScheduleEmptyMessage() {
        return Settings.getStringResOrDefault("SEMANTICS_details_friend_schedule_empty_message", StringIds2.details_friend_schedule_empty_message);
    }

    /**
     * Stream author names: anonymous here and moderator below, each read by id.
     */
    public static String streamAnonymousName() {
        return Settings.getStringResOrDefault("SEMANTICS_stream_anonymous_name", StringIds2.stream_anonymous_name);
    }

    public static String streamModeratorName() {
        return Settings.getStringResOrDefault("SEMANTICS_stream_moderator_name", StringIds2.stream_moderator_name);
    }

    /**
     * requireString with a literal English sentence as the second argument.
     */
    public static String votingAlreadyVoted() {
        return Settings.requireString("SEMANTICS_voting_already_voted", "You already voted in this category, please unselect your vote before.");
    }

    /**
     * The username and password hints are separate keys with their own ids.
     */
    public static String loginHintUsername() {
        return Settings.getStringResOrDefault("SEMANTICS_login_hint_username", StringIds2.login_hint_username);
    }

    public static String loginHintPassword() {
        return Settings.getStringResOrDefault("SEMANTICS_login_hint_password", StringIds2.login_hint_password);
    }

    /**
     * A fixed key for the switch-events option shown at logout.
     */
    public static String logoutSwitchEvents() {
        return Settings.getStringResOrDefault("SEMANTICS_logout_switch_events", StringIds2.logout_switch_events);
    }

    public static String venueNameFallback() {
        return Settings.getStringResOrDefault("SEMANTICS_venue_name_fallback", StringIds2.venue_name_fallback);
    }

    /**
     * loginPromptTitle and loginPromptSubtitle form a pair, and loginTitle is a third, separate
     * key.
     */
    public static String loginPromptTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_login_prompt_title", StringIds2.login_prompt_title);
    }

    public static String loginPromptSubtitle() {
        return Settings.getStringResOrDefault("SEMANTICS_login_prompt_subtitle", StringIds2.login_prompt_subtitle);
    }

    /**
     * Its id, StringIds2.login_title, is also passed by myProfileLoginTitle under a different key.
     */
    public static String loginTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_login_title", StringIds2.login_title);
    }

    /**
     * A fixed key for the login instructions text.
     */
    public static String loginInfoInstructions() {
        return Settings.getStringResOrDefault("SEMANTICS_login_info_instructions", StringIds2.login_info_instructions);
    }

    /**
     * Differs from loginInfoInstructions only by "_subtitle" in both its key and its id.
     */
    public static String loginSubtitleInfoInstructions() {
        return Settings.getStringResOrDefault("SEMANTICS_login_subtitle_info_instructions", StringIds2.login_subtitle_info_instructions);
    }

    /**
     * requireString with the literal "Scanner".
     */
    public static String loginMethodScanner() {
        return Settings.requireString("SEMANTICS_login_method_scanner", "Scanner");
    }

    /**
     * The login dialog texts (account help, sign up, forgot password, support, failure) each read
     * their own key.
     */
    public static String loginDialogAccountHelpText() {
        return Settings.getStringResOrDefault("SEMANTICS_login_dialog_account_help_text", StringIds2.login_dialog_account_help_text);
    }

    public static String loginDialogSignUpText() {
        return Settings.getStringResOrDefault("SEMANTICS_login_dialog_sign_up_text", StringIds2.login_dialog_sign_up_text);
    }

    public static String loginDialogForgotPasswordText() {
        return Settings.getStringResOrDefault("SEMANTICS_login_dialog_forgot_password_text", StringIds2.login_dialog_forgot_password_text);
    }

    public static String loginDialogSupportText() {
        return Settings.getStringResOrDefault("SEMANTICS_login_dialog_support_text", StringIds2.login_dialog_support_text);
    }

    /**
     * The message for the login failure dialog, read by int id like the other login dialog texts.
     */
    public static String loginDialogFailureDialogMessage() {
        return Settings.getStringResOrDefault("SEMANTICS_login_dialog_failure_dialog_message", StringIds2.login_dialog_failure_dialog_message);
    }

    /**
     * The generic login error message and the two mandatory-field errors below each read their own
     * key.
     */
    public static String loginErrorGenericMessage() {
        return Settings.getStringResOrDefault("SEMANTICS_login_error_generic_message", StringIds2.login_error_generic_message);
    }

    public static String loginErrorMandatoryPassword() {
        return Settings.getStringResOrDefault("SEMANTICS_login_error_mandatory_password", StringIds2.login_error_mandatory_password);
    }

    public static String loginErrorMandatoryUsername() {
        return Settings.getStringResOrDefault("SEMANTICS_login_error_mandatory_username", StringIds2.login_error_mandatory_username);
    }

    /**
     * The calendar permission texts split into read and write keys.
     */
    public static String dialogReadCalendarRequest() {
        return Settings.getStringResOrDefault("SEMANTICS_dialog_read_calendar_request", StringIds2.dialog_read_calendar_request);
    }

    public static String dialogWriteCalendarRequest() {
        return Settings.getStringResOrDefault("SEMANTICS_dialog_write_calendar_request", StringIds2.dialog_write_calendar_request);
    }

    /**
     * A fixed key for the title of the network download dialog.
     */
    public static String dialogNetworkDownloadTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_dialog_network_download_title", StringIds2.dialog_network_download_title);
    }

    /**
     * The close-app dialog's message, negative and positive labels are three keys, all read by id.
     */
    public static String closeAppMessage() {
        return Settings.getStringResOrDefault("SEMANTICS_close_app_message", StringIds2.close_app_message);
    }

    public static String closeAppNegative() {
        return Settings.getStringResOrDefault("SEMANTICS_close_app_negative", StringIds2.close_app_negative);
    }

    public static String closeAppPositive() {
        return Settings.getStringResOrDefault("SEMANTICS_close_app_positive", StringIds2.close_app_positive);
    }

    /**
     * A fixed key for the message shown when location is unavailable, asking the user to check the
     * connection.
     */
    public static String locationUnavailableCheckConnection() {
        return Settings.getStringResOrDefault("SEMANTICS_location_unavailable_check_connection", StringIds2.location_unavailable_check_connection);
    }

    /**
     * The favourite alert title and message read two independent keys.
     */
    public static String favoriteAlertTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_favorite_alert_title", StringIds2.favorite_alert_title);
    }

    public static String favoriteAlertMessage() {
        return Settings.getStringResOrDefault("SEMANTICS_favorite_alert_message", StringIds2.favorite_alert_message);
    }

    /**
     * The key "SEMANTICS_button_intro_next" differs from introButtonNext's
     * "SEMANTICS_intro_button_next" only in word order, and this one is read with getRawString and
     * no second argument.
     */
    public static String buttonIntroNext() {
        return Settings.getRawString("SEMANTICS_button_intro_next");
    }

    /**
     * Read by int id under "SEMANTICS_intro_button_next". See buttonIntroNext for the similar key.
     */
    public static String introButtonNext() {
        return Settings.getStringResOrDefault("SEMANTICS_intro_button_next", StringIds2.intro_button_next);
    }

    /**
     * A fixed key for the get-directions action on a venue detail.
     */
    public static String detailVenueActionGetDirections() {
        return Settings.getStringResOrDefault("SEMANTICS_detail_venue_action_get_directions", StringIds2.detail_venue_action_get_directions);
    }

    /**
     * The same pass-through as eventCategoryAllCellText: the caller's hash becomes requireString's
     * second argument unchanged, under the index key.
     */
    public static String indexCategoryAllCellText(String hash) {
        return Settings.requireString("SEMANTICS_index_category_all_cell_text", hash);
    }

    /**
     * A key-only lookup for the rules text of the actions feature.
     */
    public static String actionsRules() {
        return Settings.getRawString("SEMANTICS_actions_rules");
    }

    /**
     * A fixed key for the alert shown when the game's scanner action is offline.
     */
    public static String gameActionScannerOfflineAlertMessage() {
        return Settings.getStringResOrDefault("SEMANTICS_game_action_scanner_offline_alert_message", StringIds2.game_action_scanner_offline_alert_message);
    }

    /**
     * The int id passed is StringIds2.streamUnavailableTitle, a camel-case name unlike most ids
     * here.
     */
    public static String streamUnavailable() {
        return Settings.getStringResOrDefault("SEMANTICS_stream_unavailable", StringIds2.streamUnavailableTitle);
    }

    /**
     * Uses com.selbero.azimov.R.string.i_stream_not_started directly instead of a StringIds2
     * entry. gameActionShareMessage does the same.
     */
    public static String streamNotStarted() {
        return Settings.getStringResOrDefault("SEMANTICS_stream_not_started", com.selbero.azimov.R.string.i_stream_not_started);
    }

    /**
     * The int id comes straight from com.selbero.azimov.R.string.
     */
    public static String gameActionShareMessage() {
        return Settings.getStringResOrDefault("SEMANTICS_game_action_share_message", com.selbero.azimov.R.string.i_game_action_share_message);
    }

    /**
     * A fixed key for the message shown when a scan is added in the game.
     */
    public static String gameAddScanMessage() {
        return Settings.getStringResOrDefault("SEMANTICS_game_add_scan_message", StringIds2.game_add_scan_message);
    }

    /**
     * The attendee search empty state reuses the generic StringIds2.search_empty_subtitle id. Only
     * the key is specific to attendees.
     */
    public static String searchEmptyAttendeeSubtitle() {
        return Settings.getStringResOrDefault("SEMANTICS_search_empty_attendee_subtitle", StringIds2.search_empty_subtitle);
    }

    /**
     * Reuses StringIds2.search_empty_title. It is one of four empty-search titles that all pass
     * this id under different keys.
     */
    public static String searchEmptyAttendeeTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_search_empty_attendee_title", StringIds2.search_empty_title);
    }

    /**
     * A fixed key for the search field placeholder.
     */
    public static String searchPlaceholder() {
        return Settings.getStringResOrDefault("SEMANTICS_search_placeholder", StringIds2.search_placeholder);
    }

    /**
     * A separate placeholder key for the search field on the tag selection screen.
     */
    public static String tagSelectionSearchPlaceholderText() {
        return Settings.getStringResOrDefault("SEMANTICS_tag_selection_search_placeholder_text", StringIds2.tag_selection_search_placeholder_text);
    }

    /**
     * The past and upcoming inactive-event titles are separate keys.
     */
    public static String pastEventInactiveTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_past_event_inactive_title", StringIds2.past_event_inactive_title);
    }

    public static String upcomingEventInactiveTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_upcoming_event_inactive_title", StringIds2.upcoming_event_inactive_title);
    }

    /**
     * Reuses StringIds2.search_empty_title under the event-type key.
     */
    public static String searchEmptyEventTypeTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_search_empty_event_type_title", StringIds2.search_empty_title);
    }

    /**
     * Reuses StringIds2.search_empty_title under the event key.
     */
    public static String searchEmptyEventTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_search_empty_event_title", StringIds2.search_empty_title);
    }

    /**
     * Reuses StringIds2.search_empty_title under the venue key.
     */
    public static String searchEmptyVenueTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_search_empty_venue_title", StringIds2.search_empty_title);
    }

    /**
     * A key ending in "_M" with the literal "Venues" as the second argument.
     */
    public static String searchVenueHeaderM() {
        return Settings.requireString("SEMANTICS_search_venue_header_M", "Venues");
    }

    /**
     * A key ending in "_M" with the literal "Directory".
     */
    public static String searchIndexHeaderM() {
        return Settings.requireString("SEMANTICS_search_index_header_M", "Directory");
    }

    /**
     * The event-type empty subtitle reuses StringIds2.search_empty_subtitle.
     */
    public static String searchEmptyEventTypeSubtitle() {
        return Settings.getStringResOrDefault("SEMANTICS_search_empty_event_type_subtitle", StringIds2.search_empty_subtitle);
    }

    /**
     * The event empty subtitle reuses StringIds2.search_empty_subtitle.
     */
    public static String searchEmptyEventSubtitle() {
        return Settings.getStringResOrDefault("SEMANTICS_search_empty_event_subtitle", StringIds2.search_empty_subtitle);
    }

    /**
     * The venue empty subtitle reuses StringIds2.search_empty_subtitle, completing the set of four
     * shared subtitles.
     */
    public static String searchEmptyVenueSubtitle() {
        return Settings.getStringResOrDefault("SEMANTICS_search_empty_venue_subtitle", StringIds2.search_empty_subtitle);
    }

    /**
     * Takes no argument and reads by id, unlike eventCategoryAllCellText and
     * indexCategoryAllCellText, which take a caller string.
     */
    public static String categoryAllCellText() {
        return Settings.getStringResOrDefault("SEMANTICS_category_all_cell_text", StringIds2.category_all_cell_text);
    }

    /**
     * A fixed key for the title of an empty no-results view.
     */
    public static String emptyViewNoResultsTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_empty_view_no_results_title", StringIds2.empty_view_no_results_title);
    }

    /**
     * A fixed key for the vote-for-this label.
     */
    public static String favoriteVoteForThis() {
        return Settings.getStringResOrDefault("SEMANTICS_favorite_vote_for_this", StringIds2.favorite_vote_for_this);
    }

    /**
     * A key-only lookup. It returns whatever Settings holds for the default subtitle column entry.
     */
    public static String defaultSubtitleColumn() {
        return Settings.getRawString("SEMANTICS_default_subtitle_column");
    }

    /**
     * requireString with the literal "Tier".
     */
    public static String favoriteDegreeTier() {
        return Settings.requireString("SEMANTICS_favorite_degree_tier", "Tier");
    }

    /**
     * Reads the same "SEMANTICS_favorite_vote" key as favoriteVote and differs only in the int id
     * passed. Setting that key affects both methods.
     */
    public static String favoriteVoteSecondary() {
        return Settings.getStringResOrDefault("SEMANTICS_favorite_vote", StringIds2.favorite_vote_secondary);
    }

    /**
     * Beacon texts: a notification title here and an in-range title below.
     */
    public static String beaconNotificationTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_beacon_notification_title", StringIds2.beacon_notification_title);
    }

    public static String beaconInRangeTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_beacon_in_range_title", StringIds2.beacon_in_range_title);
    }

    /**
     * The edit-profile dialog title and the edit button each have their own key.
     */
    public static String editProfileDialogTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_edit_profile_dialog_title", StringIds2.edit_profile_dialog_title);
    }

    public static String editButton() {
        return Settings.getStringResOrDefault("SEMANTICS_edit_button", StringIds2.edit_button);
    }

    /**
     * A fixed key for the attendee search header.
     */
    public static String attendeeSearchHeader() {
        return Settings.getStringResOrDefault("SEMANTICS_attendee_search_header", StringIds2.attendee_search_header);
    }

    /**
     * requireString with an empty literal as the second argument.
     */
    public static String attendeeListAttendeesTitle() {
        return Settings.requireString("SEMANTICS_attendee_list_attendees_title", "");
    }

    /**
     * A fixed key for the title of the attendee login button.
     */
    public static String attendeeLoginButtonTitle() {
        return Settings.getStringResOrDefault("SEMANTICS_attendee_login_button_title", StringIds2.attendee_login_button_title);
    }

    /**
     * A fixed key for the name shown in place of an attendee who opted out.
     */
    public static String optedOutAttendeeName() {
        return Settings.getStringResOrDefault("SEMANTICS_opted_out_attendee_name", StringIds2.opted_out_attendee_name);
    }

    /**
     * A fixed key for the empty state of attendee direct messages.
     */
    public static String attendeeDirectMessageEmpty() {
        return Settings.getStringResOrDefault("SEMANTICS_attendee_direct_message_empty", StringIds2.attendee_direct_message_empty);
    }

    /**
     * A fixed key for the label of the around-me toggle.
     */
    public static String aroundMeToggle() {
        return Settings.getStringResOrDefault("SEMANTICS_around_me_toggle", StringIds2.around_me_toggle);
    }

    /**
     * Passes StringIds2.attendees_permission_view_subtitle, the same id
     * attendeesPermissionViewSubtitle uses, under a different key.
     */
    public static String noPermissionAttendeeList() {
        return Settings.getStringResOrDefault("SEMANTICS_no_permission_attendee_list", StringIds2.attendees_permission_view_subtitle);
    }

    public static String attendeesPermissionViewSubtitle() {
        return Settings.getStringResOrDefault("SEMANTICS_attendees_permission_view_subtitle", StringIds2.attendees_permission_view_subtitle);
    }

    /**
     * A fixed key for the attendee list text shown where there is no badge.
     */
    public static String attendeeListNoBadge() {
        return Settings.getStringResOrDefault("SEMANTICS_attendee_list_no_badge", StringIds2.attendee_list_no_badge);
    }


	/**
	 * My-profile texts: the roles tile, the web profile link and the logged-in title each read
	 * their own key.
	 */
	public static String myProfileRolesTileTitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_my_profile_roles_tile_title", StringIds2.my_profile_roles_tile_title);
	}

	public static String myProfileViewWebprofile() {
	    return Settings.getStringResOrDefault("SEMANTICS_my_profile_view_webprofile", StringIds2.my_profile_view_webprofile);
	}

	public static String myProfileLoggedInTitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_my_profile_logged_in_title", StringIds2.my_profile_logged_in_title);
	}

	/**
	 * Passes StringIds2.login_title, the same id as loginTitle, under the
	 * "SEMANTICS_my_profile_login_title" key.
	 */
	public static String myProfileLoginTitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_my_profile_login_title", StringIds2.login_title);
	}

	/**
	 * A fixed key for the my-profile login subtitle. Unlike the title above, its id is specific to
	 * my-profile.
	 */
	public static String myProfileLoginSubtitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_my_profile_login_subtitle", StringIds2.my_profile_login_subtitle);
	}

	/**
	 * A fixed key for the label of the create-account submit button.
	 */
	public static String createAccountSubmitButtonTitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_create_account_submit_button_title", StringIds2.create_account_submit_button_title);
	}

	/**
	 * The method name omits "default", but the key and id both contain
	 * "confirm_password_default_hint_text".
	 */
	public static String createAccountFieldConfirmPasswordHintText() {
	    return Settings.getStringResOrDefault("SEMANTICS_create_account_field_confirm_password_default_hint_text", StringIds2.create_account_field_confirm_password_default_hint_text);
	}

	/**
	 * The configured template has its "{:fieldTitle:}" and then its "{:matchingFieldTitle:}"
	 * placeholders replaced. String.replace replaces every occurrence and throws on a null
	 * replacement, which is why nulls are turned into "" first. For example "{:fieldTitle:} must
	 * match {:matchingFieldTitle:}" with ("Confirm email", "Email") gives "Confirm email must
	 * match Email".
	 */
	public static String createAccountConfirmFieldsMismatchMessage(String fieldTitle, String matchingFieldTitle) {
		// Avoid null

		if (fieldTitle == null) {
			// A null field title becomes "", so its placeholder disappears from the message
			// instead of causing an exception.
			fieldTitle = "";
		}

		if (matchingFieldTitle == null) {
			// Because fieldTitle is substituted first, a fieldTitle that itself contains
			// "{:matchingFieldTitle:}" would have that text replaced in the next step.
			matchingFieldTitle = "";
		}

	    // Both replace calls are chained on the lookup's result, so they need a non-null template
	    // from Settings.
	    return Settings.getStringResOrDefault("SEMANTICS_create_account_confirm_fields_mismatch_message", StringIds2.create_account_confirm_fields_mismatch_message).replace("{:fieldTitle:}", fieldTitle).replace("{:matchingFieldTitle:}", matchingFieldTitle);
	}

	/**
	 * minLength is turned into decimal text and replaces every "{:minLength:}". With 8, "At least
	 * {:minLength:} characters" becomes "At least 8 characters", and a negative value such as -3
	 * appears as "-3". A template without the placeholder is returned unchanged.
	 */
	public static String createAccountTextShortMessage(int minLength) {
	    return Settings.getStringResOrDefault("SEMANTICS_create_account_text_short_message", StringIds2.create_account_text_short_message).replace("{:minLength:}", Integer.toString(minLength));
	}

	/**
	 * A fixed key for the email format error. Unlike the length messages, it takes no placeholder.
	 */
	public static String createAccountEmailInvalidFormatMessage() {
	    return Settings.getStringResOrDefault("SEMANTICS_create_account_email_invalid_format_message", StringIds2.create_account_email_invalid_format_message);
	}

	/**
	 * The same "{:minLength:}" substitution as createAccountTextShortMessage, applied to the email
	 * template.
	 */
	public static String createAccountEmailShortMessage(int minLength) {
	    return Settings.getStringResOrDefault("SEMANTICS_create_account_email_short_message", StringIds2.create_account_email_short_message).replace("{:minLength:}", Integer.toString(minLength));
	}

	/**
	 * A fixed key for the password mismatch message. createAccountConfirmFieldsMismatchMessage is
	 * the parameterised variant for other field pairs.
	 */
	public static String createAccountPasswordsMismatchMessage() {
	    return Settings.getStringResOrDefault("SEMANTICS_create_account_passwords_mismatch_message", StringIds2.create_account_passwords_mismatch_message);
	}

	/**
	 * The same "{:minLength:}" substitution, applied to the password-length template.
	 */
	public static String createAccountPasswordShortMessage(int minLength) {
	    return Settings.getStringResOrDefault("SEMANTICS_create_account_password_short_message", StringIds2.create_account_password_short_message).replace("{:minLength:}", Integer.toString(minLength));
	}

	/**
	 * A fixed key for the invalid-number message, with no placeholders.
	 */
	public static String createAccountNumberInvalidMessage() {
	    return Settings.getStringResOrDefault("SEMANTICS_create_account_number_invalid_message", StringIds2.create_account_number_invalid_message);
	}

	/**
	 * The same "{:minLength:}" substitution, applied to the number-length template.
	 */
	public static String createAccountNumberShortMessage(int minLength) {
	    return Settings.getStringResOrDefault("SEMANTICS_create_account_number_short_message", StringIds2.create_account_number_short_message).replace("{:minLength:}", Integer.toString(minLength));
	}


	/**
	 * A fixed key for the alert shown when a required feedback answer is missing. The legend below
	 * is a separate key.
	 */
	public static String feedbackRequiredAlertMessage() {
	    return Settings.getStringResOrDefault("SEMANTICS_feedback_required_alert_message", StringIds2.feedback_required_alert_message);
	}

	public static String feedbackRequiredLegend() {
	    return Settings.getStringResOrDefault("SEMANTICS_feedback_required_legend", StringIds2.feedback_required_legend);
	}

	/**
	 * The degree labels read three keys: low, medium and high.
	 */
	public static String feedbackDegreeLabelLow() {
	    return Settings.getStringResOrDefault("SEMANTICS_feedback_degree_label_low", StringIds2.feedback_degree_label_low);
	}

	public static String feedbackDegreeLabelMedium() {
	    return Settings.getStringResOrDefault("SEMANTICS_feedback_degree_label_medium", StringIds2.feedback_degree_label_medium);
	}

	public static String feedbackDegreeLabelHigh() {
	    return Settings.getStringResOrDefault("SEMANTICS_feedback_degree_label_high", StringIds2.feedback_degree_label_high);
	}

	/**
	 * A fixed key for the error shown when syncing favourites for feedback fails.
	 */
	public static String feedbackFavsSyncErrorMessage() {
	    return Settings.getStringResOrDefault("SEMANTICS_feedback_favs_sync_error_message", StringIds2.feedback_favs_sync_error_message);
	}

	/**
	 * A fixed key for the body text shown after feedback is submitted.
	 */
	public static String feedbackSubmitSuccessBody() {
	    return Settings.getStringResOrDefault("SEMANTICS_feedback_submit_success_body", StringIds2.feedback_submit_success_body);
	}

	/**
	 * The completed and pending feedback tabs each read their own key.
	 */
	public static String feedbacksTabCompleted() {
	    return Settings.getStringResOrDefault("SEMANTICS_feedbacks_tab_completed", StringIds2.feedbacks_tab_completed);
	}

	public static String feedbacksTabPending() {
	    return Settings.getStringResOrDefault("SEMANTICS_feedbacks_tab_pending", StringIds2.feedbacks_tab_pending);
	}

	/**
	 * The yes and no buttons of a feedback cell read separate keys.
	 */
	public static String feedbackCellYesButton() {
	    return Settings.getStringResOrDefault("SEMANTICS_feedback_cell_yes_button", StringIds2.feedback_cell_yes_button);
	}

	public static String feedbackCellNoButton() {
	    return Settings.getStringResOrDefault("SEMANTICS_feedback_cell_no_button", StringIds2.feedback_cell_no_button);
	}


	/**
	 * The filter screen's categories heading and filter label are two keys.
	 */
	public static String filterScreenCategories() {
	    return Settings.getStringResOrDefault("SEMANTICS_filter_screen_categories", StringIds2.filter_screen_categories);
	}

	public static String filterScreenFilter() {
	    return Settings.getStringResOrDefault("SEMANTICS_filter_screen_filter", StringIds2.filter_screen_filter);
	}


	/**
	 * Analytics opt-in texts: the general title, the user-tracking title and the section title
	 * below.
	 */
	public static String settingsAnalyticsOptinTitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_analytics_optin_title", StringIds2.settings_analytics_optin_title);
	}

	public static String settingsAnalyticsUserTrackingOptinTitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_analytics_user_tracking_optin_title", StringIds2.settings_analytics_user_tracking_optin_title);
	}

	public static String settingsAnalyticsSectionTitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_analytics_section_title", StringIds2.settings_analytics_section_title);
	}

	/**
	 * Attendee visibility settings: opt-in, its subtitle, opt-out and the section subtitle and
	 * title each have their own key.
	 */
	public static String settingsAttendeeOptin() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_attendee_optin", StringIds2.settings_attendee_optin);
	}

	public static String settingsAttendeeOptinSubtitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_attendee_optin_subtitle", StringIds2.settings_attendee_optin_subtitle);
	}

	public static String settingsAttendeeOptout() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_attendee_optout", StringIds2.settings_attendee_optout);
	}

	public static String settingsAttendeeSectionSubtitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_attendee_section_subtitle", StringIds2.settings_attendee_section_subtitle);
	}

	public static String settingsAttendeeSectionTitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_attendee_section_title", StringIds2.settings_attendee_section_title);
	}

	/**
	 * The beacon setting and its subtitle.
	 */
	public static String settingsBeacons() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_beacons", StringIds2.settings_beacons);
	}

	public static String settingsBeaconsSubtitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_beacons_subtitle", StringIds2.settings_beacons_subtitle);
	}

	/**
	 * Direct-message settings: opt-in, its subtitle and opt-out.
	 */
	public static String settingsDirectMessageOptin() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_direct_message_optin", StringIds2.settings_direct_message_optin);
	}

	public static String settingsDirectMessageOptinSubtitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_direct_message_optin_subtitle", StringIds2.settings_direct_message_optin_subtitle);
	}

	public static String settingsDirectMessageOptout() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_direct_message_optout", StringIds2.settings_direct_message_optout);
	}

	/**
	 * Email settings: opt-in, its subtitle and opt-out, following the same three-key layout as
	 * direct messages.
	 */
	public static String settingsEmailOptin() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_email_optin", StringIds2.settings_email_optin);
	}

	public static String settingsEmailOptinSubtitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_email_optin_subtitle", StringIds2.settings_email_optin_subtitle);
	}

	public static String settingsEmailOptout() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_email_optout", StringIds2.settings_email_optout);
	}

	/**
	 * The notification section subtitle and title.
	 */
	public static String settingsNotificationSectionSubtitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_notification_section_subtitle", StringIds2.settings_notification_section_subtitle);
	}

	public static String settingsNotificationSectionTitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_notification_section_title", StringIds2.settings_notification_section_title);
	}

	/**
	 * Push-location and push opt-in settings, each paired with a subtitle key.
	 */
	public static String settingsPushLocation() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_push_location", StringIds2.settings_push_location);
	}

	public static String settingsPushLocationSubtitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_push_location_subtitle", StringIds2.settings_push_location_subtitle);
	}

	public static String settingsPushOptin() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_push_optin", StringIds2.settings_push_optin);
	}

	public static String settingsPushOptinSubtitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_push_optin_subtitle", StringIds2.settings_push_optin_subtitle);
	}

	/**
	 * A fixed key for the terms and conditions text in settings.
	 */
	public static String settingsTermsConditionsText() {
	    return Settings.getStringResOrDefault("SEMANTICS_settings_terms_conditions_text", StringIds2.settings_terms_conditions_text);
	}


	/**
	 * Map download and install texts read separate keys.
	 */
	public static String mapDownloadText() {
	    return Settings.getStringResOrDefault("SEMANTICS_map_download_text", StringIds2.map_download_text);
	}

	public static String mapInstallText() {
	    return Settings.getStringResOrDefault("SEMANTICS_map_install_text", StringIds2.map_install_text);
	}

	/**
	 * A fixed key for the toast shown when a map overlay is unavailable.
	 */
	public static String mapOverlayUnavailableToast() {
	    return Settings.getStringResOrDefault("SEMANTICS_map_overlay_unavailable_toast", StringIds2.map_overlay_unavailable_toast);
	}

	/**
	 * The key is spelled "mapregion" with no underscore, unlike the "map_region" key read in
	 * mapRegionSelectButtonTitle.
	 */
	public static String mapRegionButtonNameMultipleMaps() {
	    return Settings.getRawString("SEMANTICS_mapregion_button_name_multiple_maps");
	}

	/**
	 * The second argument is another lookup, mapRegionButtonNameMultipleMaps(), which Java
	 * evaluates on every call before requireString runs, even when
	 * "SEMANTICS_map_region_select_button_title" is configured.
	 */
	public static String mapRegionSelectButtonTitle() {
	    return Settings.requireString("SEMANTICS_map_region_select_button_title", mapRegionButtonNameMultipleMaps());
	}

	/**
	 * A fixed key for the label of the floorplans list.
	 */
	public static String mapsFloorplansList() {
	    return Settings.getStringResOrDefault("SEMANTICS_maps_floorplans_list", StringIds2.maps_floorplans_list);
	}

	/**
	 * A fixed key for the media player error message.
	 */
	public static String mediaPlayerError() {
	    return Settings.getStringResOrDefault("SEMANTICS_media_player_error", StringIds2.media_player_error);
	}


	/**
	 * Notes texts: the edit placeholder, the footer export button, the empty subtitle and title,
	 * and the edit export button, each read by id.
	 */
	public static String notesEditPlaceholderText() {
	    return Settings.getStringResOrDefault("SEMANTICS_notes_edit_placeholder_text", StringIds2.notes_edit_placeholder_text);
	}

	public static String notesFooterExportButton() {
	    return Settings.getStringResOrDefault("SEMANTICS_notes_footer_export_button", StringIds2.notes_footer_export_button);
	}

	public static String notesEmptySubtitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_notes_empty_subtitle", StringIds2.notes_empty_subtitle);
	}

	public static String notesEmptyTitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_notes_empty_title", StringIds2.notes_empty_title);
	}

	/**
	 * The export label on the edit screen, distinct from notesFooterExportButton.
	 */
	public static String notesEditExportButtonTitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_notes_edit_export_button_title", StringIds2.notes_edit_export_button_title);
	}

	/**
	 * A fixed key for the skip button on interstitial screens.
	 */
	public static String interstitialSkipButtonTitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_interstitial_skip_button_title", StringIds2.interstitial_skip_button_title);
	}

	/**
	 * The two QR texts read separate keys: instructions for the alert and the title for the
	 * scanner.
	 */
	public static String qrAlertViewControllerInstructions() {
	    return Settings.getStringResOrDefault("SEMANTICS_qr_alert_view_controller_instructions", StringIds2.qr_alert_view_controller_instructions);
	}

	public static String qrCodeScannerInstructionalTitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_qr_code_scanner_instructional_title", StringIds2.qr_code_scanner_instructional_title);
	}

	/**
	 * Tag section texts: add button, description and edit.
	 */
	public static String sectionAddTagButton() {
	    return Settings.getStringResOrDefault("SEMANTICS_section_add_tag_button", StringIds2.section_add_tag_button);
	}

	public static String sectionAddTagDescription() {
	    return Settings.getStringResOrDefault("SEMANTICS_section_add_tag_description", StringIds2.section_add_tag_description);
	}

	public static String sectionEditTags() {
	    return Settings.getStringResOrDefault("SEMANTICS_section_edit_tags", StringIds2.section_edit_tags);
	}


	/**
	 * Live-session texts: the polls login title and the stream composer, login, not-opened-yet and
	 * permission strings each read their own key.
	 */
	public static String sessionLivePollsLoginTitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_session_live_polls_login_title", StringIds2.session_live_polls_login_title);
	}

	public static String sessionLiveStreamComposerPost() {
	    return Settings.getStringResOrDefault("SEMANTICS_session_live_stream_composer_post", StringIds2.session_live_stream_composer_post);
	}

	public static String sessionLiveStreamLoginTitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_session_live_stream_login_title", StringIds2.session_live_stream_login_title);
	}

	public static String sessionLiveStreamNotOpenedYetTitle() {
	    return Settings.getStringResOrDefault("SEMANTICS_session_live_stream_not_opened_yet_title", StringIds2.session_live_stream_not_opened_yet_title);
	}

	public static String sessionLiveStreamPermission() {
	    return Settings.getStringResOrDefault("SEMANTICS_session_live_stream_permission", StringIds2.session_live_stream_permission);
	}

    public static JSONObject gameIntroInstructions() {
        // Returns a JSON object rather than a string. A missing or non-object entry yields
        // whatever Settings.getJSONObject returns.
        return Settings.getJSONObject("SEMANTICS_game_intro_instructions");
    }

    /**
     * requireString with an empty literal as the second argument.
     */
    public static String gameRewardGeneralShareMsg() {
        return Settings.requireString("SEMANTICS_game_reward_general_share_msg", "");
    }

    /**
     * requireString with the literal "Categories". mapFilterCategoriesTitle passes the same
     * literal under a different key.
     */
    public static String categoriesTitle() {
        return Settings.requireString("SEMANTICS_categories_title", "Categories");
    }

    /**
     * The caller's hash is forwarded as the second argument, the same pattern as
     * eventCategoryAllCellText.
     */
    public static String eventCategoriesTitle(String hash) {
        return Settings.requireString("SEMANTICS_event_categories_title", hash);
    }

    /**
     * requireString with the literal "Type" for the map filter.
     */
    public static String mapFilterTypeTitle() {
        return Settings.requireString("SEMANTICS_map_filter_type_title", "Type");
    }

    /**
     * The same "Categories" literal as categoriesTitle, but under the map filter key, so the two
     * can differ once configured.
     */
    public static String mapFilterCategoriesTitle() {
        return Settings.requireString("SEMANTICS_map_filter_categories_title", "Categories");
    }

    /**
     * The restricted-content title and message below both use requireString with English literals.
     */
    public static String getRestrictedTitle() {
        return Settings.requireString("SEMANTICS_restricted_title", "Restricted");
    }

    public static String getRestrictedMessage() {
        return Settings.requireString("SEMANTICS_restricted_message", "You do not have access to this content.");
    }

    /**
     * requireString with the literal "Registration required".
     */
    public static String getRegistrationRequiredTitle() {
        return Settings.requireString("SEMANTICS_registration_required_title", "Registration required");
    }

    /**
     * requireString with a literal English sentence about logging in.
     */
    public static String getNoAttendeeTitle() {
        return Settings.requireString("SEMANTICS_no_attendee_title", "Log in to see the attendees");
    }

    /**
     * A literal English sentence. It is separate from the by-id attendee permission texts higher
     * up.
     */
    public static String getAttendeeListDisabledTitle() {
        return Settings.requireString("SEMANTICS_attendee_list_disabled_title", "The attendee list is not available");
    }

    /**
     * requireString with an empty literal, like attendeeListAttendeesTitle.
     */
    public static String getAttendeeListSubtitle() {
        return Settings.requireString("SEMANTICS_attendee_list_subtitle", "");
    }

    /**
     * Takes the int id StringIds2.noMessagesTitle, unlike the literal-backed "get" accessors
     * around it.
     */
    public static String getNoMessagesText() {
        return Settings.getStringResOrDefault("SEMANTICS_no_messages_text", StringIds2.noMessagesTitle);
    }

    /**
     * requireString with the literal "Favorites".
     */
    public static String getFavoritesHeaderTitle() {
        return Settings.requireString("SEMANTICS_favorites_header_title", "Favorites");
    }

}
