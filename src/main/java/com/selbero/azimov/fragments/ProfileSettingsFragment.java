/*
 * Builds a settings screen in code: a scroll view holding a vertical list of section headers,
 * opt-in switch rows, an optional terms text and an optional delete-account button, each added
 * only when its check passes. onCreate fetches shared components and two location permission
 * helpers. onCreateView creates the views and stores the switches in fields, and onViewCreated
 * binds each row through SwitchRowBuilder, which pushes title, subtitle, enabled, checked and
 * listeners in one apply call. Switch listeners write to the sharing state, the push state, beacon
 * sharing or attendee services, and permission answers arriving in onRequestPermissionsResult
 * re-check the share or location switch.
 */
package com.selbero.azimov.fragments;

import com.selbero.azimov.agenda.MessageBuilder;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.pritelor.core.user.UserManager;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.StyleIds;
import com.selbero.azimov.agenda.ActivityUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.answers.DialogPresenter;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.agenda.updates.SettingsPage;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.services.RestrictionChecker;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.SectionHeader;
import com.selbero.azimov.view.SettingsSwitch;

import app.core.account.ProfileController;
import app.core.account.sharing.SharingState;
import app.beacon.BeaconServiceConfig;
import app.location.LocationPermissionHelper;
import app.component.shortcut.ProductManager;
import app.config.SemanticStrings;
import app.config.SettingsKt;
import app.notifications.AppComponent;

/**
 * Settings screen with the user's opt-in switches.
 */
public class ProfileSettingsFragment extends BaseFragment {

    /**
     * Components are fetched in onCreate. Each switch field stays null unless its feature check passed
     * in onCreateView, so every bind method returns early on null.
     */
    private ProfileController profileController;
    /**
     * Push component, used by the location row for its push state and by onFavoritesSwitchChanged.
     */
    private AppComponent favoritesManager;
    /**
     * Beacon configuration whose sharing object backs the share row and setSharingEnabled.
     */
    private BeaconServiceConfig agendaSettings;
    /**
     * Permission helper for the share row, created with request code 1010.
     */
    private LocationPermissionHelper sharingPrompt;
    /**
     * Permission helper for the location row, created with request code 1011.
     */
    private LocationPermissionHelper favoritesPrompt;

    /**
     * Row that shows or hides the attendee profile through toggleSyncWithConfirm.
     */
    private SettingsSwitch attendeeListSwitch;
    /**
     * Instant-message opt-in row, disabled while the profile is hidden.
     */
    private SettingsSwitch calendarSwitch;
    /**
     * Email opt-in row, disabled while the profile is hidden.
     */
    private SettingsSwitch reminderSwitch;
    /**
     * Built only when an attendee exists and logout is shown; clicking opens the delete
     * confirmation.
     */
    private Button deleteAccountButton;
    /**
     * Push opt-in row, created under the favorites feature check.
     */
    private SettingsSwitch networkingSwitch;
    /**
     * Analytics opt-in row; its listener opts the sharing state in or out and enables or disables
     * mapSwitch.
     */
    private SettingsSwitch messagingSwitch;
    /**
     * User-tracking row, enabled only while the sharing state is enabled.
     */
    private SettingsSwitch mapSwitch;
    /**
     * Beacon sharing row, gated by fine location permission.
     */
    private SettingsSwitch shareSwitch;
    /**
     * Push-location row, gated by fine location permission.
     */
    private SettingsSwitch locationSwitch;

    /**
     * Both messaging rows read isProfileHidden when bound, so they are rebound after the attendee
     * visibility call returns; apply replaces their earlier listeners, including clearing the
     * click listener when the profile is now hidden.
     */
    private void refreshCalendarRows() {
        bindCalendarRow();
        bindReminderRow();
    }

    /**
     * Reached only from the dialog's OK button; logout runs before the app restart.
     */
    private void onDeleteAccountConfirmed(DialogInterface dialog, int which) {
        AttendeeApi.getInstance().logout();
        ActivityUtils.restartApp(getActivity());
    }

    /**
     * Wired to messagingSwitch: the analytics opt-in writes the sharing state, then sets the map
     * row's enabled flag to match, so the tracking switch can only be changed while the opt-in is
     * on. mapSwitch is null when hasMapFeature failed.
     */
    private void onMapSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        SharingState state = profileController.getSharingState();
        if (isChecked) {
            state.optIn();
        } else {
            state.optOut();
        }
        if (mapSwitch != null) {
            mapSwitch.setEnabled(isChecked);
        }
    }

    /**
     * Wired to mapSwitch; the tracking choice is applied through applyAttendeeVisibility.
     */
    private void onLocationSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        applyAttendeeVisibility(isChecked);
    }

    /**
     * Wired to the attendee list row. refreshCalendarRows is passed as the callback that
     * toggleSyncWithConfirm runs on the UI thread after the service answers, on success and on
     * failure alike.
     */
    private void onSyncSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        toggleSyncWithConfirm(
                isChecked,
                () -> refreshCalendarRows()
        );
    }

    /**
     * Turning sharing on only sticks if requestLocationPermission returns true; otherwise sharing
     * is applied as off. If permission is asked for, the answer arrives later through onRequestPermissionsResult, which
     * sets shareSwitch checked.
     */
    private void onShareSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            setSharingEnabled(
                    buttonView,
                    sharingPrompt.requestLocationPermission(ProfileSettingsFragment.this)
            );
        } else {
            // Turning sharing off needs no permission check, so false goes straight to
            // applySharing.
            setSharingEnabled(buttonView, false);
        }
    }

    /**
     * Same pattern as sharing. The opt-in is stored as whatever requestLocationPermission returns,
     * so it stays false until permission is held. A later answer in onRequestPermissionsResult re-checks locationSwitch.
     */
    private void onFavoritesSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            favoritesManager.getPushState().setEnabled(
                    favoritesPrompt.requestLocationPermission(ProfileSettingsFragment.this)
            );
        } else {
            // Turning the location opt-in off never prompts for permission.
            favoritesManager.getPushState().setEnabled(false);
        }
    }

    /**
     * The cancel button has no listener, so it only closes the dialog; the account is touched only
     * through OK.
     */
    private void showDeleteAccountDialog(View view) {
        new AlertDialog.Builder(getActivity())
                .setTitle(StringIds2.deleteAccountTitle)
                .setMessage(StringIds2.deleteAccountMessage)
                .setPositiveButton(
                        android.R.string.ok,
                        (dialog, which) -> onDeleteAccountConfirmed(dialog, which)
                )
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Shows the sharing state's enabled flag; changes go to onMapSwitchChanged, which also updates
     * the map row.
     */
    private void bindMessagingRow() {
        if (messagingSwitch == null) {
            return;
        }
        new SwitchRowBuilder(messagingSwitch)
                .withTitle(SemanticStrings.settingsAnalyticsOptinTitle())
                .withChecked(profileController.getSharingState().isEnabled())
                .withCheckedListener(
                        (buttonView, isChecked) -> onMapSwitchChanged(buttonView, isChecked)
                )
                .apply();
    }

    /**
     * Checked is the inverse of the lock flag, matching applyAttendeeVisibility, which sets locked
     * to !isChecked. Example: enabled true and locked false gives a checked, enabled row;
     * unchecking it sets locked true, so a rebind would show it unchecked.
     */
    private void bindMapRow() {
        if (mapSwitch == null) {
            return;
        }
        SharingState state = profileController.getSharingState();
        new SwitchRowBuilder(mapSwitch)
                .withTitle(SemanticStrings.settingsAnalyticsUserTrackingOptinTitle())
                .withChecked(!state.isLocked())
                .withEnabled(state.isEnabled())
                .withCheckedListener(
                        (buttonView, isChecked) -> onLocationSwitchChanged(buttonView, isChecked)
                )
                .apply();
    }

    /**
     * Checked while the profile is not hidden; a toggle starts the asynchronous show or hide call.
     */
    private void bindAttendeeListRow() {
        if (attendeeListSwitch == null) {
            return;
        }
        // update the sync switch
        new SwitchRowBuilder(attendeeListSwitch)
                .withTitle(SemanticStrings.settingsAttendeeOptin())
                .withSubtitle(SemanticStrings.settingsAttendeeOptinSubtitle())
                .withChecked(!AttendeeApi.getInstance().isProfileHidden())
                .withCheckedListener(
                        (buttonView, isChecked) -> onSyncSwitchChanged(buttonView, isChecked)
                )
                .apply();
    }

    /**
     * Changes go to onShareSwitchChanged, which may open a permission prompt before sharing is
     * applied.
     */
    private void bindShareRow() {
        if (shareSwitch == null) {
            return;
        }
        // be extra safe and only "consider" the
        // sharing state if we have the necessary
        // permissions
        boolean shareValue = sharingPrompt.hasFineLocationPermission() ?
                agendaSettings.getSharing().isSharingEnabled() : false;
        // update sharing
        new SwitchRowBuilder(shareSwitch)
                .withTitle(SemanticStrings.settingsBeacons())
                .withSubtitle(SemanticStrings.settingsBeaconsSubtitle())
                .withChecked(shareValue)
                .withCheckedListener(
                        (buttonView, isChecked) -> onShareSwitchChanged(buttonView, isChecked)
                )
                .apply();
    }

    /**
     * When the profile is hidden only enabled is set to false, so checked stays at the builder
     * default false and no click listener is set. Otherwise a click sends the new value to
     * setInstantAllowed behind a loading dialog, labelled with the row title when opting in and
     * the opt-out text when opting out.
     */
    private void bindCalendarRow() {
        if (calendarSwitch == null) {
            return;
        }
        String title = SemanticStrings.settingsDirectMessageOptin();
        SwitchRowBuilder rowBuilder = new SwitchRowBuilder(calendarSwitch)
                .withTitle(title)
                .withSubtitle(SemanticStrings.settingsDirectMessageOptinSubtitle());

        if (AttendeeApi.getInstance().isProfileHidden()) {
            // no profile = no messaging options
            rowBuilder.withEnabled(false);
        } else {
            rowBuilder.withChecked(AttendeeMessagingApi.canReadInstantPref())
                    .withClickListener(view -> {
                        // The switch state is read at click time and treated as the requested
                        // value; on failure it is set back to !isChecked.
                        boolean isChecked = ((SettingsSwitch) view).isChecked();
                        String loadingText = SemanticStrings.settingsDirectMessageOptout();
                        if (isChecked) {
                            loadingText = title;
                        }
                        androidx.fragment.app.DialogFragment dialog = DialogPresenter.showLoadingDialog(loadingText, 0);
                        AttendeeMessagingApi.getInstance().setInstantAllowed(
                                isChecked,
                                success -> UiUtils.runOnUiThread(() -> {
                                    // A null result counts as failure, the same as false, so the
                                    // error message and the revert happen for both.
                                    if (success == null || !success) {
                                        // show a message generically
                                        MessageBuilder.create()
                                                .withMessageRes(StringIds2.settingsUpdateError)
                                                .show();
                                        ((SettingsSwitch) view).setChecked(!isChecked);
                                    }
                                    // dismiss
                                    dialog.dismissAllowingStateLoss();
                                })
                        );
                    });
        }

        rowBuilder.apply();
    }

    /**
     * Same flow as the instant-message row, using the email preference from isEmailAllowedForUser
     * and the setEmailAllowed call.
     */
    private void bindReminderRow() {
        if (reminderSwitch == null) {
            return;
        }
        String title = SemanticStrings.settingsEmailOptin();
        SwitchRowBuilder rowBuilder = new SwitchRowBuilder(reminderSwitch)
                .withTitle(title)
                .withSubtitle(SemanticStrings.settingsEmailOptinSubtitle());

        if (AttendeeApi.getInstance().isProfileHidden()) {
            // no profile = no messaging options
            rowBuilder.withEnabled(false);
        } else {
            rowBuilder.withChecked(AttendeeMessagingApi.isEmailAllowedForUser(getAppContext()))
                    .withClickListener(view -> {
                        boolean isChecked = ((SettingsSwitch) view).isChecked();
                        String loadingText = SemanticStrings.settingsEmailOptout();
                        if (isChecked) {
                            loadingText = title;
                        }
                        androidx.fragment.app.DialogFragment dialog = DialogPresenter.showLoadingDialog(loadingText, 0);
                        AttendeeMessagingApi.getInstance().setEmailAllowed(
                                isChecked,
                                success -> UiUtils.runOnUiThread(() -> {
                                    // As in the instant-message row, a null or false reply shows
                                    // the error and reverts the switch.
                                    if (success == null || !success) {
                                        // show a message generically
                                        MessageBuilder.create()
                                                .withMessageRes(StringIds2.settingsUpdateError)
                                                .show();
                                        ((SettingsSwitch) view).setChecked(!isChecked);
                                    }
                                    // dismiss
                                    dialog.dismissAllowingStateLoss();
                                })
                        );
                    });
        }

        rowBuilder.apply();
    }

    /**
     * Shows the push state as active only when fine location permission is held; without it the
     * row is unchecked whatever the stored value is.
     */
    private void bindLocationRow() {
        if (locationSwitch == null) {
            return;
        }
        boolean locationValue = favoritesPrompt.hasFineLocationPermission() ?
                favoritesManager.getPushState().isActive() : false;
        // update the favorites switch
        new SwitchRowBuilder(locationSwitch)
                .withTitle(SemanticStrings.settingsPushLocation())
                .withSubtitle(SemanticStrings.settingsPushLocationSubtitle())
                .withChecked(locationValue)
                .withCheckedListener(
                        (buttonView, isChecked) -> onFavoritesSwitchChanged(buttonView, isChecked)
                )
                .apply();
    }

    /**
     * The margins are reset to zero here. The global-layout listener added in onCreateView fires at the
     * first layout, after this method, and sets 8dp margins on the left, top and right.
     */
    private void bindDeleteButton() {
        if (deleteAccountButton == null) {
            return;
        }
        ViewUtils.setBackground(
                deleteAccountButton,
                androidx.core.content.ContextCompat.getDrawable(requireActivity(), ResourceIds.buttonBackground));
        // This cast holds because onCreateView adds the button to a LinearLayout with
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams buttonLayoutParams =
                (LinearLayout.LayoutParams) deleteAccountButton.getLayoutParams();
        buttonLayoutParams.setMargins(0, 0, 0, 0);
        deleteAccountButton.setText(StringIds2.deleteAccountTitle);
        // build text color from theme or
        // attribute
        ThemeUtils.ColorBuilder tvColor = ThemeUtils.ColorBuilder.from(getContext());
        // The colour resource is read through the theme's ColorBuilder rather than set directly.
        tvColor.setColorRes(StringIds.buttonTextColor);
        Integer color = tvColor.build();
        // When the builder yields no colour, the button keeps its default text colour.
        if (color != null) {
            deleteAccountButton.setTextColor(color);
        }
        // The click only opens the confirmation dialog; nothing is changed until OK is pressed.
        deleteAccountButton.setOnClickListener(innerView ->
                showDeleteAccountDialog(innerView)
        );
    }

    /**
     * Reads and writes the push opt-in through a fresh ProductManager lookup of AppComponent
     * rather than the favoritesManager field. No permission is involved, so the stored value
     * changes as soon as the switch is toggled.
     */
    private void bindNetworkingRow() {
        if (networkingSwitch == null) {
            return;
        }
        // update the networking switch
        new SwitchRowBuilder(networkingSwitch)
                .withTitle(SemanticStrings.settingsPushOptin())
                .withSubtitle(SemanticStrings.settingsPushOptinSubtitle())
                .withChecked(
                        ProductManager.getInstance()
                                .getComponent(AppComponent.class)
                                .getPushState()
                                .isOptedIn()
                )
                .withCheckedListener((buttonView, isChecked) -> {
                    ProductManager.getInstance()
                            .getComponent(AppComponent.class)
                            .getPushState()
                            .setOptedIn(isChecked);
                })
                .apply();
    }

    /**
     * Order matters. The tracked event carries the sharing enabled flag read before any change,
     * plus the new choice. Only after tracking is the lock set to the opposite of the choice, and
     * then the UserManager state is saved to the profile store. Example: unchecking gives
     * event(enabled, false), then setLocked(true).
     */
    private void applyAttendeeVisibility(boolean isChecked) {
        boolean enabled = profileController.getSharingState().isEnabled();
        PrivacySettingUpdateEvent event = new PrivacySettingUpdateEvent(
                enabled,
                isChecked
        );
        profileController.getEventSink().track(
                event,
                ProtoPostProcessor.INSTANCE
        );
        profileController.getSharingState().setLocked(!isChecked);
        profileController.getProfileStore().saveState(
                ProductManager.getInstance()
                        .getComponent(UserManager.class)
                        .getState()
        );
    }

    /**
     * Static, so it holds no fragment reference; the caller's Runnable is the only hook back into
     * the UI and always runs on the UI thread after the reply.
     */
    public static void toggleSyncWithConfirm(boolean isChecked,
                                             Runnable result) {
        String loadingDialog = SemanticStrings.settingsAttendeeOptin();
        // Turning the profile off shows the opt-out text in the loading dialog instead of the
        // opt-in text.
        if (!isChecked) {
            loadingDialog = SemanticStrings.settingsAttendeeOptout();
        }
        androidx.fragment.app.DialogFragment dialog = DialogPresenter.showLoadingDialog(
                loadingDialog,
                0
        );
        // The dialog cannot be cancelled, so it stays up until the service reply dismisses it.
        dialog.setCancelable(false);
        BooleanCallback callback = success -> {
            // The attendee-list preference is written only on a confirmed success; null or false
            // leaves it unchanged.
            if (success != null && success) {
                SyncPrefs.setAttendeeListOptOut(!isChecked);
            }

            // UI work is posted to the UI thread because the callback thread is not fixed here.
            // isAdded prevents dismissing a dialog that is no longer attached.
            UiUtils.runOnUiThread(() -> {
                if (dialog.isAdded()) {
                    dialog.dismissAllowingStateLoss();
                }
                // update the state
                result.run();
            });
            // Posted outside the UI-thread block, after every reply, whether or not the call
            // succeeded.
            MainThreadBus.post(new AttendeeApi.ProfileChangedEvent());

        };
        // call the service
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // Checked shows the profile and unchecked hides it; the same callback handles both
        // replies.
        if (isChecked) {
            attendeeApi.showProfile(callback);
        } else {
            attendeeApi.hideProfile(callback);
        }
    }

    //region Feature checks

    private static boolean hasMessagingFeature() {
        // Visibility of the analytics opt-in row depends on this setting alone.
        return SettingsKt.isAnalyticsOptinShown();
    }

    private static boolean hasMapFeature() {
        return SettingsKt.isAnalyticsTrackUserIdShown();
    }

    /**
     * Requires the setting to be shown and the restriction check for the attendee list to return
     * true.
     */
    private static Boolean hasAttendeeListFeature() {
        return SettingsKt.isAttendeeOptinShown()
                && RestrictionChecker.getInstance()
                .isRestrictedFor(RestrictionChecker.RestrictionKey.attendee_list);
    }

    /**
     * Decides whether the profile header is added; it covers the same three rows created under it.
     */
    private boolean hasProfileSection() {
        return hasAttendeeListFeature()
                || hasCalendarFeature(getAppContext())
                || hasReminderFeature(getAppContext());
    }

    /**
     * The row needs the setting shown and sharing available in the beacon component.
     */
    private static boolean hasShareFeature() {
        // needs to be visible + have feature enabled
        return SettingsKt.isIbeaconOptinShown()
                && ProductManager.getInstance()
                .getComponent(BeaconServiceConfig.class)
                .getSharing()
                .isShareAvailable();
    }

    /**
     * Requires the opt-in to be shown and instant messaging to be enabled for this context.
     */
    private static Boolean hasCalendarFeature(Context context) {
        // needs to be visible + have feature enabled
        return SettingsKt.isDirectMessageOptinShown()
                && AttendeeMessagingApi.isInstantMessagingEnabled(context);
    }

    /**
     * Requires the opt-in to be shown and email messaging to be enabled for this context.
     */
    private static Boolean hasReminderFeature(Context context) {
        // needs to be visible + have feature enabled
        return SettingsKt.isEmailOptinShown()
                && AttendeeMessagingApi.isEmailMessagingEnabled(context);
    }

    /**
     * Requires the setting to be shown and location enabled in the push component's features.
     */
    private static boolean hasLocationFeature() {
        // needs to be visible + have feature enabled
        return SettingsKt.isPushLocationShown()
                && ProductManager.getInstance()
                .getComponent(AppComponent.class)
                .getFeatures()
                .isLocationEnabled();
    }

    /**
     * Decides the notification header; it covers the favorites, share and location rows.
     */
    private boolean hasNetworkingSection() {
        return hasFavoritesFeature()
                || hasShareFeature()
                || hasLocationFeature();
    }

    /**
     * Decides the analytics header; it covers the messaging and map rows.
     */
    private boolean hasMessagingSection() {
        return hasMessagingFeature()
                || hasMapFeature();
    }

    /**
     * The push opt-in row (networkingSwitch) is created under this check.
     */
    private static boolean hasFavoritesFeature() {
        return SettingsKt.isPushNotifOptinShown()
                && ProductManager.getInstance()
                .getComponent(AppComponent.class)
                .getFeatures()
                .isFavoritesEnabled();
    }

    /**
     * Check if there is any settings feature to
     * show
     *
     * @param context - the context we are launching from.
     * @return true - if there are settings to show
     */
    public static boolean hasAnySettingsFeature(Context context) {
        // Covers every switch row onCreateView can build. The terms text and the logout button are not
        // counted.
        return hasAttendeeListFeature()
                || hasCalendarFeature(context)
                || hasReminderFeature(context)
                || hasFavoritesFeature()
                || hasMessagingFeature()
                || hasMapFeature()
                || hasLocationFeature()
                || hasShareFeature();
    }

    // endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Components are fetched once per fragment instance; every bind method and listener reads
        // these fields.
        ProductManager productManager = ProductManager.getInstance();
        profileController = productManager.getComponent(ProfileController.class);
        favoritesManager = productManager.getComponent(AppComponent.class);
        agendaSettings = productManager.getComponent(BeaconServiceConfig.class);
        // Request codes 1010 and 1011 differ, because onRequestPermissionsResult hands every permission result to both
        // helpers.
        sharingPrompt = new LocationPermissionHelper(
                1010,
                getString(StringIds2.sharePermissionTitle),
                getString(StringIds2.sharePermissionMessage),
                getString(StringIds2.sharePermissionDeniedTitle),
                getString(StringIds2.sharePermissionDeniedMessage)
        );
        // Each helper carries its own title and message strings, so the share and location prompts
        // explain different uses.
        favoritesPrompt = new LocationPermissionHelper(
                1011,
                getString(StringIds2.favoritesPermissionTitle),
                getString(StringIds2.favoritesPermissionMessage),
                getString(StringIds2.favoritesPermissionDeniedTitle),
                getString(StringIds2.favoritesPermissionDeniedMessage)
        );

    }

    /**
     * Rows are created only for features that pass their checks; the rest stay null for the bind
     * methods in onViewCreated. The order of the addView calls sets the screen order: profile, notifications,
     * analytics, terms, logout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // The ScrollView holds only container_, and every row goes into that vertical
        // LinearLayout.
        ScrollView rootLayout = new ScrollView(context);
        LinearLayout container_ = new LinearLayout(context);
        container_.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(container_);
        // This single params object is shared by every section header, so changing it would affect
        // all of them.
        LinearLayout.LayoutParams matchParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        // Used for the switch rows and the terms text.
        RelativeLayout.LayoutParams relMatchParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        // build the section
        if (hasProfileSection()) {
            // add section header
            SectionHeader networkingHeader = new SectionHeader(getActivity());
            // The profile header is added only when at least one of the three rows below it will
            // exist.
            networkingHeader.setTitle(SemanticStrings.settingsAttendeeSectionTitle());
            networkingHeader.setSubtitle(SemanticStrings.settingsAttendeeSectionSubtitle());
            container_.addView(
                    networkingHeader,
                    matchParams);
        }

        // Each switch is assigned to its field only inside its check, so a null field later means
        // the row is absent.
        if (hasAttendeeListFeature()) {
            attendeeListSwitch = new SettingsSwitch(getActivity());
            container_.addView(
                    attendeeListSwitch,
                    relMatchParams);
        }

        if (hasCalendarFeature(getAppContext())) {
            calendarSwitch = new SettingsSwitch(getActivity());
            container_.addView(
                    calendarSwitch,
                    relMatchParams);
        }

        if (hasReminderFeature(getAppContext())) {
            reminderSwitch = new SettingsSwitch(getActivity());
            container_.addView(
                    reminderSwitch,
                    relMatchParams);
        }

        // Notification section
        if (hasNetworkingSection()) {
            // add section header
            SectionHeader notifHeader = new SectionHeader(getActivity());
            notifHeader.setTitle(SemanticStrings.settingsNotificationSectionTitle());
            notifHeader.setSubtitle(SemanticStrings.settingsNotificationSectionSubtitle());
            container_.addView(
                    notifHeader,
                    matchParams);
        }

        // add favorites switch
        if (hasFavoritesFeature()) {
            // The push opt-in row is gated by the favorites check.
            networkingSwitch = new SettingsSwitch(getActivity());
            container_.addView(
                    networkingSwitch,
                    relMatchParams);
        }

        if (hasShareFeature()) {
            shareSwitch = new SettingsSwitch(getActivity());
            container_.addView(
                    shareSwitch,
                    relMatchParams);
        }

        if (hasLocationFeature()) {
            locationSwitch = new SettingsSwitch(getActivity());
            container_.addView(
                    locationSwitch,
                    relMatchParams);
        }

        // Analytics section
        if (hasMessagingSection()) {
            // add section header
            SectionHeader messagingHeader = new SectionHeader(getActivity());
            // The analytics header sets no subtitle, unlike the other two section headers.
            messagingHeader.setTitle(SemanticStrings.settingsAnalyticsSectionTitle());
            container_.addView(
                    messagingHeader,
                    matchParams);
        }

        if (hasMessagingFeature()) {
            messagingSwitch = new SettingsSwitch(getActivity());
            container_.addView(
                    messagingSwitch,
                    relMatchParams);
        }

        if (hasMapFeature()) {
            mapSwitch = new SettingsSwitch(getActivity());
            container_.addView(
                    mapSwitch,
                    relMatchParams);
        }

        // add Terms/Conditions
        if (SettingsKt.isTermsConditionsShown()) {
            // add section header
            SectionHeader termsHeader = new SectionHeader(getActivity());
            // The terms section shows only when the setting allows it and is not counted by
            // hasAnySettingsFeature.
            termsHeader.setTitle(getString(StringIds2.termsTitle));
            container_.addView(
                    termsHeader,
                    matchParams);
            AzimovTextView tvTerms = new AzimovTextView(getActivity());
            tvTerms.setTextAppearance(StyleIds.termsTextAppearance);
            tvTerms.setText(SemanticStrings.settingsTermsConditionsText());
            // A 17dp left padding on the terms text.
            tvTerms.setPadding(UiUtils.dpToPx(17), 0, 0, 0);
            container_.addView(
                    tvTerms,
                    relMatchParams);
        }

        // add logout button if necessary
        skipDeleteAccountSection:
        {
            // The button needs both a signed-in attendee and the logout setting; if either is
            // missing, the break skips the rest of the block.
            boolean showL = true;
            if (!AttendeeApi.getInstance().hasAttendee() || !SettingsKt.isLogoutShown()) {
                showL = false;
            }
            if (!showL) {
                break skipDeleteAccountSection;
            }
            deleteAccountButton = new AzimovButton(getActivity());
            // Margins are set in a one-time layout callback, which runs after bindDeleteButton
            // resets them to zero.
            deleteAccountButton.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener is removed first so the margins are applied only at the
                            // first layout.
                            deleteAccountButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            LinearLayout.LayoutParams buttonLayoutParams =
                                    (LinearLayout.LayoutParams) deleteAccountButton.getLayoutParams();
                            int dpOffset = UiUtils.dpToPx(8);
                            // Example: dpToPx(8) gives margins of 8dp on the left, top and right,
                            // with 0 at the bottom.
                            buttonLayoutParams.setMargins(dpOffset, dpOffset, dpOffset, 0);
                        }
                    }
            );
            // The button gets its own params instance, so the margin changes do not reach the
            // shared header params.
            LinearLayout.LayoutParams matchWidthWrap =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
            container_.addView(
                    deleteAccountButton,
                    matchWidthWrap
            );
        }

        return rootLayout;
    }

    /**
     * Tracks the screen view only when there is a navigation request and getContext() is non-null.
     */
    protected void postProfileRefresh() {
        // Both the navigation request and the context must be non-null before a screen view is
        // tracked.
        if (getNavigationRequest() != null && getContext() != null) {
            ScreenViewTracker.trackScreenViewAlternate(new SettingsPage(getNavigationRequest()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result goes to both helpers; request codes 1010 and 1011 keep their answers apart,
        // and a non-null return re-checks the matching switch.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // notify the helper
        Boolean sharingResult = sharingPrompt.onRequestPermissionsResult(
                ProfileSettingsFragment.this,
                requestCode,
                grantResults
        );
        if (sharingResult != null) {
            shareSwitch.setChecked(sharingResult);
        }
        // notify the helper
        Boolean favoritesResult = favoritesPrompt.onRequestPermissionsResult(
                ProfileSettingsFragment.this,
                requestCode,
                grantResults
        );
        // Only a non-null answer from the location helper updates locationSwitch.
        if (favoritesResult != null) {
            locationSwitch.setChecked(favoritesResult);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is tracked on every resume, not only the first.
        postProfileRefresh();
    }

    /**
     * Binding runs on the views onCreateView built; rows that were not built are null and skipped.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views exist at this point, so each bind method can read its field.
        super.onViewCreated(view, savedInstanceState);
        // bind toggles
        bindAttendeeListRow();
        bindCalendarRow();
        bindReminderRow();
        bindNetworkingRow();
        bindMessagingRow();
        bindMapRow();
        bindLocationRow();
        bindShareRow();
        // The delete button is bound last, before the first layout runs the margin listener.
        bindDeleteButton();
    }

    /**
     * applySharing receives the activity, the requested value and the switch's setChecked, so the
     * beacon component can set the switch's final state.
     */
    private void setSharingEnabled(CompoundButton buttonView, boolean enabled) {
        agendaSettings.getSharing()
                .applySharing(
                        getActivity(),
                        enabled,
                        buttonView::setChecked
                );
    }

    // start region SwitchRowBuilder

    private static class SwitchRowBuilder {

        /**
         * The switch that apply writes every value to.
         */
        private final SettingsSwitch row;

        private String title = null;

        private String subtitle = null;

        /**
         * Unchecked unless withChecked is called, so a row left without checked data shows as off.
         */
        private boolean checked = false;

        /**
         * Enabled unless withEnabled(false) is called.
         */
        private boolean enabled = true;

        /**
         * A null listener is still applied, so a rebind without one removes any earlier listener.
         */
        private CompoundButton.OnCheckedChangeListener checkedListener = null;

        private View.OnClickListener clickListener = null;

        SwitchRowBuilder(SettingsSwitch row) {
            this.row = row;
        }

        public SwitchRowBuilder withChecked(boolean isChecked) {
            this.checked = isChecked;
            return this;
        }

        public SwitchRowBuilder withEnabled(boolean isEnabled) {
            this.enabled = isEnabled;
            return this;
        }

        public SwitchRowBuilder withCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
            this.checkedListener = listener;
            return this;
        }

        public SwitchRowBuilder withClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public SwitchRowBuilder withSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public SwitchRowBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * apply always writes all six values. Checked is set before the new checked listener is
         * attached, so the initial value never triggers that listener, and any listener left null
         * replaces the one set by an earlier bind.
         */
        public void apply() {
            row.setTitle(title);
            row.setSubtitle(subtitle);
            row.setEnabled(enabled);
            row.setChecked(checked);
            row.setOnCheckedChangeListener(checkedListener);
            row.setOnClickListener(clickListener);
        }

    }

    // end region SwitchRowBuilder
}
