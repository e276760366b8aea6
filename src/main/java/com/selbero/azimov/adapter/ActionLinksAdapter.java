/*
 * Turns each cursor row of action links into one list row. A row becomes a banner, a nested layout
 * of child links, a hidden row, or a titled row with an icon. The ROW branch builds nested layouts
 * recursively with buildItemView, which queries child links filtered by showHidden and
 * showDisabled. Banner, tile, video and plain-row clicks all go through recordLinkClick, which
 * sends an analytics event and then calls handleLinkAction. handleLinkAction picks a route,
 * browser, email, PDF or dialog by action type. The shared disposables set holds inbox
 * unread-count subscriptions; each is also tagged on its badge view, so rebinding a recycled row
 * removes the old one.
 */
package com.selbero.azimov.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import androidx.cursoradapter.widget.CursorAdapter;

import com.selbero.azimov.Attrs;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Dimens;
import com.selbero.azimov.Drawables;
import com.selbero.azimov.Ids;
import com.selbero.azimov.Layouts;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.ImageUtil.ImageLoader;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.UiUtils.BrowserLauncher;
import com.selbero.azimov.contracts.ScreenHost;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.fragments.AboutFragment;
import com.selbero.azimov.fragments.SectionListFragment;
import com.selbero.azimov.game.AnalyticsEvent;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.ActionLink;
import com.selbero.azimov.model.ActionLink.ActionType;
import com.selbero.azimov.model.DocumentDownloader;
import com.selbero.azimov.model.MapLauncher;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ThemeUtils.DimenBuilder;
import com.selbero.azimov.model.ThemeUtils.DrawableBuilder;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.services.RestrictionChecker;
import com.selbero.azimov.services.RestrictionChecker.RestrictionState;
import com.selbero.azimov.settings.AppSettings;
import com.selbero.azimov.view.ResizableImageView;

import app.component.shortcut.ProductManager;
import app.config.SemanticStrings;
import app.notifications.AppComponent;
import com.pritelor.ui.CenterCropVideoPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for managing links
 */
public class ActionLinksAdapter extends CursorAdapter {
    /**
     * Each subscription added here is also stored as a tag on its badge view; remove() on a
     * CompositeDisposable disposes it, which bindView uses to stop the subscription of a recycled
     * row.
     */
    protected io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private FragmentActivity activity;
    private SectionListFragment.ItemClickListener clickCallback;
    private LayoutInflater inflater;
    private Context context;
    /**
     * When true, plain rows in bindView hide their icon entirely instead of loading one.
     */
    private boolean hideImages;
    private boolean showHidden;
    private boolean showDisabled;

    /**
     * context is the application context, while inflater and activity come from the host activity.
     * showHidden and showDisabled are read once here and then filter every nested child link this
     * adapter builds.
     */
    public ActionLinksAdapter(ScreenHost host, Cursor cursor, boolean hideImages, SectionListFragment.ItemClickListener clickCallback) {
        // The false argument turns off auto-requery, so the adapter only shows new data when its
        // owner swaps the cursor.
        super(host.getHostActivity(), cursor, false);
        this.inflater = LayoutInflater.from(host.getHostActivity());
        this.context = Controller.getAppContext();
        this.activity = host.getHostActivity();
        this.clickCallback = clickCallback;
        this.hideImages = hideImages;

        AppSettings appSettings = host.getCallback();
        this.showHidden = UiUtils.isTabletLayoutNotSlave(activity, appSettings);
        this.showDisabled = UiUtils.shouldUseLandscapeLayout(activity, appSettings);
    }


    /**
     * Only plain rows use this handler; tiles, videos and banners record through their own
     * handlers and are never forwarded to the list listener.
     */
    private void onLinkClicked(ActionLink link, View v) {
        recordLinkClick(v, link);
        // on tablets the click is also forwarded to the list listener
        if (UiUtils.isTablet(activity)) {
            clickCallback.onItemClick(v);
        }
    }

    private void onTileClicked(ActionLink link, View v) {
        recordLinkClick(v, link);
    }

    private void onVideoClicked(ActionLink link, View v) {
        recordLinkClick(v, link);
    }

    /**
     * The dialog is dismissed whether or not a file arrived, so a failed download just closes it
     * without opening anything.
     */
    private void onPdfDownloaded(ProgressDialog mProgressDialog, File file) {
        mProgressDialog.dismiss();

        if (file != null) {
            UiUtils.openPdf(context, file);
        }
    }

    /**
     * Moves the completion onto the UI thread before touching the dialog; url, path and outdated
     * are accepted but not used.
     */
    private void onDownloadFinished(final ProgressDialog mProgressDialog, String url, final File file, String path, boolean outdated) {
        UiUtils.runOnUiThread(() -> {
            this.onPdfDownloaded(mProgressDialog, file);
        });
    }

    /**
     * Every click handler ends here: the ACTION_LINK event is sent with the link id under "serial"
     * before the action runs, so it is sent even for action types that handleLinkAction ignores.
     */
    private void recordLinkClick(View v, ActionLink link) {
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("serial", link.id);
        GameApi.getInstance().sendActionWithParams(AnalyticsEvent.ACTION_LINK, eventParams);
        handleLinkAction(v, link);
    }

    private void openAppSettings() {
        ActionDispatcher.post(new NavigationRequest("/settings"));
    }


    /**
     * Resolves Dimens.tilePadding to pixels on each call; the same value is used for tile margins,
     * video margins and the row container padding in bindView.
     */
    private int getTilePadding() {
        DimenBuilder db = DimenBuilder.with(context);
        db.setDimen(Dimens.tilePadding);
        return db.getPixelSize();
    }

    /**
     * Builds one leaf tile: an image with an optional fixed ratio and a placeholder, a text title
     * only when there is no picture, and click handling only for non-BLANK actions.
     */
    private View createTileView(ActionLink link) {
        View view = View.inflate(context, Layouts.rowActionTile, null);
        // check if we have a specified ratio
        ResizableImageView iv = view.findViewById(Ids.tileImage);
        // The ratio string is handed unparsed to the image view; without it the image keeps its
        // default sizing.
        if (!TextUtils.isEmpty(link.pictureSize)) {
            iv.setFixedRatioFromString(link.pictureSize);
        }

        // set default placeholder
        DrawableBuilder placeholder = DrawableBuilder.with(context);
        placeholder.setDrawable(Drawables.tilePlaceholder);

        Drawable placeholderDrawable = placeholder.build();
        if (!TextUtils.isEmpty(link.pictureUrl)) {
            ImageLoader img = ImageLoader.createFromString(iv, link.pictureUrl);
            img.setPlaceholder(placeholderDrawable);
            img.load();
        } else {
            // default placeholder
            iv.setImageDrawable(placeholderDrawable);
        }

        TextView tv = view.findViewById(Ids.tileTitle);
        TextView subject = view.findViewById(Ids.title);
        // With no picture the title is drawn as text in the content colour; with a picture the
        // text is hidden and the title only serves as the content description.
        if (TextUtils.isEmpty(link.pictureUrl)) {
            tv.setText(link.title);
            tv.setTextColor(ThemeUtils.resolveColor(context, Attrs.contentTextColor));
            tv.setVisibility(View.VISIBLE);
        } else {
            // image is available, set for accessibility purposes
            tv.setVisibility(View.GONE);
            view.setContentDescription(link.title);
        }
        subject.setVisibility(View.GONE);

        // check if the link has an action
        if (link.actionType != ActionLink.ActionType.BLANK) {
            view.setClickable(true);
            view.setOnClickListener(v -> onTileClicked(link, v));
        } else {
            // no foreground
            if (view instanceof FrameLayout) {
                view.setForeground(null);
            }
            // clear
            view.setOnClickListener(null);
            view.setClickable(false);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = getTilePadding();
        // Only left and top margins are set; the right and bottom gutters come from the row
        // container padding set in bindView, so adjacent tiles do not double their spacing.
        lp.setMargins(padding, padding, 0, 0);
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Builds a view for links including complex ones
     *
     * @param link the link to build a view for
     * @return the built view
     */
    private View buildItemView(ActionLink link) {
        View view;
        // check if it's a row or column type
        if (link.actionType == ActionType.ROW || link.actionType == ActionType.COLUMN) {
            // create a linear wrapper
            LinearLayout llWrapper = new LinearLayout(context);
            view = llWrapper;

            // check orientation
            int orientation = (link.actionType == ActionLink.ActionType.ROW) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;
            // ROW places children side by side and COLUMN stacks them, so a ROW whose children are
            // COLUMNs forms a grid of columns.
            llWrapper.setOrientation(orientation);
            ViewGroup.LayoutParams lp;

            // A COLUMN gets zero width plus a weight, so sibling columns inside a horizontal ROW
            // split its width by ratio. For example, a column with actionValue "2" next to one
            // without a digit value (weight 1) takes two thirds. Non-digit values such as "2.5" or
            // "" fall back to weight 1.
            if (link.actionType == ActionType.COLUMN) {
                // weight
                int weight = 1;
                // set weight if available
                if (!TextUtils.isEmpty(link.actionValue) && TextUtils.isDigitsOnly(link.actionValue)) {
                    weight = Integer.parseInt(link.actionValue);
                }
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                // set the weight
                ((LinearLayout.LayoutParams) lp).weight = weight;
            } else {
                // simple layout params
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // get children
            Cursor cursor = ActionLink.getChildLinks(context, link.id, showHidden, showDisabled);
            // Children are built by recursion, so nesting depth follows the data. The finally
            // block closes the cursor even if building a child throws.
            try {
                while (cursor.moveToNext()) {
                    ActionLink childLink = new ActionLink(cursor);
                    // recursive call
                    View childView = buildItemView(childLink);
                    // add to wrapper
                    llWrapper.addView(childView);
                }
            } finally {
                cursor.close();
            }
            // Layout params are applied after the children are added; a ROW fills the width, and a
            // COLUMN uses the weighted params built above.
            llWrapper.setLayoutParams(lp);
        } else if (link.actionType == ActionLink.ActionType.HTMLTILE) { // check if html tile
            // For HTMLTILE the actionValue is the HTML markup itself. It is loaded with the app
            // asset folder as the base URL, so relative references resolve to bundled assets.
            view = new WebView(context);
            ((WebView) view).loadDataWithBaseURL("file:///android_asset/", link.actionValue, "text/html", "utf-8", null);
        } else {
            // Any picture URL containing ".mp4" anywhere, e.g. "clip.mp4?x=1", becomes a video
            // view. Everything else, including links with no picture, becomes an image tile.
            if (link.pictureUrl != null && link.pictureUrl.contains(".mp4")) {
                view = createVideoView(link);
            } else {
                view = createTileView(link);
            }

        }
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private View createVideoView(ActionLink link) {
        CenterCropVideoPlayer videoView = new CenterCropVideoPlayer(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        videoView.setLayoutParams(params);
        int padding = getTilePadding();
        // The params object is the one already assigned to the view, so margins set after
        // setLayoutParams still take effect. Videos get the gutter on all four sides, unlike
        // tiles, which get only left and top.
        params.setMargins(padding, padding, padding, padding);

        videoView.setVideoSrc(android.net.Uri.parse(link.pictureUrl));
        videoView.setContentDescription(link.title);
        videoView.setOnClickListener(v -> onVideoClicked(link, v));
        return videoView;
    }

    private void onBannerClicked(ActionLink link, View v) {
        recordLinkClick(v, link);
    }

    protected void downloadPdf(String action) {
        // Returning false from onSearchRequested keeps the search key from opening search over the
        // progress dialog.
        ProgressDialog mProgressDialog = new ProgressDialog(context) {
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };
        mProgressDialog.setTitle(StringIds2.globalPleaseWait);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog is stored in a static field on DocumentDownloader, and the progress callback
        // below reads it back from there, not from the local variable.
        DocumentDownloader.progressDialog = mProgressDialog;

        DocumentDownloader.download(
                context,
                action,
                false,
                null,
                (url, file, path, outdated) -> this.onDownloadFinished(mProgressDialog, url, file, path, outdated),
                (read, total) -> {
                    ProgressDialog dialog = DocumentDownloader.progressDialog;
                    if (dialog != null) {
                        // The 100L keeps the product in long arithmetic before dividing; e.g. 512
                        // of 2048 bytes read gives 51200 / 2048 = 25 percent.
                        dialog.setProgress((int) (read * 100L / total));
                    }
                }
        );

    }

    /**
     * Types are checked in order: YOUTUBE, WEBSITE or BANNER, HTML and PDF each need a non-empty
     * actionValue. A WEBSITE link with an empty value fails the first checks, matches none of the
     * later types and does nothing. EMAIL runs even with an empty value, and ROW, COLUMN, BLANK or
     * any unlisted type falls through silently.
     */
    protected void handleLinkAction(View v, ActionLink link) {
        ActionType action = link.actionType;
        if (action == ActionType.YOUTUBE && UiUtils.hasValue(link.actionValue)) {
            MapLauncher.openYoutube(activity, link.actionValue);
        } else if (((action == ActionType.WEBSITE) || (action == ActionType.BANNER)) && UiUtils.hasValue(link.actionValue)) {
            openWebsite(link.actionValue, link.title);
        } else {
            if ((action == ActionType.HTML) && UiUtils.hasValue(link.actionValue)) {
                openHtml(link.actionValue);
            } else if ((action == ActionType.PDF) && UiUtils.hasValue(link.actionValue)) {
                downloadPdf(link.actionValue);
            } else {
                if (action == ActionType.ABOUTUS) {
                    // about the product
                    openAboutUs();
                } else if (action == ActionType.SUBGROUP) {
                    // navigate to subgroup
                    NavigationRequest request = new NavigationRequest("/action_links");
                    // The link id travels with the /action_links navigation request, so the
                    // receiving screen is told which link was opened.
                    request.setId(link.id);
                    ActionDispatcher.post(request);
                } else if (action == ActionType.EMAIL) {
                    // The raw actionValue is passed on; sendEmail parses it as JSON.
                    this.sendEmail(link.actionValue);
                } else if (action == ActionType.UAINBOX) {
                    // open the UA Inbox
                    openInbox();
                } else if (action == ActionType.APP_PREFERENCES) {
                    openAppSettings();
                } else if (action == ActionType.RATE_THIS_APP) {
                    AboutFragment.rateApp(activity);
                } else if (action == ActionType.TELL_A_FRIEND) {
                    AboutFragment.showInfoDialog(activity);
                } else if (action == ActionType.SEND_FEEDBACK) {
                    AboutFragment.sendFeedback(activity);
                }

            }
        }
    }

    protected void openInbox() {
        ActionDispatcher.post(new NavigationRequest("/richpush"));
    }

    protected void openWebsite(String action, String title) {
        if (!TextUtils.isEmpty(action)) {

            if (action.startsWith("/")) {
                // local website
                action = context.getString(StringIds2.urlScheme) + "://" + action;
            }
            BrowserLauncher launcher = BrowserLauncher.forUrl(activity, action);
            launcher.setTitle(title);
            launcher.launch();
        }
    }

    /**
     * Each bind starts by resetting the recycled row to a default state. Then exactly one branch
     * applies: banner, ROW, hidden, or a normal row with a disabled or active click.
     */
    @Override
    public void bindView(View view, Context context, Cursor c) {
        // get tile frame
        ViewGroup container = view.findViewById(Ids.tileContainer);
        // Views without the tile container are left as they are.
        if (container == null) {
            return;
        }
        ViewGroup tileView = view.findViewById(Ids.linkContent);
        ImageView iv = view.findViewById(Ids.bannerImage);
        View divider = view.findViewById(Ids.divider);
        ImageView vIndicator = view.findViewById(Ids.linkIcon);
        TextView tv = view.findViewById(Ids.title);

        // Resets everything a previous bind may have changed, because views are recycled: nested
        // children, container visibility, and the tile, banner image and divider visibility.
        container.removeAllViews();
        // hide by default
        container.setVisibility(View.GONE);

        // add padding for the tile
        int padding = getTilePadding();
        // Every row gets right padding and only the last row gets bottom padding. For example,
        // with an 8px padding the middle rows get (0, 0, 8, 0) and the last row gets (0, 0, 8, 8).
        container.setPadding(0, 0, padding, c.isLast() ? padding : 0);
        tileView.setVisibility(View.VISIBLE);
        iv.setVisibility(View.GONE);
        divider.setVisibility(View.VISIBLE);

        TextView badge = view.findViewById(Ids.badgeCounter);
        if (badge != null) {
            // The old subscription for this view is taken from its tag and removed, which disposes
            // it. Without this, an inbox count for a previous link could still update a row that
            // now shows another link.
            Object previous = badge.getTag(Ids.badgeCounter);
            if (previous instanceof io.reactivex.disposables.Disposable) {
                disposables.remove((io.reactivex.disposables.Disposable) previous);
            }
            badge.setTag(Ids.badgeCounter, null);
            badge.setVisibility(View.GONE);
        }

        ActionLink link = new ActionLink(c);

        // Restriction state is looked up only when both the restriction and the effect are set;
        // otherwise the row is treated as NORMAL.
        RestrictionState state = RestrictionState.NORMAL;
        if (UiUtils.hasValue(link.accessRestriction) && UiUtils.hasValue(link.accessEffect)) {
            state = RestrictionChecker.getInstance().getState(this.context, link.accessRestriction, link.accessEffect);
        }

        // BANNER and ROW are checked before the restriction state, so those two types are shown
        // whatever their restriction says.
        if (link.actionType == ActionType.BANNER) {
            DrawableBuilder db = DrawableBuilder.with(context);
            db.setDrawable(Drawables.banner);
            Drawable drawable = db.build();
            if (drawable != null) {
                iv.setImageDrawable(drawable);
                iv.setVisibility(View.VISIBLE);
            }
            // hide tile information
            tv.setVisibility(View.INVISIBLE);
            tileView.setVisibility(View.GONE);
            vIndicator.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.GONE);


            view.setContentDescription(link.title);
            // Banner clicks skip onLinkClicked, so they are never forwarded to the list listener
            // on tablets.
            view.setOnClickListener(v -> onBannerClicked(link, v));
        } else if (link.actionType == ActionType.ROW) {
            // unset any tile properties
            ViewUtils.setBackgroundDrawable(view, null);
            view.setBackgroundColor(Color.TRANSPARENT);
            // show the container
            container.setVisibility(View.VISIBLE);
            tileView.setVisibility(View.GONE);
            view.setContentDescription(link.title);
            divider.setVisibility(View.GONE);
            // The whole nested layout is rebuilt on every bind, because the container was cleared
            // above.
            container.addView(buildItemView(link));
        } else if (state == RestrictionState.HIDDEN) {
            // hide the view from the user
            tileView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            // A hidden row keeps its slot in the list but loses its content, divider and click
            // handling.
            view.setOnClickListener(null);
        } else {
            tv.setText(link.title);
            tv.setVisibility(View.VISIBLE);
            if (!hideImages) {
                vIndicator.setVisibility(View.VISIBLE);
                // get the default drawable
                String pictureUrl = c.getString(c.getColumnIndexOrThrow("picture_url_android"));
                Drawable drawable = getIconDrawable(context, link);
                if ("blank".equals(pictureUrl)) {
                    vIndicator.setVisibility(View.GONE);
                } else if (UiUtils.hasValue(pictureUrl)) {
                    if (pictureUrl.startsWith("http")) {
                        ImageLoader img = ImageLoader.createFromString(vIndicator, pictureUrl);
                        img.setPlaceholder(drawable);
                        img.load();
                    } else {
                        Drawable assetDrawable = ViewUtils.loadAssetDrawable(context, pictureUrl);
                        vIndicator.setImageDrawable(assetDrawable != null ? assetDrawable : drawable);
                    }
                } else {
                    vIndicator.setImageDrawable(drawable);
                }
            } else {
                vIndicator.setVisibility(View.GONE);
            }


            // The badge is shown at once, then the unread count is fetched on the io scheduler and
            // applied on the main thread. A count above zero is shown as a locale-formatted
            // number; zero or an error hides the badge.
            if (link.actionType == ActionType.UAINBOX) {

                final TextView counter = view.findViewById(Ids.badgeCounter);
                counter.setVisibility(View.VISIBLE);

                // check for the number of messages
                io.reactivex.disposables.Disposable subscription = ProductManager.getInstance().getComponent(AppComponent.class).inbox()
                        .getUnreadCount()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(integer -> {
                            if (integer > 0) {
                                counter.setVisibility(View.VISIBLE);
                                counter.setText(String.format(Locale.getDefault(), "%d", integer));
                            } else {
                                counter.setVisibility(View.GONE);
                            }
                        }, throwable -> {
                            counter.setVisibility(View.GONE);
                        });
                // The subscription is both tagged on the badge and added to the shared set, so the
                // next bind of this view can find and dispose it.
                counter.setTag(Ids.badgeCounter, subscription);
                disposables.add(subscription);

            }


            // A disabled row stays visible, but a tap only shows the restricted alert: no
            // analytics event is sent and the link action does not run.
            if (state == RestrictionState.DISABLED) {
                view.setOnClickListener(v -> {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(SemanticStrings.getRestrictedTitle())
                            .setMessage(SemanticStrings.getRestrictedMessage())
                            .setPositiveButton(StringIds2.dialogOk, null)
                            .create()
                            .show();
                });
            } else {
                view.setOnClickListener(v -> onLinkClicked(link, v));
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Inflated without a parent, so the layout root's own LayoutParams attributes are not
        // applied to the row.
        return inflater.inflate(Layouts.linkRow, null);
    }

    protected void openAboutUs() {
        ActionDispatcher.post(new NavigationRequest("/about"));
    }

    /**
     * The action is expected to be JSON with "email", "subject" and "body", read in that order
     * with getString. A missing key throws and leaves the later fields empty. For example, JSON
     * with email and body but no subject keeps the address, while subject and body stay "". The
     * mail is composed anyway, even from empty or unparsable input.
     */
    protected void sendEmail(String action) {
        String emailAddress = "";
        String subject = "";
        String emailBody = "";

        if (!TextUtils.isEmpty(action)) {
            try {
                JSONObject jsonData = new JSONObject(action);
                emailAddress = jsonData.getString("email");
                subject = jsonData.getString("subject");
                emailBody = jsonData.getString("body");
            } catch (JSONException ignored) {
                LogUtil.logTaggedError("ActionLinksAdapter", "Unable to parse email json");
            }
        }
        UiUtils.sendEmail(context, new String[]{emailAddress}, subject, emailBody, null, null);
    }


    /**
     * The first matching rule wins, and title keywords are checked before some action types. A
     * WEBSITE link titled "About our YouTube channel" gets the YouTube icon. The LinkedIn pattern
     * must match the whole lowercased title from its start, so "linkedin page" matches but "follow
     * us on linkedin" falls through to the default link icon.
     */
    protected Drawable getIconDrawable(Context ac, ActionLink link) {
        int drawableId;

        // Lowercased with the default locale, so the keyword checks below are case-insensitive.
        String lowerTitle = link.title.toLowerCase();
        ActionType action = link.actionType;

        if (lowerTitle.contains("youtube") || (action == ActionType.YOUTUBE)) {
            drawableId = Drawables.iconYoutube;
        } else if (lowerTitle.contains("twitter") || lowerTitle.contains("tweet")) {
            drawableId = Drawables.iconTwitter;
        } else if (lowerTitle.contains("about") || (action == ActionType.ABOUTUS)) {
            drawableId = Drawables.iconAbout;
        } else if (lowerTitle.contains("facebook")) {
            drawableId = Drawables.iconFacebook;
        } else if ((action == ActionType.EMAIL) || (action == ActionType.UAINBOX)) {
            drawableId = Drawables.iconEmail;
        } else if (action == ActionType.RSS) {
            drawableId = Drawables.iconRss;
        } else if (action == ActionType.AURASMA) {
            drawableId = Drawables.iconAurasma;
        } else if (lowerTitle.matches("(l|L)inked.*(i|I)n.*")) {
            drawableId = Drawables.iconLinkedin;
        } else if (lowerTitle.matches("(?i).*Instagram.*")) {
            drawableId = Drawables.iconInstagram;
        } else if (action == ActionType.APP_PREFERENCES) {
            drawableId = Drawables.iconSettings;
        } else if (action == ActionType.RATE_THIS_APP) {
            drawableId = Drawables.iconRate;
        } else if (action == ActionType.TELL_A_FRIEND) {
            drawableId = Drawables.iconShare;
        } else if (action == ActionType.SEND_FEEDBACK) {
            drawableId = Drawables.iconFeedback;
        } else {
            drawableId = Drawables.iconLink;
        }

        DrawableBuilder db = DrawableBuilder.with(ac);
        db.setDrawable(drawableId);
        return db.build();
    }

    protected void openHtml(String action) {
        // The actionValue is handed to the browser launcher as HTML content rather than as a URL.
        BrowserLauncher.forHtml(activity, action).launch();
    }


}
