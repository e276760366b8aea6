/*
 * Builds the details header and rebinds it in place. The header type and text alignment come from
 * the section's style options, and they pick the layout and the views to bind. Binding fills the
 * title and subtitle, an optional colored category label, a map launch icon and the header image,
 * which gets a placeholder and tap-to-zoom. When the signed-in attendee views their own profile,
 * an edit button and a photo footer are added. They lead to the manual editor, a profile import,
 * or the photo picker, and a finished import calls collapse(), which invalidates the item and
 * binds the existing root view again. headerImage and overlayImage are reassigned on every bind,
 * and a cover bitmap set from outside takes the place of loading the image by URL.
 */
package com.selbero.azimov.section;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.agenda.ViewUtil.PlaceholderType;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.fragments.PhotoImportDialogFragment;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.EventTypeCategory;
import com.selbero.azimov.model.MapLauncher;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.types.ContentType;
import com.selbero.azimov.types.HeaderType;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovImageView;

import app.config.SemanticStrings;
import app.config.SettingsKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Basic header section
 */
public class HeaderSection extends DetailsSection {

    /**
     * Profile import choices offered by the edit dialog. Configured keys are upper-cased with
     * Locale.US and matched to these names, and every choice other than MANUAL is turned into a
     * SocialNetwork constant of the same name, so such a constant must exist or valueOf throws
     * IllegalArgumentException.
     */
    private enum ImportSource {
        MANUAL,
        LINKEDIN
    }

    /**
     * The main image
     */
    protected ImageView headerImage;
    /**
     * The small overlay image
     */
    protected ImageView overlayImage;
    /**
     * The cover image
     */
    private Bitmap coverBitmap;

    /**
     * We want a weak reference to the fragment
     */
    private WeakReference<Fragment> fragmentRef;

    /**
     * Basic details constructor
     *
     * @param c
     * @param host
     * @param item
     */
    public HeaderSection(Cursor c, TabHost host, DataObject item) {
        super(c, host, item);

        // The fragment comes from the host through a weak reference, and the photo picker opened
        // from the footer later uses it as its target fragment.
        fragmentRef = host.getFragmentRef();
    }

    /**
     * Keys are split on commas without trimming. A key needs both a localized label under
     * "edit_profile_<key>" and a matching ImportSource, otherwise it is left out. For example
     * "manual,linkedin" gives two rows, in that order.
     */
    private void showImportDialog(String sourceKeys) {
        String[] keys = sourceKeys.split(",");

        final List<String> labels = new ArrayList<>();
        final List<ImportSource> sources = new ArrayList<>();
        for (String key : keys) {
            final String label = ViewUtils.getStringByKey("edit_profile_" + key);
            if (label != null) {
                try {
                    // valueOf runs before labels.add, so a key that fails adds to neither list and
                    // both lists stay the same length; the index of a tapped row is then also the
                    // index of its source.
                    sources.add(ImportSource.valueOf(key.toUpperCase(Locale.US)));
                    labels.add(label);
                } catch (IllegalArgumentException e) {
                    LogUtil.logVerbose("HeaderSectionImpl", "Unknown profile import source: " + key);
                }
            }
        }

        // Without an attached activity no dialog is shown and the selection is dropped.
        final Activity activity = getActivity();
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setTitle(SemanticStrings.editProfileDialogTitle())
                    .setItems(labels.toArray(new CharSequence[0]), (dialogInterface, which) -> onImportSourceSelected(sources, activity, dialogInterface, which))
                    .create().show();
        }
    }

    /**
     * Puts a tagged edit-profile footer at the bottom of the header image container when photo
     * upload is allowed or photo sources are configured. It returns false when a footer is present
     * afterwards, and true when none was needed or no attendee is signed in.
     */
    private boolean addEditProfileFooter(View view) {
        final String sources = SettingsKt.getChangePhotoSources();
        if (SettingsKt.isAttendeeProfileUploadAllowed() || !TextUtils.isEmpty(sources)) {
            if (AttendeeApi.getInstance().getAttendee() == null) {
                return true;
            }
            final RelativeLayout viewGroup = view.findViewById(ResourceIds2.headerImageContainer);
            // A rebind (collapse) finds the footer of the first bind.
            if (viewGroup.findViewWithTag("EDIT_PROFILE_FOOTER") != null) {
                return false;
            }
            final LayoutInflater inflater = LayoutInflater.from(view.getContext());
            final View footer = inflater.inflate(ResourceIds3.editProfileFooter, viewGroup, false);
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The tag lets a later bind find this footer, so the same footer is not added twice.
            footer.setTag("EDIT_PROFILE_FOOTER");
            viewGroup.addView(footer, lp);
            // Tapping the footer opens the photo import picker, not the profile import dialog.
            footer.setOnClickListener(v -> showEditProfileDialog(v));
            return false;
        }
        return true;
    }

    /**
     * Wrap the header in a layout with an edit profile button when the current user views
     * their own attendee profile
     *
     * @return the wrapping layout, or the given view
     */
    private View wrapWithEditProfileHeader(View res) {
        // The && order matters: isCurrentUserAttendee casts item to Attendee, so that cast only
        // runs after the attendee type check passes.
        if (SettingsKt.isAttendeeProfileEditingEnabled() && item.isType("attendee") && isCurrentUserAttendee()) {
            // If the given view is already the wrapper, it is returned as is, so the header is
            // never nested twice.
            if (!"HEADER_WITH_EDIT_PROFILE".equals(res.getTag())) {

                LinearLayout ll = new LinearLayout(res.getContext());
                ll.setTag("HEADER_WITH_EDIT_PROFILE");
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.addView(res);
                addEditProfileButton(ll);
                return ll;
            } else {
                return res;
            }
        }

        return res;
    }

    /**
     * Create a placeholder drawable
     *
     * @return the placeholder drawable
     */
    private Drawable createPlaceholderDrawable() {
        final PlaceholderType headerKind = getHeaderKind();
        return ViewUtil.createPlaceholder(getContext(), headerKind, "details_");
    }

    /**
     * The zoom icon shows only for wide headers and only when its setting is on. A tap opens a
     * fullscreen dialog that loads the same URL again with the same placeholder, so the dialog
     * does not depend on what the header view currently shows.
     */
    private void setupImageZoom(ImageView headerImage, ImageView overlayImage, boolean isWide,
                                final Drawable placeholder, final String imageurl) {
        if (isWide && overlayImage != null && SettingsKt.isDetailsHeaderPictureZoomIcEnabled()) {
            overlayImage.setVisibility(View.VISIBLE);
        }

        // zoom on click ...
        headerImage.setOnClickListener(new View.OnClickListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(View view) {
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                        /**
                         * {@inheritDoc}
                         */
                        @Override
                        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
                            // for this dialog to be accessible, the description needs to contain hints on how to dismiss it
                            if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                                // Adds the dismiss hint to the window-state announcement and
                                // returns true, which skips the default population for that event
                                // type; all other events take the normal path.
                                event.getText().add(context.getString(StringIds2.zoomDialogDismissHint));
                                return true;
                            }
                            return super.dispatchPopulateAccessibilityEvent(event);
                        }

                    };
                    ImageView image = new AzimovImageView(getContext());
                    ImageUtil.ImageLoader loader = ImageUtil.ImageLoader.createFromString(image, imageurl);
                    loader.setPlaceholder(placeholder);
                    loader.load();
                    image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping anywhere on the zoomed image closes the dialog, since it
                            // fills the whole window.
                            dialog.dismiss();
                        }
                    });
                    image.setContentDescription(context.getString(StringIds2.zoomedImageDescription));
                    dialog.setContentView(image);
                    dialog.show();
                }
            }
        });
        final Controller controller = Controller.getInstance();
        // The description is set even if the dialog never opens, so the header image is always
        // described for screen readers.
        headerImage.setContentDescription(controller.getString(StringIds2.headerImageDescription));
    }

    private boolean isCurrentUserAttendee() {
        // Compares the item's serial with the signed-in attendee id; callers check the attendee
        // type first because of the cast.
        return ((Attendee) item).getSerial() == AttendeeApi.getInstance().getAttendeeId();
    }

    // opens the photo import dialog from the edit profile footer
    private void showEditProfileDialog(View v) {
        if (getActivity() != null) {
            final PhotoImportDialogFragment picker = new PhotoImportDialogFragment();
            // The picker gets the host fragment as its target, with request code 63, so the picked
            // photo is delivered back to that fragment.
            picker.setTargetFragment(fragmentRef.get(), 63);
            picker.show(getActivity().getSupportFragmentManager(), "dialog");

        }
    }

    private void onImportFinished(Boolean succeeded) {
        // collapse() touches views, so it is posted to the main thread. It runs whether or not the
        // import succeeded, and it reloads the item and rebinds the header.
        UiUtils.runOnMainThread(this::collapse);
    }

    private void onImportSourceSelected(List<ImportSource> sources, Activity activity,
                                        DialogInterface dialog,
                                        int which) {
        // which is the tapped row index, and it indexes sources because that list was built in the
        // same order as the labels.
        final ImportSource source = sources.get(which);
        if (source == ImportSource.MANUAL) {
            openManualProfileEditor();
        } else {
            final SocialNetwork network = SocialNetwork.valueOf(source.name());
            AttendeeApi.getInstance().onFieldsSubmitted(activity, network,
                this::onImportFinished);
        }
    }

    private void onEditProfileClicked() {
        final String sources = SettingsKt.getImportProfileSources().trim();
        // Only a setting that is exactly "manual" after trimming opens the editor directly. Any
        // list, such as "manual,linkedin", shows the choice dialog, even if it holds a single
        // non-manual key.
        if (sources.equals(ImportSource.MANUAL.toString().toLowerCase())) {
            openManualProfileEditor();
        } else {
            showImportDialog(sources);
        }
    }

    private void openManualProfileEditor() {
        // Opens the item's own screen as a modal through the action dispatcher.
        final NavigationRequest event = new NavigationRequest(item);
        event.setModal(true);
        ActionDispatcher.post(event);
    }

    /**
     * Configure the header view
     *
     * @param headerType
     * @param res
     * @return
     */
    protected View bindHeader(HeaderType headerType, View res, int align) {
        // The view ids depend on the header type. In TITLE headers the image container and frame
        // are hidden and headerImage is null, so loadHeaderImage and setCoverBitmap skip any image
        // work.
        ImageView eventStatus;
        TextView name;
        TextView subtitle;

        // bind based on type ...
        if (headerType == HeaderType.WIDE) {
            headerImage = res.findViewById(ResourceIds2.wideHeaderImage);
            overlayImage = res.findViewById(ResourceIds2.wideZoomIcon);
            eventStatus = res.findViewById(ResourceIds2.wideActionIcon);
            name = res.findViewById(ResourceIds2.headerTitle);
            subtitle = res.findViewById(ResourceIds2.headerSubtitle);
        } else {
            if (headerType == HeaderType.TITLE) {
                headerImage = null;

                // hide some stuff we don't need
                res.findViewById(ResourceIds2.headerImageContainer).setVisibility(View.GONE);
                res.findViewById(ResourceIds2.headerImageFrame).setVisibility(View.GONE);
            } else {
                headerImage = res.findViewById(ResourceIds2.headerImage);
                overlayImage = res.findViewById(ResourceIds2.headerZoomIcon);
            }

            eventStatus = res.findViewById(ResourceIds2.headerActionIcon);
            name = res.findViewById(ResourceIds2.headerTitle);
            subtitle = res.findViewById(ResourceIds2.headerSubtitle);
        }

        // if this is an event, check for schedule customizations
        if (isType(ContentType.EVENT)) {
            // Event category colors need the settings flag, while index items below always get
            // them. In both cases the label shows only when both colors are non-empty, and a color
            // that fails to parse just leaves that color unchanged.
            if (SettingsKt.isDetailsHeaderCategoryColorEnabled()) {
                final Event event = (Event) item;
                final EventCategory category = event.getCategoryWithColor();
                if (category != null) {
                    final String backgroundColor = category.getBackgroundColor();
                    final String textColor = category.getTextColor();
                    if (!TextUtils.isEmpty(backgroundColor) && !TextUtils.isEmpty(textColor)) {
                        final TextView subtitleStatus = res.findViewById(ResourceIds2.headerCategoryLabel);
                        if (subtitleStatus != null) {
                            final Integer backColor = ViewUtil.parseHexColor(backgroundColor);
                            if (backColor != null) {
                                subtitleStatus.setBackgroundColor(backColor);
                            }
                            final Integer foreColor = ViewUtil.parseHexColor(textColor);
                            if (foreColor != null) {
                                subtitleStatus.setTextColor(foreColor);
                            }
                            subtitleStatus.setText(category.name());
                            subtitleStatus.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else if (isType(ContentType.INDEX)) {
            final EventType eventType = (EventType) item;
            final EventTypeCategory category = eventType.getCategoryWithColor(getContext());
            if (category != null) {
                final String backgroundColor = category.getBackgroundColor();
                final String textColor = category.getTextColor();
                if (!TextUtils.isEmpty(backgroundColor) && !TextUtils.isEmpty(textColor)) {
                    final TextView subtitleStatus = res.findViewById(ResourceIds2.headerCategoryLabel);
                    if (subtitleStatus != null) {
                        final Integer backColor = ViewUtil.parseHexColor(backgroundColor);
                        if (backColor != null) {
                            subtitleStatus.setBackgroundColor(backColor);
                        }
                        final Integer foreColor = ViewUtil.parseHexColor(textColor);
                        if (foreColor != null) {
                            subtitleStatus.setTextColor(foreColor);
                        }
                        subtitleStatus.setText(category.name());
                        subtitleStatus.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The action icon shows only when the launcher reports it is available. A tap does nothing
        // while detached or offline.
        if (item instanceof MapLauncher && SettingsKt.isQuickPlayDetailsHeaderEnabled()) {
            final MapLauncher launcher = (MapLauncher) item;
            if (launcher.isAvailable(getContext())) {
                eventStatus.setVisibility(View.VISIBLE);
                eventStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final FragmentActivity activity = getActivity();
                        if (activity != null) {
                            if (NetworkUtils.isConnected()) {
                                launcher.launch(activity);
                            }
                        }
                    }
                });
            }
        }

        // bind name and subtitle
        name.setText(item.name());
        name.setGravity(align);

        // An empty subtitle falls back to the category names when that setting is on; if still
        // empty, the subtitle view is hidden.
        String itemSubtitle = item.getSubtitle();
        if (TextUtils.isEmpty(itemSubtitle)) {
            if (SettingsKt.isDetailsSubtitleCategoriesShown()) {
                itemSubtitle = item.getCategoryNames();
            }
        }
        if (!TextUtils.isEmpty(itemSubtitle)) {
            subtitle.setText(itemSubtitle);
            subtitle.setGravity(align);
        } else {
            subtitle.setVisibility(View.GONE);
        }


        // the zoom icon is only shown for wide headers
        final boolean isWide = headerType == HeaderType.WIDE;

        // load the header image
        loadHeaderImage(isWide);

        // wrap with the edit profile button
        if (res.getParent() == null) {
            // Only a view without a parent can be wrapped, because adding an attached view to the
            // new LinearLayout would throw. A rebind from collapse passes the attached root view
            // and so skips wrapping.
            res = wrapWithEditProfileHeader(res);
        }

        // add ability to edit with footers
        if (item.isType("attendee") && isCurrentUserAttendee()) {
            // This runs on every bind; the footer's tag check keeps a rebind from adding a second
            // footer.
            addEditProfileFooter(res);
        }

        // style the item view
        ViewUtil.styleItemView(activityRef.get(), res, "", "", StringIds.headerItemColor, StringIds.headerItemSecondaryColor);

        // This may be the wrapper layout rather than the inflated view, so callers must use the
        // returned view.
        return res;
    }

    /**
     * Set the cover bitmap
     *
     * @param bitmap
     */
    public void setCoverBitmap(Bitmap bitmap) {
        // Storing the bitmap makes later binds skip URL loading. It is also applied right away
        // when an image view is bound.
        this.coverBitmap = bitmap;
        if (headerImage != null) {
            headerImage.setImageBitmap(bitmap);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View createContent(ViewGroup container) {
        HeaderType headerType = getHeaderType();
        // The layout is chosen from the header type, and the same type also sets the default
        // alignment and the view ids used in bindHeader.
        View res = ViewUtil.inflateLayout(getActivity(), headerType);

        // bind the header view
        int align = getTextAlignment(headerType);
        return bindHeader(headerType, res, align);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean shouldDecorate() {

        // don't decorate the header
        return false;
    }

    /**
     * Add an edit profile button.
     *
     * @param header the parent view
     */
    protected void addEditProfileButton(LinearLayout header) {
        // The button gets a theme text color and a themed background, and it is added full width
        // under the header with 10dp margins on every side.
        final Button editProfileButton = new AzimovButton(header.getContext());
        editProfileButton.setText(getEditProfileLabel());
        editProfileButton.setTextColor(ThemeUtils.getThemeColor(getContext(), StringIds.editProfileButtonText));
        final ThemeUtils.DrawableBuilder badgeBuilder = ThemeUtils.DrawableBuilder.create(getContext());
        badgeBuilder.setColorRes(StringIds.editProfileButtonBackground);
        ViewUtils.applyBackground(editProfileButton, badgeBuilder.build());

        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEditProfileClicked();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin10 = UiUtils.dpToPx(10);
        lp.setMargins(margin10, margin10, margin10, margin10);
        header.addView(editProfileButton, lp);
    }

    /**
     * Update the placeholder image
     */
    public void refreshPlaceholderImage() {

        // placeholder
        headerImage.setImageDrawable(createPlaceholderDrawable());
    }

    /**
     * Return the label for the edit profile button
     *
     * @return the label
     */
    protected String getEditProfileLabel() {
        return SemanticStrings.editButton();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void collapse() {

        // invalidate the item
        item.invalidate();

        // rebind the header view
        if (rootView != null) {
            // The header type and alignment are read again, so style option changes apply, and the
            // existing root view is bound in place rather than replaced.
            HeaderType headerType = getHeaderType();
            int align = getTextAlignment(headerType);
            bindHeader(headerType, rootView, align);
        }

        // Runs after the rebind, so the superclass sees the refreshed views.
        super.collapse();
    }

    /**
     * The header is never expanded
     *
     * @return false
     */
    @Override
    public boolean isExpanded() {
        return false;
    }

    /**
     * Get the header type to determine the placeholder image
     *
     * @return the header kind
     */
    public PlaceholderType getHeaderKind() {

        // The first matching content type wins; any other type gets GENERIC.
        PlaceholderType kind = PlaceholderType.GENERIC;
        if (isType(ContentType.EVENT)) {
            kind = PlaceholderType.EVENT;
        } else if (isType(ContentType.INDEX)) {
            kind = PlaceholderType.INDEX;
        } else if (isType(ContentType.VENUE)) {
            kind = PlaceholderType.VENUE;
        } else if (isType(ContentType.ATTENDEE)) {
            kind = PlaceholderType.ATTENDEE;
        }

        return kind;
    }

    /**
     * Helper method to allow overriding the HeaderType
     *
     * @return HeaderType to use
     */
    protected HeaderType getHeaderType() {
        // check if we have override options
        HeaderType type;
        if (styleOptions == null) {
            // if we don't have style options, just return default
            type = HeaderType.DEFAULT;
        } else {
            // otherwise attempt to use the static type
            try {
                // A missing "type" falls back to "default", which becomes DEFAULT; "wide" becomes
                // WIDE. An unknown value such as "banner" makes valueOf throw, which is logged,
                // and the result is DEFAULT.
                type = HeaderType.valueOf(styleOptions.optString("type", "default").toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                LogUtil.logDebugWithError("HeaderSectionImpl", "Unknown HeaderType " + styleOptions.optString("type"), e);
                type = HeaderType.DEFAULT;
            }
        }

        return type;
    }

    /**
     * Helper method to allow overriding the default text alignment
     *
     * @param type
     * @return
     */
    protected int getTextAlignment(HeaderType type) {
        int align = 0;
        // get the alignment from the style options
        if (styleOptions != null) {
            // A missing key reads as "left" and gives START, so the header-type fallback below
            // runs only when there are no style options or the value is not recognized. For
            // example "justified" on a WIDE header gives CENTER_HORIZONTAL.
            final String op = styleOptions.optString("text_alignment", "left");
            switch (op != null ? op : "") {
                case "right":
                    align = Gravity.END;
                    break;
                case "centered":
                    align = Gravity.CENTER_HORIZONTAL;
                    break;
                case "left":
                    align = Gravity.START;
                    break;
                default:
                    align = 0;
                    break;
            }
        }

        // back off to a default based on the header type if we don't have an alignment
        if (type != null && align == 0) {
            // 0 means no gravity and is returned for every type not listed.
            switch (type) {
                case WIDE:
                case WIDE_XL:
                case CENTERED:
                    align = Gravity.CENTER_HORIZONTAL;
                    break;
                default:
                    align = 0;
            }
        }

        return align;
    }

    /**
     * Load the header image
     *
     * @param isWide we are using a wide image
     */
    protected void loadHeaderImage(boolean isWide) {

        // load placeholder ....

        final Drawable placeholder = createPlaceholderDrawable();

        // Nothing loads when there is no image view, as in TITLE headers, or when a cover bitmap
        // was set from outside; rounding below still applies in the latter case.
        if (headerImage != null) {

            // load the cover image
            if (coverBitmap == null) {

                // description2 serves two purposes: it is the cache key for a preview bitmap and
                // the fallback image source when there is no summary URL.
                final String coverKey = item.getDescription2();

                final String imageurl = item.getSummary();
                if (!TextUtils.isEmpty(imageurl)) {
                    setupImageZoom(headerImage, overlayImage, isWide, placeholder, imageurl);
                }

                if (!TextUtils.isEmpty(imageurl)) {
                    // pick a placeholder
                    Drawable loadingImage = placeholder;
                    final JSONObject options = styleOptions;
                    // Unless blur_picture_big is 1, a cached bitmap under the cover key replaces
                    // the generic placeholder while the full image loads.
                    if (options.optInt("blur_picture_big", 0) != 1) {
                        final Bitmap placeholderImage = ImageUtil.getCachedBitmap(coverKey);
                        if (placeholderImage != null) {
                            loadingImage = ImageUtil.toDrawable(getContext(), placeholderImage);
                        }
                    }

                    final ImageUtil.ImageLoader loader = ImageUtil.ImageLoader.createFromString(headerImage, imageurl);
                    loader.setPlaceholder(loadingImage);
                    loader.setCrossFade(true);
                    loader.load();
                } else {
                    // Without a summary URL the cover key itself is loaded as the image, and no
                    // zoom is set up.
                    final ImageUtil.ImageLoader loader = ImageUtil.ImageLoader.createFromString(headerImage, coverKey);
                    loader.setPlaceholder(placeholder);
                    loader.setCrossFade(true);
                    loader.load();
                }
            }

            // With rounded set to 1, a rounded image view becomes an oval and is center-cropped so
            // the image fills the circle.
            if (headerImage instanceof RoundedImageView && styleOptions.optInt("rounded", 0) == 1) {
                ((RoundedImageView) headerImage).setOval(true);
                headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }
}
