package com.selbero.azimov.adapter;

import static com.selbero.azimov.model.Share.ShareChannel.ACTION_EMAIL;
import static com.selbero.azimov.model.Share.ShareChannel.ACTION_FACEBOOK;
import static com.selbero.azimov.model.Share.ShareChannel.ACTION_LINKEDIN;
import static com.selbero.azimov.model.Share.ShareChannel.ACTION_PHONE;
import static com.selbero.azimov.model.Share.ShareChannel.ACTION_TWITTER;
import static com.selbero.azimov.model.Share.ShareChannel.ACTION_WEB;
import static com.selbero.azimov.model.Share.ShareChannel.DATA_EXTENSIONS;
import static com.selbero.azimov.model.Share.ShareChannel.DEEP_LINK;
import static com.selbero.azimov.model.Share.ShareChannel.DEEP_LINK_FIX;
import static com.selbero.azimov.model.Share.ShareChannel.DESCRIPTION_SHOW_MORE;
import static com.selbero.azimov.model.Share.ShareChannel.DOCUMENTS;
import static com.selbero.azimov.model.Share.ShareChannel.EMBEDDED_WEBSITE;
import static com.selbero.azimov.model.Share.ShareChannel.FEEDBACK;
import static com.selbero.azimov.model.Share.ShareChannel.GOOGLE_PLAY;
import static com.selbero.azimov.model.Share.ShareChannel.LINK_REPLACE;
import static com.selbero.azimov.model.Share.ShareChannel.MUSIC;
import static com.selbero.azimov.model.Share.ShareChannel.OPEN_EXTERNAL_ANDROID;
import static com.selbero.azimov.model.Share.ShareChannel.QUESTION;
import static com.selbero.azimov.model.Share.ShareChannel.VIDEO;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.multievent.data.EventDTO;
import com.selbero.azimov.ColorIds;
import com.selbero.azimov.DrawableIds;
import com.selbero.azimov.LayoutIds;
import com.selbero.azimov.ResourceStyles;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.game.AnalyticsEvent;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.MapLauncher;
import com.selbero.azimov.model.Share;
import com.selbero.azimov.model.Document;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.view.AzimovRadioButton;
import com.selbero.azimov.view.FeedbackViewGroup;

import app.config.SettingsKt;
import app.config.SemanticStrings;
import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An adapter for data extensions in details.
 */
public class DetailCursorAdapter extends CursorAdapter2 {

    /** The data model to use for the launches */
    private DataObject dataModel;

    /** The type of the data item */
    private final Share.ShareChannelType type;

    /** Whether to show a badge of the type */
    private final boolean showBadge;

    /** The options for the item */
    protected JSONObject options;


    /** Clickable types. */
    private Share.ShareChannelType[] clickableTypes = {ACTION_EMAIL, ACTION_PHONE, VIDEO,
            MUSIC, GOOGLE_PLAY, DEEP_LINK, DEEP_LINK_FIX, ACTION_WEB, ACTION_TWITTER, LINK_REPLACE, ACTION_FACEBOOK,
            ACTION_LINKEDIN, OPEN_EXTERNAL_ANDROID};

    private boolean thumbRight;

    /**
     * Constructor.
     *
     * @param themed             The hosting activity.
     * @param cursor             The cursor object.
     * @param type               The type of the data item.
     */
    public DetailCursorAdapter(
            FragmentActivity themed, Cursor cursor, String fieldId,
            Share.ShareChannelType type, boolean showBadge, String label, JSONObject options,
            DataObject dataModel) {

        super(themed, cursor, null);

        this.type = type;
        this.showBadge = showBadge;
        activity = themed;

        this.options = options;
        this.dataModel = dataModel;

        if (options != null) {
            // Read before chooseLayout() below, because the layout choice for plain rows depends
            // on thumbRight. A missing "thumb_right" or null options leaves it false.
            thumbRight = options.optBoolean("thumb_right", false);
        }

        // The layout depends only on type, showBadge, thumbRight and editable, so it is chosen
        // once here and again whenever editing is enabled.
        chooseLayout();
    }

    /**
     * Starts a document download.
     *
     * @param document The document to download.
     * @param code     The code of the event the document belongs to.
     * @param label    The serial of the owning data object.
     */
    private void downloadDocument(final Document document, final String code, final String label,
            final View itemView) {

        // Abort if not connected
        if (!NetworkUtils.isConnected()) {
            // When offline, nothing happens: no dialog is shown, no analytics are sent, and the
            // row stays clickable.
            return;
        }

        // Time to start the download via the DocumentRegistry.
        GameApi.getInstance().sendHashedAction(AnalyticsEvent.DETAIL_DOCUMENT, dataModel,
                document.getIdentifier());
        // Blocks a second tap from starting a parallel download. applyDownloadResult makes the row
        // clickable again whether the download succeeded or failed.
        itemView.setClickable(false);

        final ProgressDialog progressDialog = new ProgressDialog(activity) {
            // Returning false keeps a search request from interrupting the non-cancelable download
            // dialog.
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };

        progressDialog.setTitle(StringIds.downloadingDocument);
        // The dialog cannot be dismissed by the user; only applyDownloadResult closes it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        progressDialog.show();

        ProductManager.getInstance().createDefaultStore().openDocument(activity, code,
                label, document, (finalCode, file, finalLabel, cached) -> {
            onDownloadFinished(progressDialog, itemView, finalCode, file, finalLabel, cached);
        }, (downloadedBytes, totalBytes) -> {
            // Progress callbacks are posted to the UI thread because the dialog is a view and must
            // only be touched there.
            UiUtils.runOnUiThread(() -> {
                progressDialog.setMax(100);
                // Widened to long before multiplying so large files do not overflow int. For
                // example, 512000 of 2048000 bytes gives 51200000 / 2048000 = 25 percent.
                progressDialog.setProgress((int) ((100L * downloadedBytes) / totalBytes));

            });
        });

    }

    /**
     * Handles a click on the data item, asking for a login first if needed.
     */
    private void handleClick(String value, String label, View itemView) {
        // Login gating applies only when the "needs_login" option is true. Without options, the
        // action always runs directly.
        if (options != null &&
                options.optBoolean("needs_login", false)) {

            // Checked first. If there is no attendee, the login flow takes over, and its success
            // callback decides later whether to prompt for sign-in or run the action.
            if (requireLogin(value, label)) {
                return;
            }

            // Runs only when an attendee already exists. If registration is required, the action
            // waits for onSignInResult.
            if (promptSignIn(value, label)) {
                return;
            }
        }

        performAction(value, label);
    }

    private void performAction(String value, String label) {
        // An empty or null value does nothing for every type, including analytics.
        if (!TextUtils.isEmpty(value)) {
            if (type.equals(ACTION_EMAIL)) {

                // Try to launch the mail client
                UiUtils.sendMailTo(activity,
                        value.startsWith("mailto:") ? value :
                                "mailto:" + value);

                // Submit the Email to the analytics services
                GameApi.getInstance().sendHashedAction(AnalyticsEvent.DETAIL_EMAIL, dataModel,
                        value);
            } else if (type.equals(ACTION_PHONE)) {
                // Try to launch the phone application
                UiUtils.callPhone(activity, value, null);
                GameApi.getInstance().sendHashedAction(AnalyticsEvent.DETAIL_PHONE, dataModel,
                        value);
            } else if (type.equals(VIDEO)) {
                // Launch the given URL
                MapLauncher.launchVideo(activity, value);
            } else if (type.equals(MUSIC)) {
                // Launch the given URL
                MapLauncher.launchAudio(activity, value);
                GameApi.getInstance()
                        .sendHashedAction(AnalyticsEvent.DETAIL_AUDIO, dataModel, value);
            } else if (type.equals(DEEP_LINK) || type.equals(DEEP_LINK_FIX) ||
                    type.equals(OPEN_EXTERNAL_ANDROID)) {

                Intent intentLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                intentLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Checks whether any installed activity can handle the URI. If none can, the user
                // is sent to the store page instead of hitting a failed startActivity.
                final boolean isAppAvailableToLaunch = context
                        .getPackageManager()
                        .queryIntentActivities(intentLaunch, 0).size() > 0;

                String bundleName = null;
                if (!isAppAvailableToLaunch && options != null) {
                    // optString returns an empty string, not null, when "android_package_name" is
                    // missing. bundleName is null only when options are null.
                    bundleName = options.optString("android_package_name");
                }

                if (isAppAvailableToLaunch) {
                    context.startActivity(intentLaunch);
                } else {
                    UiUtils.openStorePage(context, bundleName);
                }

            } else if (type.equals(ACTION_WEB) || type.equals(LINK_REPLACE) ||
                    type.equals(ACTION_TWITTER) ||
                    type.equals(ACTION_FACEBOOK) || type.equals(ACTION_LINKEDIN)) {
                // LINK_REPLACE values are template-filled and run through the URL processor before
                // anything else touches them.
                if (type.equals(LINK_REPLACE)) {
                    value = resolveUrl(value);
                }

                // A bare handle without an http or https scheme is turned into a full profile URL
                // on the mobile Twitter site. Values that already carry a scheme are left
                // untouched.
                if (type.equals(ACTION_TWITTER) && !value.startsWith("http://") &&
                        !value.startsWith("https://")) {
                    value = "https://mobile.twitter.com/" + value;
                }

                UiUtils.BrowserLauncher browserLauncher = UiUtils.BrowserLauncher.create(activity, value);
                // The row's resolved title becomes the browser screen title.
                browserLauncher.setTitle(label);
                browserLauncher.launch();

                GameApi.getInstance()
                        .sendHashedAction(AnalyticsEvent.DETAIL_WEBSITE, dataModel, value);
            }
        }
    }

    /**
     * Binds the views to the given item view with the document type.
     */
    private void bindDocument(final View view, String value, long dataObjectId) {
        Document document = ProductManager.getInstance().createDefaultStore().parseDocument(value);
        if (document == null) {
            showEmptyState(view);
        } else {

            final TextView title = (TextView) view.findViewById(ViewIds.title);
            title.setText(document.getTitle());

            final String desc = document.getDescription();
            if (!TextUtils.isEmpty(desc)) {
                ((TextView) view.findViewById(ViewIds.subtitle)).setText(desc);
                view.findViewById(ViewIds.subtitle).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(ViewIds.subtitle).setVisibility(View.GONE);
            }

            // Made visible again because showEmptyState hides the thumbnail, and this view may be
            // a recycled empty-state row.
            view.findViewById(ViewIds.thumbnail).setVisibility(View.VISIBLE);

            // This local String shadows the channel-type field. Inside this method, "type" is the
            // original serial of the data object, and it is passed to the store as the document
            // label.
            String type = Event.getOriginalSerialOf(dataObjectId);
            // Original code of the current event, if any
            String eventId = null;

            EventDTO eventDto =
                    ProductManager.getInstance().getComponent(AppInfoProvider.class)
                            .createAppInfo().getCurrentEvent();
            // Without a current event, eventId stays null, and both isDownloaded and the download
            // are called with a null code.
            if (eventDto != null) {
                eventId = eventDto.getOriginalCode();
            }

            // Show whether the document has already been downloaded.
            if (ProductManager.getInstance().createDefaultStore().isDownloaded(context, eventId, type,
                    document)) {
                ((ImageView) view.findViewById(ViewIds.thumbnail)).setImageResource(
                        DrawableIds.documentDownloaded);
            } else {
                ((ImageView) view.findViewById(ViewIds.thumbnail)).setImageResource(
                        DrawableIds.documentDownload);
            }

            // Download the document on click
            String finalEventId = eventId;
            // finalEventId is needed because eventId is reassigned above and cannot be captured by
            // the lambda.
            view.setOnClickListener((itemView) -> downloadDocument(document, finalEventId, type,
                    itemView));
        }
    }

    /**
     * Binds the given view to a web site.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void bindEmbeddedWebsite(View view, String value) {
        WebView embeddedWebsite = (WebView) view.findViewById(ViewIds.embeddedWebView);
        embeddedWebsite.loadUrl(resolveUrl(value));

        embeddedWebsite.setWebViewClient(new WebViewClient() {

            // Every navigation is loaded inside this embedded WebView instead of leaving the app
            // for an external browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

        });

        String userAgent = SettingsKt.getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            // The WebView's default user agent is replaced only when one is configured.
            embeddedWebsite.getSettings().setUserAgentString(userAgent);
        }

        embeddedWebsite.getSettings().setJavaScriptEnabled(true);
        embeddedWebsite.getSettings().setDomStorageEnabled(true);
        embeddedWebsite.getSettings().setLoadWithOverviewMode(true);
        embeddedWebsite.getSettings().setUseWideViewPort(SettingsKt.isWebviewViewportEnabled());

        // When offline, cached pages are served where they exist, so a previously loaded page can
        // still show.
        if (NetworkUtils.isOnline()) {
            embeddedWebsite.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            embeddedWebsite.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // "height" is given in dp and converted to pixels. A missing key yields 0, which collapses
        // the container. For example, 200 dp on a 2.0 density screen gives 400 px.
        int height = options.optInt("height");
        height = UiUtils.dpToPx(height);

        view.findViewById(ViewIds.container).setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Binds the given view to a feedback rating view.
     */
    private void bindFeedback(View view, String dataFeedbackId) {
        // dataFeedbackId must be a decimal integer string; otherwise Integer.valueOf throws
        // NumberFormatException. Views that are not feedback groups are left untouched.
        if (view instanceof FeedbackViewGroup) {
            ((FeedbackViewGroup) view).setEvent(dataModel, Integer.valueOf(dataFeedbackId));
        }
    }

    /**
     * Shows a placeholder view in case of no documents.
     */
    private void showEmptyState(View view) {
        // Shows the "no documents" text, or hides the title if that string resource resolves to
        // nothing.
        ViewUtil.setTextResOrHide(((TextView) view.findViewById(ViewIds.title)),
                StringIds.noDocuments, context);
        view.findViewById(ViewIds.subtitle).setVisibility(View.GONE);
        view.findViewById(ViewIds.thumbnail).setVisibility(View.GONE);
        // The listener is cleared so that a recycled row does not keep an old download click.
        view.setOnClickListener(null);
        view.setClickable(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isEditable() {
        return editable;
    }

    /**
     * Makes the item view unclickable unless the type is one of the clickable types.
     *
     * @param itemView The item view to check.
     */
    protected void updateClickable(View itemView) {
        // This only ever disables clicks; it never turns clickability back on.
        boolean fine = false;

        for (Share.ShareChannelType clickableType : clickableTypes) {
            if (clickableType == type) {
                fine = true;
                break;
            }
        }

        if (!fine) {
            itemView.setClickable(false);
        }
    }

    protected boolean editable;

    protected TextView inputView;

    /**
     * Toggles editing.
     */
    public void enableEditing() {
        // The layout is re-chosen because the edit layouts differ from the display layouts. Rows
        // inflated before this call keep their old layout.
        editable = true;
        chooseLayout();
    }

    /**
     * Answer group in case of question
     */
    private RadioGroup answerGroup;

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        // Reports one row for an empty document list so that getView is asked for exactly one
        // view, the "no documents" placeholder.
        if (isEmptyDocumentList()) {
            return 1;
        } else {
            return super.getCount();
        }
    }

    /**
     * Returns true if an empty document list should be displayed. Checks if the channel is documents
     * type, the query is executed, no documents are found and the documents list should be always
     * shown.
     *
     * @return True if no documents should be displayed and the empty documents list message should
     * be shown.
     */
    private boolean isEmptyDocumentList() {
        // With no cursor yet, this stays false and no placeholder row appears. The empty-state row
        // is used only for the documents type, when the cursor has zero rows and the setting asks
        // for it.
        return (type.equals(DOCUMENTS) && getCursor() != null && super.getCount() == 0 &&
                SettingsKt.isDocumentNoDocShown());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate and show/hide empty documents message.
        if (isEmptyDocumentList()) {
            // Inflated fresh instead of going through super.getView, because the cursor has no row
            // to move to. showEmptyState then fills it in without bindView.
            View view = newView(context, getCursor(), parent);
            showEmptyState(view);
            return view;
        } else {
            return super.getView(position, convertView, parent);
        }
    }

    /**
     * Sets up the click listener.
     *
     * @param view   The view for the listener.
     * @param data   The data to click on.
     * @param label  The label to be used.
     */
    private void setClickAction(View view, String data, String label) {
        view.setOnClickListener((v) -> {
            handleClick(data, label, v);
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutResId(Cursor cursor) {
        // Every row uses the same layout regardless of the cursor position.
        return layoutResId;
    }

    /** The layout resource id. */
    private int layoutResId;

    @Override
    public void bindView(final View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // Expected cursor columns: 1 value, 2 title, 3 subtitle, 4 launch target, 5 thumbnail, 6
        // data object type code, 7 data object id. Column 0 is not read here.
        final String dataValue = cursor.getString(1);
        final String title = cursor.getString(2);
        String subtitle = cursor.getString(3);
        final String launch = cursor.getString(4);
        final String thumb = cursor.getString(5);
        final String dataObjectType = cursor.getString(6);
        final long dataObjectId = cursor.getLong(7);

        if (type.equals(DESCRIPTION_SHOW_MORE)) {
            // An empty description collapses the container to zero height in display mode only, so
            // that an empty field can still be filled in while editing.
            if (TextUtils.isEmpty(dataValue) && !editable) {
                View wrapper = getViewHolder(view).findView(ViewIds.container);
                if (wrapper != null) {
                    wrapper.getLayoutParams().height = 0;
                }
            } else {

                final TextView showMore = (TextView) view.findViewById(
                        ViewIds.description);

                if (editable) {
                    // Exposed through getInputView so the edited text can be read back.
                    inputView = showMore;
                    showMore.setText(dataValue);
                } else {
                    ViewUtil.setupExpandableText(view, dataValue,
                            SettingsKt.getDescriptionShowMoreMaxLines(), getDataModel());
                    showMore.setTextColor(ContextCompat.getColor(context, ColorIds.descriptionText));
                    final Drawable drawable = ThemeUtils.getDrawable(context,
                            DrawableIds.showMore);
                    ViewUtils.setEndDrawable(getShowMoreView(view), drawable);
                }
            }
        } else if (type.equals(DOCUMENTS)) {
            bindDocument(view, dataValue, dataObjectId);
        } else if (type.equals(FEEDBACK)) {
            bindFeedback(view, dataValue);
        } else if (type.equals(QUESTION)) {
            bindQuestion(view, dataValue);
        } else if (type.equals(EMBEDDED_WEBSITE)) {
            bindEmbeddedWebsite(view, dataValue);
        } else {
            // Title fallback order: the cursor title, then the "title_txt" option, then a per-type
            // title from the object type; the last two apply only in display mode. The data value
            // comes last.
            String finalTitle = title;
            if (TextUtils.isEmpty(title)) {
                if (options != null && !editable) {
                    finalTitle = options.optString("title_txt");
                }
            }

            if (TextUtils.isEmpty(finalTitle) && !editable) {
                finalTitle = resolveTypeTitle(dataObjectType);
            }

            // We fallback to data value which is the social link in case of social items.
            if (TextUtils.isEmpty(finalTitle)) {
                finalTitle = dataValue;
            }

            final int visibility = (TextUtils.isEmpty(finalTitle)) ? View.GONE : View.VISIBLE;
            // In edit mode the row is filled even with an empty title, so the field stays
            // available for input.
            if ((visibility == View.VISIBLE) || editable) {
                inputView = (TextView) view.findViewById(ViewIds.title);
                inputView.setText(finalTitle);
                TextView subTitleTextView =
                        (TextView) view.findViewById(ViewIds.subtitle);

                // The "subtitle_txt" option is used only when the cursor subtitle is empty. The
                // subtitle is rendered as HTML.
                if (TextUtils.isEmpty(subtitle) && options != null) {
                    subtitle = options.optString("subtitle_txt");
                }
                // a plain data extension with a title of its own shows its value below it
                if (TextUtils.isEmpty(subtitle) && type.equals(DATA_EXTENSIONS) && !TextUtils.equals(finalTitle, dataValue)) {
                    subtitle = dataValue;
                }

                if (!TextUtils.isEmpty(subtitle)) {
                    ViewUtil.setHtmlText(subtitle, subTitleTextView);
                    subTitleTextView.setVisibility(View.VISIBLE);
                } else {
                    subTitleTextView.setVisibility(View.GONE);
                }

                Drawable defaultDraw = null;
                ImageView imageView = (ImageView) view.findViewById(ViewIds.thumbnail);

                // An explicit "thumb-android" drawable name takes precedence over the per-type
                // icon.
                if (options != null && options.has("thumb-android")) {
                    String thumbType = options.optString("thumb-android");

                    defaultDraw = ThemeUtils.getDrawableByName(thumbType, true);
                }

                if (defaultDraw == null) {
                    defaultDraw = getTypeIcon(context);
                }
                // The image is hidden only when there is neither a placeholder drawable nor a
                // thumbnail URL. Otherwise the URL loads over the placeholder.
                final int thumbVisibility =
                        (defaultDraw == null && TextUtils.isEmpty(thumb)) ? View.GONE :
                                View.VISIBLE;

                if (thumbVisibility == View.VISIBLE) {
                    imageView.setVisibility(View.VISIBLE);
                    final ImageUtil.ImageLoader imageLoader =
                            ImageUtil.ImageLoader.forView(imageView, thumb);
                    imageLoader.setPlaceholder(defaultDraw);
                    imageLoader.load();

                } else {
                    imageView.setVisibility(View.GONE);
                }

                // A non-empty launch column overrides the data value as the click target.
                setClickAction(view, (TextUtils.isEmpty(launch)) ? dataValue : launch,
                        finalTitle);

                if ((options != null && editable) && inputView != null) {
                    if (options.has("placeholder")) {
                        inputView.setHint(options.optString("placeholder"));
                    }

                    if (options.has("default_value")) {
                        // The default value is inserted on focus, and only when the field is still
                        // empty, so user input is never overwritten.
                        inputView.setOnFocusChangeListener((fieldView, hasFocus) -> {
                            applyDefaultValue(fieldView, hasFocus);
                        });
                    }
                }
                if (showBadge) {
                    TextView dataObjectTypeTop = (TextView) view.findViewById(ViewIds.typeBadge);
                    DataObject dataObject = null;
                    // Only "e" and "et" produce a badge. Any other code leaves the badge view
                    // untouched.
                    switch (dataObjectType) {
                        case "e":
                            dataObject = new Event(dataObjectId);
                            break;
                        case "et":
                            dataObject = new EventType(dataObjectId);
                            break;
                    }

                    if (dataObject != null) {
                        // The badge shows the object's name in upper case.
                        dataObjectTypeTop.setText(dataObject.name().toUpperCase());
                        dataObjectTypeTop.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Must run after setClickAction, because setting a click listener makes the view
            // clickable again. Types outside clickableTypes are then turned back off.
            updateClickable(view);
        }
    }

    /**
     * Sets the given view as a question.
     */
    private void bindQuestion(View view, String dataValue) {
        answerGroup = (RadioGroup) view.findViewById(ViewIds.answers);

        try {
            TextView title = (TextView) view.findViewById(ViewIds.title);

            title.setText(options.getString("title_txt"));
            applyTextStyle(title, context);

            JSONArray answers = options.getJSONArray("answers");

            // Without a break, the last matching answer wins. For example, answers
            // ["Yes","No","Yes"] with value "Yes" give index 2.
            int answerIndex = -1;

            // An empty stored value leaves every answer unchecked.
            if (!TextUtils.isEmpty(dataValue)) {
                for (int n = 0; n < answers.length(); n++) {
                    if (answers.getString(n).equals(dataValue)) {
                        answerIndex = n;
                    }
                }
            }

            int margin = UiUtils.dpToPx(10);
            final RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, margin, margin, 0);

            answerGroup.removeAllViews();

            for (int i = 0; i < answers.length(); i++) {
                String answer = answers.getString(i);

                // The theme wrapper is used only when the adapter is themed; otherwise the
                // activity's own theme applies.
                AzimovRadioButton button = new AzimovRadioButton(
                        themed ? new ContextThemeWrapper(context,
                                ResourceStyles.radioButtonTheme) :
                                activity);
                ViewUtil.assignViewId(button);
                button.setTag(ViewIds.answerIndex, i);
                button.setText(answer);
                // Answers are read-only unless editing is enabled.
                button.setEnabled(editable);
                applyTextStyle(button, context);
                answerGroup.addView(button, layoutParams);
                button.setButtonDrawable(DrawableIds.radioButton);

                if ((answerIndex >= 0) && answerIndex == i) {
                    button.setChecked(true);
                }
            }
        } catch (JSONException e) {
            // getString and getJSONArray throw when "title_txt" or "answers" is missing or
            // mistyped. Buttons added before the failure remain in the group.
            LogUtil.logTaggedErrorWithThrowable("DataExtensionAdapter", "Error while parsing a question JSON options", e);
        }
    }

    /**
     * Resolve the given url for placeholders.
     */
    private String resolveUrl(String value) {
        if (dataModel != null) {
            // Extract map to be passed to DataObject#fillTemplate
            Map<String, String> trim = null;
            // The optional "trim" object becomes the map passed to fillTemplate.
            if (options != null && options.has("trim")) {
                trim = UiUtils.jsonToMap(options.optJSONObject("trim"));
            }

            // Resolve data item templates in case they exist.
            value = dataModel.fillTemplate(context, value, trim, false);
        }

        // URL processing always runs, even when there is no data model to fill templates from.
        return ProductManager.getInstance().createUrlResolver().processUrl(context, value);
    }

    /** A data model to be used */
    protected DataObject getDataModel() { return dataModel; }

    /**
     * Prompts the user to sign in.
     *
     * @param value The value to be used for action.
     * @param label The label to be used for action.
     *
     * @return True if a required login was detected.
     */
    private boolean promptSignIn(final String value, final String label) {
        // When registration is required, this returns true at once. The action then runs later
        // from onSignInResult, and only on success.
        boolean needsRegistration = AttendeeApi.getInstance().isRegistrationRequired();
        if (needsRegistration) {

            AttendeeApi.getInstance().onBeforeLogin(activity, (success) -> {
                onSignInResult(value, label, success);
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requires a login.
     *
     * @param value The value to be used for action.
     * @param label The label to be used for action.
     * @return True if a login is required.
     */
    private boolean requireLogin(final String value, final String label) {
        if (!AttendeeApi.getInstance().hasAttendee()) {
            //Attempt to login.
            AttendeeApi.getInstance().login(activity, new AttendeeApi.ResultCallback() {
                @Override
                public void onSuccess(boolean success) {
                    // After login, registration is checked again. If it is not required, the
                    // action runs on the UI thread.
                    if (!promptSignIn(value, label)) {
                        UiUtils.runOnUiThread(() -> performAction(value, label));
                    }
                }

                @Override
                public void onNone() {
                    // Nothing to do.
                }

                @Override
                public void onCancel() {
                    // Nothing to do.
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /** A radio group */
    public RadioGroup getAnswerGroup() { return answerGroup; }

    /** A input view for the text */
    public TextView getInputView() { return inputView; }

    //region Util

    /**
     * Returns the default icon for the type of the data item.
     *
     * @param context The context to be used.
     */
    private Drawable getTypeIcon(final Context context) {
        if (type.equals(VIDEO)) {
            ThemeUtils.DrawableBuilder builder = ThemeUtils.DrawableBuilder.from(context);
            builder.setResource(DrawableIds.iconVideo);
            return builder.build();
        } else if (type.equals(MUSIC) || type.equals(GOOGLE_PLAY)) {
            ThemeUtils.DrawableBuilder builder = ThemeUtils.DrawableBuilder.from(context);
            builder.setResource(DrawableIds.iconMusic);
            return builder.build();
        } else if (type.equals(ACTION_EMAIL)) {
            ThemeUtils.DrawableBuilder builder = ThemeUtils.DrawableBuilder.from(context);
            builder.setResource(DrawableIds.iconEmail);
            return builder.build();
        } else if (type.equals(ACTION_PHONE)) {
            ThemeUtils.DrawableBuilder builder = ThemeUtils.DrawableBuilder.from(context);
            builder.setResource(DrawableIds.iconPhone);
            return builder.build();
        } else if (type.equals(ACTION_FACEBOOK)) {
            ThemeUtils.DrawableBuilder builder = ThemeUtils.DrawableBuilder.from(context);
            builder.setResource(DrawableIds.iconFacebook);
            return builder.build();
        } else if (type.equals(ACTION_TWITTER)) {
            ThemeUtils.DrawableBuilder builder = ThemeUtils.DrawableBuilder.from(context);
            builder.setResource(DrawableIds.iconTwitter);
            return builder.build();
        } else if (type.equals(ACTION_LINKEDIN)) {
            ThemeUtils.DrawableBuilder builder = ThemeUtils.DrawableBuilder.from(context);
            builder.setResource(DrawableIds.iconLinkedin);
            return builder.build();
        } else if (type.equals(ACTION_WEB) || type.equals(LINK_REPLACE) || type.equals(DEEP_LINK) || type.equals(DEEP_LINK_FIX)) {
            ThemeUtils.DrawableBuilder builder = ThemeUtils.DrawableBuilder.from(context);
            builder.setResource(DrawableIds.iconWeb);
            return builder.build();
        } else {
            return null;
        }
    }

    /**
     * Resolves the title of an object type.
     */
    private String resolveTypeTitle(String dataObjectType) {
        // Unknown or unlisted type codes fall back to the "event" wording.
        String semanticType = "event";
        switch (dataObjectType) {
            case "a":
                semanticType = "attendee";
                break;

            case "e":
                semanticType = "event";
                break;

            case "et":
                semanticType = "event_type";
                break;

            case "v":
                semanticType = "venue";
                break;
        }

        if (type.equals(ACTION_FACEBOOK)) {
            return SemanticStrings.detailActionViewFacebook(semanticType);
        } else if (type.equals(ACTION_TWITTER)) {
            return SemanticStrings.detailActionViewTwitter(semanticType);
        } else if (type.equals(ACTION_LINKEDIN)) {
            return SemanticStrings.detailActionViewLinkedin(semanticType);
        } else if (type.equals(ACTION_EMAIL)) {
            return SemanticStrings.detailActionExchangeEmail(semanticType);
        } else if (type.equals(ACTION_PHONE)) {
            return SemanticStrings.detailActionCall(semanticType);
        } else if (type.equals(ACTION_WEB) || type.equals(LINK_REPLACE)) {
            return SemanticStrings.detailActionVisitWebsite(semanticType);
        } else if (type.equals(MUSIC)) {
            return SemanticStrings.detailActionPlayMusic(semanticType);
        } else if (type.equals(GOOGLE_PLAY)) {
            return SemanticStrings.detailActionGooglePlay(semanticType);
        } else if (type.equals(VIDEO)) {
            return SemanticStrings.detailActionWatchVideo(semanticType);
        } else {
            // A null here makes bindView fall back to the raw data value as the title.
            return null;
        }
    }

    /**
     * Chooses the layout from type and editable parameter.
     */
    private void chooseLayout() {
        // Choose a layout depending on the type of the data item and on whether editing
        // is enabled.
        if (type.equals(DESCRIPTION_SHOW_MORE)) {
            // Description, embedded website and question types pick their layout before editable
            // is checked. Otherwise, editable outranks the badge and thumb-right layouts.
            layoutResId = editable ? LayoutIds.detailDescriptionEdit : LayoutIds.detailDescriptionShowMore;
        } else if (type.equals(EMBEDDED_WEBSITE)) {
            layoutResId = LayoutIds.detailEmbeddedWebsite;
        } else if (type.equals(QUESTION)) {
            layoutResId = LayoutIds.detailQuestion;
        } else if (editable) {
            // Clean editable input field
            layoutResId = LayoutIds.detailEditField;
        } else {
            // Normal view depending if a badge should be shown or not if it's not one of the
            // typed data items
            if (showBadge) {
                layoutResId = LayoutIds.detailItemBadge;
            } else {
                if (thumbRight) {
                    layoutResId = LayoutIds.detailItemThumbRight;
                } else {
                    layoutResId = LayoutIds.detailItem;
                }
            }
        }

    }

    /**
     * Applies default value to the input view.
     *
     * @param fieldView The field view.
     * @param hasFocus  Does it have focus.
     */
    private void applyDefaultValue(View fieldView, boolean hasFocus) {
        if (hasFocus) {
            if (TextUtils.isEmpty(((TextView) fieldView).getText())) {
                ((TextView) fieldView).setText(options.optString("default_value"));
            }
        }
    }

    /**
     * Performs the action once signing in succeeded.
     */
    private void onSignInResult(String value, String label, Boolean success) {
        // A null result counts as a failed sign-in, and the action is not run.
        if (success != null && success) {
            UiUtils.runOnUiThread(() -> performActionAfterLogin(value, label));
        }
    }

    /**
     * Performs the action.
     */
    private void performActionAfterLogin(String value, String label) {
        performAction(value, label);
    }

    /**
     * Finishes download and applies result on UI thread.
     */
    private void applyDownloadResult(ProgressDialog progressDialog, View itemView,
            File file,
            String code) {
        // The dialog is dismissed and the row re-enabled on both the success and the failure path.
        progressDialog.dismiss();
        itemView.setClickable(true);

        if (file != null) {

            // We can open the document
            UiUtils.openPdf(context, file);

            // Show that the document has been downloaded in the list
            ((ImageView) itemView.findViewById(ViewIds.thumbnail))
                    .setImageResource(DrawableIds.documentDownloaded);

        } else {
            // The download failed, so remove the document
            ProductManager.getInstance().createDefaultStore().deleteDocument(activity, code);
        }
    }

    /**
     * Callback to be used when a download of a document has finished.
     *
     * @param progressDialog The progress dialog to update.
     * @param itemView       The item view for the update.
     * @param code           The code of the event that the document belongs to
     * @param file           The resulting file.
     * @param label          The label of the document.
     * @param fromCache      True if the file belongs to cache.
     */
    private void onDownloadFinished(ProgressDialog progressDialog, View itemView,
            String code,
            File file, String label, boolean fromCache) {

        // May have been deleted
        if (context == null) {
            return;
        }

        // The result is applied on the UI thread because the store callback may arrive on another
        // thread, and the code below touches views and the dialog.
        UiUtils.runOnUiThread(() -> applyDownloadResult(progressDialog, itemView, file, label));
    }

    //endregion
}
