/*
 * Builds the About screen as one list of views in a MergeAdapter. The layout comes from a JSON
 * array of sections read through SettingsKt, and a built-in layout is used when that array yields
 * no recognized section. setupContent maps each section's type string to a numeric case and calls
 * the matching add method. Each add method builds a row through ItemViewBuilder with a configured
 * or default label, an optional icon and a click handler. The handlers open web pages, the store
 * listing, share and email intents, some only while NetworkUtils reports the device online. The
 * static helpers need only an Activity or Context and can be called from elsewhere.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Dimens;
import com.selbero.azimov.PreferenceKeys;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.Settings;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.game.AnalyticsEvent;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.dialogs.InfoDialogFragment;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.agenda.ViewUtil.ItemViewBuilder;

import com.commonsware.cwac.merge.MergeAdapter;
import app.component.shortcut.AppInfo;
import app.component.shortcut.AppInfoFeedbackKt;
import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;
import app.config.InfoConfig;
import app.config.SettingsKt;
import app.core.privacy.policy.AccessChecker;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends BaseDataFragment {

    /**
     * Set from SettingsKt at the start of setupContent and read by the add methods to decide
     * whether a row gets a left icon, so it must be assigned before any row is built.
     */
    boolean showIcons;

    /**
     * Add the powered-by action
     */
    private void addPoweredByItem(MergeAdapter adapter, String customLabel) {
        String label;

        // A null or empty customLabel falls back to the localized default. This includes the empty
        // string that optString returns when a section has no "title", and every add method here
        // repeats the same rule.
        if (TextUtils.isEmpty(customLabel)) {
            label = getAppContext().getString(StringIds2.about_powered_by);
        } else {
            label = customLabel;
        }

        ItemViewBuilder builder = ItemViewBuilder.create(getActivity(), label);

        if (showIcons) {
            builder.setDrawable(ThemeUtils.resolveDrawable("ic_social_eventbase", true));
        }
        builder.setOnClickListener(this::onWebsiteClick);

        // The true flag marks the row as enabled in the MergeAdapter, so it can be selected and
        // clicked, unlike the header image and the info text.
        adapter.addView(builder.build(), true);
    }

    /**
     * Add Rate This App action
     */
    private void addRateItem(MergeAdapter adapter, String customLabel) {
        String label;
        if (TextUtils.isEmpty(customLabel)) {
            label = getAppContext().getString(StringIds2.about_rate_app);
        } else {
            label = customLabel;
        }

        // Reads the same setting that setupContent copies into showIcons, querying it again
        // instead of using the field.
        boolean showDefaultAboutAppSectionsLeftImage = SettingsKt.isAboutSectionsLeftImageShown();

        ItemViewBuilder builder = ItemViewBuilder.create(getActivity(), label);

        if (showDefaultAboutAppSectionsLeftImage) {
            builder.setDrawable(ThemeUtils.resolveDrawable("ic_social_rate", true));
        }

        builder.setOnClickListener(this::onRateClick);

        adapter.addView(builder.build(), true);
    }

    /**
     * Add Send Feedback action
     */
    private void addFeedbackItem(MergeAdapter adapter, String customLabel) {
        String label;
        if (TextUtils.isEmpty(customLabel)) {
            label = getAppContext().getString(StringIds2.about_send_feedback);
        } else {
            label = customLabel;
        }

        ItemViewBuilder builder = ItemViewBuilder.create(getActivity(), label);

        if (showIcons) {
            builder.setDrawable(ThemeUtils.resolveDrawable("ic_social_feedback", true));
        }

        builder.setOnClickListener(this::onFeedbackClick);

        adapter.addView(builder.build(), true);
    }

    /**
     * Add the Settings action
     */
    private void addSettingsItem(MergeAdapter adapter, String customLabel) {
        String label;
        if (TextUtils.isEmpty(customLabel)) {
            label = getAppContext().getString(StringIds2.about_settings);
        } else {
            label = customLabel;
        }

        // The row is added only when ProfileSettingsFragment reports at least one settings
        // feature; otherwise nothing is added and the label is unused.
        if (ProfileSettingsFragment.hasAnySettingsFeature(getAppContext())) {
            ItemViewBuilder builder = ItemViewBuilder.create(getActivity(), label);

            if (showIcons) {
                builder.setDrawableRes(ResourceIds.ic_settings);
            }
            // Navigation goes through ActionDispatcher as a "/settings" request instead of
            // starting a screen directly.
            builder.setOnClickListener(view -> ActionDispatcher.post(new NavigationRequest("/settings")));

            adapter.addView(builder.build(), true);
        }
    }

    /**
     * Add a Tell A Friend action
     */
    private void addTellAFriendItem(MergeAdapter adapter, String customLabel) {
        String label;
        if (TextUtils.isEmpty(customLabel)) {
            label = getAppContext().getString(StringIds2.about_tell_a_friend);
        } else {
            label = customLabel;
        }

        ItemViewBuilder builder = ItemViewBuilder.create(getActivity(), label);

        if (showIcons) {
            builder.setDrawable(ThemeUtils.resolveDrawable("ic_social_tellafriend", true));
        }
        builder.setOnClickListener(this::onTellAFriendClick);

        adapter.addView(builder.build(), true);
    }

    /**
     * Link click to contact address
     */
    private void onContactEmailClick(View ignore) {
        sendContactEmail(getActivity());
    }

    /**
     * Link click to contact URL
     */
    private void onContactUrlClick(View ignore) {
        openContactUrl(getActivity());
    }

    /**
     * Website button was clicked.
     */
    private void onWebsiteClick(View view) {
        openWebsite();
    }

    /**
     * Rate button was clicked.
     */
    private void onRateClick(View v) {
        rateApp(getActivity());
    }

    /**
     * Feedback button was clicked.
     */
    private void onFeedbackClick(View v) {
        sendFeedback(getActivity());
    }

    /**
     * Tell a friend button was clicked.
     */
    private void onTellAFriendClick(View v) {
        shareApp(getActivity());
    }

    private void onPageLinkClick(String url, View view) {
        // A custom link opens only when the device is online and UiUtils accepts the URL;
        // otherwise the click does nothing.
        if (NetworkUtils.isOnline() &&
                UiUtils.isValidUrl(url)) {
            UiUtils.openLink(getActivity(), url);
        }
    }

    /**
     * Usage terms button was clicked.
     */
    private void onTermsClick(View v) {
        openTerms(getActivity());
    }


    /**
     * Open the configured powered-by website.
     */
    private void openWebsite() {
        // Nothing happens while offline or when the configured powered-by URL string is empty.
        if (NetworkUtils.isOnline()) {
            String name = getString(StringIds2.about_powered_by_url);
            if (!TextUtils.isEmpty(name)) {
                UiUtils.openUrl(getActivity(), name);
            }
        }
    }

    /**
     * Shows the rate dialog.
     */
    public static void rateApp(Activity context) {
        // The store page opens only while online, and its title is the localized rate label
        // followed by "...".
        if (NetworkUtils.isOnline()) {
            UiUtils.openAppInMarket(
                    context,
                    context.getString(StringIds2.about_rate_app) + "...");

            // The analytics action is sent only on the online path, after the store page has been
            // requested.
            GameApi.getInstance().sendAction(AnalyticsEvent.ABOUT_RATE);
        }
    }

    /**
     * Opens a dialog for reporting issues in this app.
     */
    public static void sendFeedback(Context context) {
        // The recipient, subject and body come from InfoConfig, and placeholders are resolved in
        // the subject and body before use.
        final String address = InfoConfig.getFeedbackEmail();
        String message = Settings.resolvePlaceholders(InfoConfig.getFeedbackBody());
        final String subject = Settings.resolvePlaceholders(InfoConfig.getFeedbackSubject());
        final String title = context.getString(StringIds2.about_send_feedback);

        AppInfo info = ProductManager.getInstance().getComponent(AppInfoProvider.class).createAppInfo();
        // Details from a freshly created AppInfo are appended after the configured body, so the
        // email carries app details below the user's text.
        message = message + AppInfoFeedbackKt.toFeedbackString(info);

        UiUtils.sendEmail(
                context,
                new String[]{address},
                subject,
                message,
                null,
                title);

        // This analytics action is sent on every call, regardless of whether an email app handled
        // the intent.
        GameApi.getInstance().sendAction(AnalyticsEvent.ABOUT_SEND_FEEDBACK);
    }

    /**
     * Open info dialog
     */
    @Deprecated
    public static void showInfoDialog(Activity context) {
        // The context must be a FragmentActivity; the cast throws ClassCastException for any other
        // Activity.
        new InfoDialogFragment()
            .show(
                    ((FragmentActivity)
                            context)
                            .getSupportFragmentManager(), "");
    }

    /**
     * Share this app ....
     */
    public static void shareApp(Activity activity) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");

        final String subject = Settings.resolvePlaceholders(InfoConfig.getTellAFriendSubject());
        String bodyText = Settings.resolvePlaceholders(InfoConfig.getTellAFriendBody());

        // When the configured body resolves to empty, a localized template is formatted with the
        // app's label and package name, in that order.
        if (TextUtils.isEmpty(bodyText)) {
            String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
            bodyText = String.format(Controller.getAppContext().getString(StringIds2.about_tell_a_friend_body),
                    appName, activity.getPackageName());
        }

        share.putExtra(Intent.EXTRA_TEXT, bodyText);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);

        // The chooser is given a null title and lets the user pick any app that accepts plain-text
        // ACTION_SEND.
        activity.startActivity(Intent.createChooser(share, null));
    }

    /**
     * Open usage terms
     */
    private void openTerms(Context context) {
        // Unlike openWebsite, this has no connectivity check; only an empty URL string is skipped.
        String name = context.getString(StringIds2.about_terms_of_service_url);
        if (!TextUtils.isEmpty(name)) {
            UiUtils.openLink(getActivity(), name);
        }
    }

    public static void sendContactEmail(Context context) {
        AppInfo info = ProductManager.getInstance().getComponent(AppInfoProvider.class).createAppInfo();

        final String mailTo = context.getString(StringIds2.about_dpo_email);
        // Three blank lines are left before the separator so the user can write above it, followed
        // by the app and event codes from AppInfo. The whole text then passes through
        // resolvePlaceholders.
        final String text =
                "\n" +
                        "\n" +
                        "\n" +
                        "----\n" +
                        "App Code: " + info.getAppCode() + "\n" +
                        "Event Code: " + info.getEventCode();
        final String title = context.getString(StringIds2.about_contact_dpo);
        final String subject = Settings.resolvePlaceholders(InfoConfig.getDataOfficerSubject());

        UiUtils.sendEmail(
                context,
                new String[]{mailTo},
                subject,
                Settings.resolvePlaceholders(text),
                null,
                title);
    }

    /**
     * Open the data protection officer URL
     */
    private void openContactUrl(Context context) {
        String url = context.getString(StringIds2.about_dpo_url);
        if (!TextUtils.isEmpty(url)) {
            UiUtils.openUrl(getActivity(), url);
        }
    }

    /**
     * Add default items
     */
    private void addDefaultItems(MergeAdapter adapter) {
        // Default rows appear in a fixed order: settings, rate, tell a friend, feedback, powered
        // by, then the terms and data protection rows. Each row has its own SettingsKt switch.
        if (SettingsKt.isAboutAppSettingsShown()) {
            addSettingsItem(adapter, null);
        }

        if (SettingsKt.isAboutRateThisAppShown()) {
            addRateItem(adapter, null);
        }

        if (SettingsKt.isAboutTellAFriendShown()) {
            addTellAFriendItem(adapter,  null);
        }

        if (SettingsKt.isAboutSendFeedbackShown()) {
            addFeedbackItem(adapter, null);
        }

        if (SettingsKt.isAboutPoweredByShown()) {
            addPoweredByItem(adapter, null);
        }

        // The terms row and the data protection email row are added together and only when
        // AccessChecker allows it; the data protection URL row is not part of the defaults.
        if (new AccessChecker().isAllowed()) {
            addTermsItem(adapter, null);
            addDataProtectionEmailItem(adapter, null);
        }
    }

    private void addTermsItem(MergeAdapter adapter, String customLabel) {
        String label;
        if (TextUtils.isEmpty(customLabel)) {
            label = getAppContext().getString(StringIds2.about_terms_of_service);
        } else {
            label = customLabel;
        }

        ItemViewBuilder builder = ItemViewBuilder.create(getActivity(), label);
        if (showIcons) {
            builder.setDrawable(ThemeUtils.resolveDrawable("ic_view_terms_of_service", true));
        }

        builder.setOnClickListener(this::onTermsClick);

        adapter.addView(builder.build(), true);
    }

    /**
     * Shares its label and icon with addDataProtectionUrlItem; the two differ only in the click,
     * which composes an email here and opens a URL there.
     */
    private void addDataProtectionEmailItem(MergeAdapter adapter, String customLabel) {
        String label;
        if (TextUtils.isEmpty(customLabel)) {
            label = getAppContext().getString(StringIds2.about_contact_dpo);
        } else {
            label = customLabel;
        }

        ItemViewBuilder builder = ItemViewBuilder.create(getActivity(), label);
        if (showIcons) {
            builder.setDrawable(ThemeUtils.resolveDrawable("ic_contact_data_protection_officer", true));
        }

        builder.setOnClickListener(this::onContactEmailClick);

        adapter.addView(builder.build(), true);
    }

    private void addDataProtectionUrlItem(MergeAdapter adapter, String customLabel) {
        String label;
        if (TextUtils.isEmpty(customLabel)) {
            label = getAppContext().getString(StringIds2.about_contact_dpo);
        } else {
            label = customLabel;
        }

        ItemViewBuilder builder = ItemViewBuilder.create(getActivity(), label);
        if (showIcons) {
            builder.setDrawable(ThemeUtils.resolveDrawable("ic_contact_data_protection_officer", true));
        }

        builder.setOnClickListener(this::onContactUrlClick);

        adapter.addView(builder.build(), true);
    }

    private void addInfoText(MergeAdapter adapter) {

        // Accumulates the optional user id line, and the configured info text is prepended to it
        // later.
        String versions = "";

        // Get current user id
        boolean hasDeviceId = getResources().getBoolean(PreferenceKeys.show_user_id);
        // Whether the user id is shown comes from a boolean resource, not from SettingsKt.
        if (hasDeviceId) {
            try {
                String id = UiUtils.getDeviceId(getActivity());
                UUID idFromString = UUID.fromString(id);
                // Only the absolute value of the UUID's upper 64 bits is displayed. For example,
                // upper bits of -42 show as "42".
                long uUid = Math.abs(idFromString.getMostSignificantBits());

                versions += "\n\n";
                versions += getString(StringIds2.about_user_id, String.valueOf(uUid));
            } catch (NullPointerException e) {
                // A NullPointerException while reading the id finishes the hosting activity
                // instead of continuing to build the text.
                getActivity().finish();
            }
        }

        // Prepend configured info text
        String configText = getInfoText();

        if (configText != null) {
            // The config text comes first. For example, "Welcome" plus the id line gives "Welcome"
            // followed by two newlines and the user id string. A null config text leaves only the
            // id part.
            versions = configText + versions;
        }


        // When there is neither config text nor a user id line, no info view is added.
        if (!TextUtils.isEmpty(versions)) {
            TextView infoTextView = new AzimovTextView(getActivity());
            // The text is rendered as HTML through ViewUtil, so markup in the configured info text
            // is interpreted.
            ViewUtil.setHtmlText(versions, infoTextView);
            ThemeUtils.DimenBuilder dimens = ThemeUtils.DimenBuilder.with(getActivity());
            dimens.setDimenRes(Dimens.about_text_line_spacing);
            infoTextView.setLineSpacing(dimens.build(), 1.0f);
            int margin = UiUtils.dpToPx(10);
            infoTextView.setPadding(margin, margin, margin, margin);
            // Added without the enabled flag used for action rows, so this block is display-only.
            adapter.addView(infoTextView);
        }


    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No loader is created because the About content is built directly in setupContent and
        // needs no cursor.
        return null;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // there is nothing to load
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // there is nothing to load
    }

    /**
     * Add custom action item
     */
    protected void addCustomItem(MergeAdapter adapter, String title, String pageUrl, String imageUrl) {
        // Used for both "custom" and "url" sections. The title, page URL and image URL come from
        // the section JSON, and any of them may be empty strings.
        ItemViewBuilder builder = ItemViewBuilder.create(getActivity(), title);
        builder.setImageUrl(imageUrl);
        // Both the remote image URL and the ic_link drawable resource are set on the builder,
        // regardless of showIcons.
        builder.setDrawableRes(ResourceIds.ic_link);
        // The lambda captures pageUrl so that each custom row opens its own link.
        builder.setOnClickListener(wrapper -> onPageLinkClick(pageUrl, wrapper));
        adapter.addView(builder.build(), true);
    }

    /**
     * Setup Content
     */
    @Override
    protected void setupContent() {
        // All rows for the screen go into this single adapter, which is installed as the list
        // adapter after parsing.
        MergeAdapter adapter = new MergeAdapter();

        showIcons = SettingsKt.isAboutSectionsLeftImageShown();
        // The default string gives an info image, the default action list and the info text, which
        // produces the same rows as the fallback path below.
        String sections = SettingsKt.getAboutSections(
                "[{\"type\":\"info_image\"}, {\"type\":\"action_list\"}, {\"type\":\"info_text\"}]");
        boolean hasListItems = false;

        try {
            JSONArray sectionsData = new JSONArray(sections);
            for (int i = 0; i < sectionsData.length(); ++i) {
                JSONObject item = sectionsData.getJSONObject(i);
                // getString throws JSONException when "type" is missing. The catch below then ends
                // the whole loop, keeping the rows added so far.
                String type = item.getString("type");
                String customTitle = item.optString("title");

                // An unrecognized type leaves t at -1. That matches no case below, so the section
                // is skipped without setting hasListItems.
                int t = -1;
                switch (type) {

                    case "info_image":
                        t = 0;
                        break;

                    case "settings":
                        t = 1;
                        break;

                    case "ratethisapp":
                        t = 2;
                        break;

                    case "tellafriend":
                        t = 3;
                        break;

                    case "sendfeedback":
                        t = 4;
                        break;

                    case "view_terms_of_service":
                        t = 5;
                        break;

                    case "contact_data_protection_officer_email":
                        t = 6;
                        break;

                    case "contact_data_protection_officer_url":
                        t = 7;
                        break;

                    case "poweredby":
                        t = 8;
                        break;

                    case "action_list":
                        t = 9;
                        break;

                    case "info_text":
                        t = 10;
                        break;

                    case "custom":
                        t = 11;
                        break;

                    case "url":
                        t = 12;
                        break;
                }

                String pageTitle;
                String pageUrl;
                String imageUrl;

                switch (t) {
                    case 0:
                        // Info Image
                        addInfoImage(adapter);
                        // Any recognized section sets this flag, even one whose add method ends up
                        // adding nothing, such as a settings row with no settings features.
                        hasListItems = true;
                        break;

                    case 1:
                        // Settings
                        addSettingsItem(adapter, customTitle);
                        hasListItems = true;
                        break;

                    case 2:
                        // Rate This App
                        addRateItem(adapter, customTitle);
                        hasListItems = true;
                        break;

                    case 3:
                        // Tell A Friend
                        addTellAFriendItem(adapter, customTitle);
                        hasListItems = true;
                        break;

                    case 4:
                        // Send Feedback
                        addFeedbackItem(adapter, customTitle);
                        hasListItems = true;
                        break;

                    case 5:
                        // View Terms of Service
                        addTermsItem(adapter, customTitle);
                        hasListItems = true;
                        break;

                    case 6:
                        // Contact Data Protection Officer
                        addDataProtectionEmailItem(adapter, customTitle);
                        hasListItems = true;
                        break;

                    case 7:
                        // Data Protection Officer URL
                        addDataProtectionUrlItem(adapter, customTitle);
                        hasListItems = true;
                        break;

                    case 8:
                        // Powered BY
                        addPoweredByItem(adapter, customTitle);
                        hasListItems = true;
                        break;

                    case 9:
                        // Default action list
                        addDefaultItems(adapter);
                        hasListItems = true;
                        break;

                    case 10:
                        // Info text
                        addInfoText(adapter);
                        hasListItems = true;
                        break;

                    // Both types are handled identically. The title is read from "text" then
                    // "title", the URL from "url", "link_url", then "link", and the image from
                    // "icon_android", "icon_url", then "picture_url", taking the first non-empty
                    // value.
                    case 11:
                    case 12:
                        // custom URL
                        pageTitle = item.optString("text");
                        if (TextUtils.isEmpty(pageTitle)) {
                            pageTitle = item.optString("title");
                        }

                        pageUrl =  item.optString("url");
                        if (TextUtils.isEmpty(pageUrl)) {
                            pageUrl = item.optString("link_url");
                        }
                        if (TextUtils.isEmpty(pageUrl)) {
                            pageUrl = item.optString("link");
                        }

                        imageUrl =  item.optString("icon_android");
                        if (TextUtils.isEmpty(imageUrl)) {
                            imageUrl = item.optString("icon_url");
                        }
                        if (TextUtils.isEmpty(imageUrl)) {
                            imageUrl = item.optString("picture_url");
                        }

                        addCustomItem(adapter, pageTitle, pageUrl, imageUrl);
                        hasListItems = true;
                        break;


                }
            }


        } catch (JSONException e) {
            // Parse errors are only logged. Rows added before the failing element stay, and the
            // fallback below runs only if none was recognized.
            LogUtil.logVerbose("About_Fragment", e.getMessage());
        }

        // For example, a sections string of [{"type":"foo"}] or invalid JSON adds no rows, so the
        // info image, default actions and info text are added here instead.
        if (!hasListItems) {
            addInfoImage(adapter);
            addDefaultItems(adapter);
            addInfoText(adapter);
        }

        setListAdapter(adapter);

        NavigationRequest nav = getPresenter();
        // When the screen was opened with the "send_feedback" action, the feedback email is
        // started right after the list is built, using the application context.
        if (nav != null &&
                TextUtils.equals(nav.getAction(), "send_feedback")) {
            sendFeedback(getAppContext());
        }
    }

    /**
     * Get info text to show in this fragment
     */
    protected String getInfoText() {
        // Protected so that subclasses can supply different info text; by default it returns the
        // InfoConfig value.
        return InfoConfig.getInfoText();
    }

    protected void addInfoImage(MergeAdapter adapter) {
        // The header image spans the list width with wrapped height. adjustViewBounds with
        // CENTER_INSIDE keeps the about_header drawable's aspect ratio.
        ImageView forwardView = new AzimovImageView(getActivity());
        forwardView.setLayoutParams(new android.widget.AbsListView.LayoutParams(
                android.widget.AbsListView.LayoutParams.MATCH_PARENT,
                android.widget.AbsListView.LayoutParams.WRAP_CONTENT));
        forwardView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        ThemeUtils.DrawableBuilder drawable = ThemeUtils.DrawableBuilder.with(getActivity());
        drawable.setDrawableRes(ResourceIds.about_header);

        forwardView.setImageDrawable(drawable.build());
        forwardView.setAdjustViewBounds(true);

        // Added as a disabled row, so tapping the header does nothing.
        adapter.addView(forwardView, false);
    }
}
