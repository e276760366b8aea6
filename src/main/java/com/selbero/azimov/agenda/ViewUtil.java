/*
 * Static helpers that build and style list rows, headers, dividers, spacers, placeholders and menu
 * actions, and render HTML descriptions. Rows are built by ItemViewBuilder, which picks a layout
 * by whether a subtitle is set and hands off to createSimpleRow or createRowWithSubtitle.
 * Collapsible text goes from inflateTextItem or setupCollapsibleText into setupExpandableText.
 * That method renders through setHtmlText, counts lines on the first pre-draw and only then shows
 * a toggle wired to ExpandToggleListener. Links in rendered HTML are replaced by ClickableUrlSpan
 * so taps go through the app's URL opening helpers.
 */
package com.selbero.azimov.agenda;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Dimens;
import com.selbero.azimov.Fonts;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.types.HeaderType;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.HtmlTagHandler;
import com.selbero.azimov.view.SectionHeaderView;

import app.config.SettingsKt;

public class ViewUtil {

    /**
     * Does nothing for a null view; same effect as setVisibility.
     */
    public static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Sets the visibility of a view that a layout may lack (null). */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void tintDrawable(Drawable drawable, int colorResId) {
        // The argument is used as an ARGB color value, not looked up as a resource. MULTIPLY
        // scales each channel of the drawable by it. A value of 0 skips the call and leaves any
        // existing filter in place.
        if (colorResId != 0) {
            drawable.setColorFilter(new PorterDuffColorFilter(colorResId, PorterDuff.Mode.MULTIPLY));
        }
    }

    public static void addMenuTextAction(Menu menu, String text, View.OnClickListener onClickListener) {
        MenuItem menuItem = menu.add(text);
        TextView menuTextView = new AzimovTextView(Controller.getAppContext(), 1);
        int dpValue = UiUtils.dp(6);
        menuTextView.setPadding(dpValue, dpValue, dpValue, dpValue);
        // The single-argument setTextSize uses scaled pixels, so this is 12sp.
        menuTextView.setTextSize(12.0f);

        menuTextView.setTextColor(ThemeUtils.getThemeColor(Controller.getAppContext(), StringIds.menuTextColorRes));
        // Resource 0 removes any background from the view.
        menuTextView.setBackgroundResource(0);
        menuTextView.setText(text);
        if (onClickListener != null) {
            menuTextView.setOnClickListener(onClickListener);
        }
        // The TextView replaces the item's default rendering, and taps reach the listener set on
        // it above.
        menuItem.setActionView(menuTextView);
        menuItem.setShowAsAction(2);
    }

    public static void styleListView(Activity activity, ListView listView, boolean isBackgroundNeeded) {
        if (isBackgroundNeeded) {
            ThemeUtils.DrawableBuilder builder = ThemeUtils.DrawableBuilder.of(activity);
            builder.setResourceId(StringIds.listBackgroundRes);
            ViewUtils.setBackground(listView, builder.build());
        }

        // A transparent cache color hint stops the list from painting a solid color behind rows
        // while scrolling, so the themed background set above stays visible.
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(activity.getResources().getInteger(Fonts.listFadingEdgeRes));
        listView.setFastScrollEnabled(true);
        listView.setDividerHeight(1);
    }

    public static void styleItemView(Activity activity, View view, String primaryColor, String secondaryColor,
                                     int titleColorRes, int subtitleColorRes) {
        // Only tablets get the themed horizontal and vertical padding; on other devices the
        // layout's own padding stays.
        if (UiUtils.isTablet(activity)) {
            ThemeUtils.DimenBuilder horizontalBuilder = ThemeUtils.DimenBuilder.of(activity.getApplicationContext());
            horizontalBuilder.setResourceId(Dimens.padHorizontalRes);
            int horizontalPadding = horizontalBuilder.buildPixels();
            ThemeUtils.DimenBuilder verticalBuilder = ThemeUtils.DimenBuilder.of(activity.getApplicationContext());
            verticalBuilder.setResourceId(Dimens.padVerticalRes);
            int verticalPadding = verticalBuilder.buildPixels();
            view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        }
        TextView headerLabelView = (TextView) view.findViewById(ResourceIds2.headerLabel);
        if (headerLabelView != null) {
            ViewGroup.LayoutParams layoutParams = headerLabelView.getLayoutParams();
            // The same margin goes on all four sides, and only for LinearLayout or RelativeLayout
            // params; other param types keep their margins.
            int dp = UiUtils.dp(ThemeUtils.getThemeDimen(Fonts.itemMarginRes));
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).setMargins(dp, dp, dp, dp);
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(dp, dp, dp, dp);
            }
        }
        TextView titleView = (TextView) view.findViewById(ResourceIds2.headerTitle);
        if (titleView != null) {
            ThemeUtils.ColorBuilder titleColorBuilder = ThemeUtils.ColorBuilder.of(Controller.getAppContext());
            titleColorBuilder.setPrimary(primaryColor);
            titleColorBuilder.setSecondary(secondaryColor);
            titleColorBuilder.setDefaultColorRes(titleColorRes);
            // A null color leaves the color from the layout in place.
            Integer titleColor = titleColorBuilder.build();
            if (titleColor != null) {
                titleView.setTextColor(titleColor);
            }
            // The theme dimension is used directly as an sp size.
            int themeDimen = ThemeUtils.getThemeDimen(Fonts.primaryTextSizeRes);
            // In landscape the title is 6sp larger; for example, 16 becomes 22.
            if (UiUtils.isLandscape()) {
                themeDimen += 6;
            }
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) themeDimen);
        }
        TextView subtitleView = (TextView) view.findViewById(ResourceIds2.subtitle);
        if (subtitleView != null) {
            // Color and size are applied only when the setting is on.
            boolean showSubtitle = SettingsKt.isDetailsHeaderSubtitleShown();
            if (showSubtitle) {
                ThemeUtils.ColorBuilder subtitleColorBuilder = ThemeUtils.ColorBuilder.of(Controller.getAppContext());
                subtitleColorBuilder.setPrimary(primaryColor);
                subtitleColorBuilder.setSecondary(secondaryColor);
                subtitleColorBuilder.setDefaultColorRes(subtitleColorRes);
                Integer subtitleColor = subtitleColorBuilder.build();
                if (subtitleColor != null) {
                    subtitleView.setTextColor(subtitleColor);
                }
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) ThemeUtils.getThemeDimen(Fonts.secondaryTextSizeRes));
            } else {
                // When the setting is off, the subtitle takes no space.
                subtitleView.setVisibility(View.GONE);
            }
        }
    }

    /** Where a snackbar for the view goes: its bottom alert holder, else the view itself. */
    public static View getAnchorView(View view) {
        // Walks up from the view itself; a view with no tagged ancestor is returned unchanged.
        RelativeLayout holder = findBottomAlertHolder(view);
        return holder != null ? holder : view;
    }

    /**
     * The view itself is checked first, then each ancestor. A tagged view that is not a
     * RelativeLayout is passed over and the search goes on upward; a null view returns null at
     * once.
     */
    public static RelativeLayout findBottomAlertHolder(View view) {
        View parent = view;
        while (parent != null) {
            // Calling equals on the literal is fine when the tag is null.
            if ("bottom_alert_holder".equals(parent.getTag()) && (parent instanceof RelativeLayout)) {
                return (RelativeLayout) parent;
            }
            Object parent2 = parent.getParent();
            // The top of a hierarchy has a parent that is not a View, which ends the loop.
            parent = parent2 instanceof View ? (View) parent2 : null;
        }
        return null;
    }

    /**
     * Same result as getPlaceholderDrawable and createPlaceholder(context, type).
     */
    public static Drawable getPlaceholder(Context context, PlaceholderType placeholderType) {
        return createPlaceholder(context, placeholderType);
    }

    public static Drawable getPlaceholderDrawable(Context context, PlaceholderType placeholderType) {
        return createPlaceholder(context, placeholderType);
    }

    public static Drawable createPlaceholder(Context context, PlaceholderType placeholderType) {
        return createPlaceholder(context, placeholderType, "");
    }

    public static Drawable createPlaceholder(Context context, PlaceholderType placeholderType, String source) {
        // placeholderType must not be null, since switching on a null enum throws. SPEAKER and
        // EXHIBITOR share the index resource but each adds its own placeholder name. VENUE sets
        // both a name and the venue resource. GENERIC and DETAILS_EVENT fall through to the
        // default resource.
        switch (placeholderType) {
            case EVENT:
                ThemeUtils.DrawableBuilder eventBuilder = ThemeUtils.DrawableBuilder.of(context);
                eventBuilder.setSource(source);
                eventBuilder.setResourceId(ResourceIds.placeholderEvent);
                return eventBuilder.build();
            case INDEX:
                ThemeUtils.DrawableBuilder indexBuilder = ThemeUtils.DrawableBuilder.of(context);
                indexBuilder.setSource(source);
                indexBuilder.setResourceId(ResourceIds.placeholderIndex);
                return indexBuilder.build();
            case ATTENDEE:
                ThemeUtils.DrawableBuilder attendeeBuilder = ThemeUtils.DrawableBuilder.of(context);
                attendeeBuilder.setSource(source);
                attendeeBuilder.setResourceId(ResourceIds.placeholderAttendee);
                return attendeeBuilder.build();
            case SPEAKER:
                ThemeUtils.DrawableBuilder speakerBuilder = ThemeUtils.DrawableBuilder.of(context);
                speakerBuilder.setSource(source);
                speakerBuilder.setPlaceholderName("placeholder_generic_speaker");
                speakerBuilder.setResourceId(ResourceIds.placeholderIndex);
                return speakerBuilder.build();
            case EXHIBITOR:
                ThemeUtils.DrawableBuilder exhibitorBuilder = ThemeUtils.DrawableBuilder.of(context);
                exhibitorBuilder.setSource(source);
                exhibitorBuilder.setPlaceholderName("placeholder_generic_exhibitor");
                exhibitorBuilder.setResourceId(ResourceIds.placeholderIndex);
                return exhibitorBuilder.build();
            case VENUE:
                ThemeUtils.DrawableBuilder venueBuilder = ThemeUtils.DrawableBuilder.of(context);
                venueBuilder.setSource(source);
                venueBuilder.setPlaceholderName("venue_placeholder_image");
                venueBuilder.setResourceId(ResourceIds.placeholderVenue);
                return venueBuilder.build();
            default:
                ThemeUtils.DrawableBuilder defaultBuilder = ThemeUtils.DrawableBuilder.of(context);
                defaultBuilder.setSource(source);
                defaultBuilder.setResourceId(ResourceIds.placeholderDefault);
                return defaultBuilder.build();
        }
    }

    public static View inflateTextItem(Context context, String text, int collapseTopHeight) {
        // Inflated without a parent, so the layout root's layout_ attributes take effect only once
        // a caller adds it with its own params.
        View v = LayoutInflater.from(context).inflate(ResourceIds3.textItemLayoutRes, null, false);
        setupCollapsibleText(v, text, collapseTopHeight);
        return v;
    }

    public static View createSpacer(Context context, int height) {
        View view = new View(context);

        // AbsListView params match what a ListView or GridView expects of its children, headers
        // and footers included.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dp(height));
        view.setLayoutParams(lp);
        return view;
    }

    public static View inflateLayout(Activity activity, HeaderType headerType) {
        View root;

        // WIDE and WIDE_XL share one layout; every type other than CENTERED gets the default
        // layout.
        switch (headerType) {
            case WIDE:
            case WIDE_XL:
                root = View.inflate(activity, ResourceIds3.wideLayoutRes, null);
                break;
            case CENTERED:
                root = View.inflate(activity, ResourceIds3.centeredLayoutRes, null);
                break;
            default:
                root = View.inflate(activity,
                        ResourceIds3.defaultLayoutRes, null);
                break;
        }

        // Styled with the default color resource for both title and subtitle.
        ViewUtil.styleItemView(activity, root, "", "", StringIds.defaultColorRes, StringIds.defaultColorRes);

        return root;
    }

    @Deprecated
    public static View inflateTitleSubtitle(Context context, final String title, String subtitle) {
        // The layout must contain the title and subtitle ids, since both are used without null
        // checks.
        View v = View.inflate(context, ResourceIds3.titleSubtitleLayoutRes, null);

        final TextView tvTitle = ((TextView) v.findViewById(ResourceIds2.title));
        final TextView tvSubtitle = ((TextView) v.findViewById(ResourceIds2.subtitle));

        int secondaryColor = ThemeUtils.getThemeColor(context, StringIds.secondaryTextColorRes);

        tvTitle.setTextColor(secondaryColor);
        tvTitle.setText(title);

        // Only null hides the subtitle; an empty string leaves an empty but visible view.
        if (subtitle != null) {
            tvSubtitle.setTextColor(secondaryColor);
            tvSubtitle.setText(subtitle);
            tvSubtitle.setVisibility(View.VISIBLE);
        } else {
            tvSubtitle.setVisibility(View.GONE);
        }

        return v;
    }

    public static View createDivider(Context context) {
        return createThemedDivider(context, true);
    }

    public static View createDividerView(Context context, int color, boolean hasTopPadding) {
        // The layout must contain a divider whose parent is a LinearLayout, because its params are
        // cast below.
        View dividerView = LayoutInflater.from(context).inflate(ResourceIds3.dividerLayoutRes, null, false);

        View divider = dividerView.findViewById(ResourceIds2.divider);
        divider.setBackgroundColor(color);

        // When the flag is set, the 4-unit margin goes on both top and bottom; left and right stay
        // 0.
        if (hasTopPadding) {
            int paddingValue = UiUtils.dp(4);
            LinearLayout.LayoutParams dividerLayoutParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
            dividerLayoutParams.setMargins(0, paddingValue, 0, paddingValue);
        }

        return dividerView;
    }

    public static View createThemedDivider(Context context, boolean hasTopPadding) {
        // Resolves the color resource to a color int for the current theme.
        int dividerColor = ContextCompat.getColor(context, StringIds.dividerColorRes);
        return createDividerView(context, dividerColor, hasTopPadding);
    }

    private static View createSimpleRow(Context context, String imageUrl, Drawable placeholder, String title,
                                        int idx, View.OnClickListener onItemClicked, int layoutRes, boolean showArrow) {
        // layoutRes must contain title, thumbnail and arrow ids; each is dereferenced without a
        // null check.
        View v = View.inflate(context, layoutRes, null);
        // The index is stored as a boxed Integer tag, where a click listener can read it back.
        v.setTag(idx);
        if (onItemClicked != null) {
            v.setOnClickListener(onItemClicked);
        }
        final TextView tvTitle = ((TextView) v.findViewById(ResourceIds2.title));
        tvTitle.setText(title);

        ImageView thumb = (ImageView) v.findViewById(ResourceIds2.thumbnail);
        // Either an image URL or a placeholder is enough to show the thumbnail and start the
        // loader.
        if (imageUrl != null || placeholder != null) {
            thumb.setVisibility(View.VISIBLE);
            ImageUtil.ImageLoader builder = ImageUtil.ImageLoader.createFromString(thumb, imageUrl);
            builder.setPlaceholder(placeholder);
            builder.load();
        } else {
            thumb.setVisibility(View.GONE);
            // The title's left padding is rebuilt from the hidden thumbnail's left padding plus
            // UiUtils.dpValue(5); its other paddings are kept.
            tvTitle.setPadding(thumb.getPaddingLeft() + UiUtils.dpValue(5), tvTitle.getPaddingTop(), tvTitle.getPaddingRight(), tvTitle.getPaddingBottom());
        }

        v.findViewById(ResourceIds2.arrow).setVisibility(showArrow ? View.VISIBLE : View.GONE);

        return v;
    }

    private static View createRowWithSubtitle(Context context, String imageUrl, Drawable placeholder, String title,
                                              String subtitle, int idx, View.OnClickListener onItemClicked, int layoutRes, boolean showArrow) {
        // Unlike the simple row, the click listener is attached only after the thumbnail is set
        // up; this layout also needs a subtitle id.
        View v = View.inflate(context, layoutRes, null);
        v.setTag(idx);
        final TextView tvTitle = ((TextView) v.findViewById(ResourceIds2.title));
        final TextView tvSubtitle = ((TextView) v.findViewById(ResourceIds2.subtitle));
        tvTitle.setText(title);
        tvSubtitle.setText(subtitle);

        ImageView thumb = (ImageView) v.findViewById(ResourceIds2.thumbnail);
        if (imageUrl != null || placeholder != null) {
            thumb.setVisibility(View.VISIBLE);

            ImageUtil.ImageLoader builder = ImageUtil.ImageLoader.createFromString(thumb, imageUrl);
            builder.setPlaceholder(placeholder);
            builder.load();
        } else {
            // If there is no image left margin has to be 10dp
            int dp10 = UiUtils.dp(10);
            int dp5 = UiUtils.dp(5);
            // Replaces whatever padding the row layout had on all four sides.
            v.setPadding(dp10, dp5, dp10, dp5);
            thumb.setVisibility(View.GONE);
        }

        if (onItemClicked != null) {
            v.setOnClickListener(onItemClicked);
        }

        v.findViewById(ResourceIds2.arrow).setVisibility(showArrow ? View.VISIBLE : View.GONE);

        return v;
    }

    /**
     * Returns null when parsing is skipped or fails. Strings of 5 characters or fewer are skipped
     * without trying, for example "#FFF". "FF0000" gains a "#" and parses, while "#ABCDE" passes
     * the length check but fails in Color.parseColor and is logged.
     */
    public static Integer parseHexColor(String colorStr) {
        Integer color = null;
        // TextUtils.isEmpty also covers null.
        if (!TextUtils.isEmpty(colorStr) && colorStr.length() > 5) {
            if (!colorStr.startsWith("#")) {
                colorStr = "#" + colorStr;
            }

            try {
                color = Color.parseColor(colorStr);
            } catch (Exception e) {
                // The exception is logged and swallowed, so callers see only the null result.
                LogUtil.logTaggedErrorWithThrowable("ViewUtil", "parseHexColor: " + colorStr, e);
            }
        }
        return color;
    }

    public static void setupCollapsibleText(View v, String text, int collapseTopHeight) {
        // With a null data object, toggling sends no analytics event.
        setupExpandableText(v, text, collapseTopHeight, null);
    }

    public static void setupExpandableText(View v, String text, int collapseTopHeight, DataObject dataObject) {
        // The layout must contain showMoreText, showMoreToggle, summary and showMoreImage; none
        // are null-checked.
        final TextView tvShowMore = (TextView) v.findViewById(ResourceIds2.showMoreText);
        tvShowMore.setText(StringIds2.showMoreLabel);

        final View toggle = v.findViewById(ResourceIds2.showMoreToggle);
        final TextView tvSummary = (TextView) v.findViewById(ResourceIds2.summary);
        tvSummary.setVisibility(View.VISIBLE);
        // Starts collapsed, and the true tag tells ExpandToggleListener that the next click
        // expands.
        tvSummary.setMaxLines(collapseTopHeight);
        tvSummary.setTag(true);
        tvSummary.setBackgroundResource(StringIds.expandBackgroundRes);

        ThemeUtils.DimenBuilder linespacingBuilder = ThemeUtils.DimenBuilder.of(tvSummary.getContext());
        linespacingBuilder.setResourceId(Dimens.lineSpacingRes);
        // The built dimension is added as extra spacing between lines, and a multiplier of 1 keeps
        // the base line height.
        tvSummary.setLineSpacing(linespacingBuilder.build(), 1.0f);

        // The text is set before the pre-draw pass so that the line count reflects the rendered
        // HTML.
        setHtmlText(text, tvSummary);

        final ExpandToggleListener toggleListener = new ExpandToggleListener(toggle, tvSummary,
                collapseTopHeight, dataObject);

        // The line count is known only after layout, so the check waits for the first pre-draw.
        // Without a live observer the toggle keeps its layout visibility.
        ViewTreeObserver treeObserver = tvSummary.getViewTreeObserver();
        if (treeObserver != null) {
            treeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Get summary lines
                    int l = tvSummary.getLineCount();

                    // With collapseTopHeight 3, text that lays out to 5 lines shows the toggle,
                    // while text of exactly 3 lines hides it.
                    if (l > collapseTopHeight) {
                        // There are more lines than there should be:
                        // show the toggle
                        toggle.setVisibility(View.VISIBLE);
                        ImageView tvShowMoreImageView = toggle.findViewById(ResourceIds2.showMoreImage);
                        TextView tvShowMoreTextView = toggle.findViewById(ResourceIds2.showMoreText);
                        tvShowMoreImageView.setImageResource(ResourceIds.showMoreIcon);
                        tvShowMoreTextView.setText(StringIds2.showMoreLabel);

                        // Add the toggle listener
                        toggle.setOnClickListener(toggleListener);
                    } else {
                        // The text fits in the allowed lines - hide the toggle
                        toggle.setVisibility(View.GONE);
                    }

                    // Remove the observer
                    tvSummary.getViewTreeObserver().removeOnPreDrawListener(this);
                    // The listener removes itself after the first pass, so later text or width
                    // changes are not checked again. The observer is fetched fresh because a
                    // captured one can stop being alive. Returning true lets this frame draw.
                    return true;
                }
            });
        }
    }

    public static void setHtmlText(String text, TextView textView) {
        setHtmlTextWithLinks(text, textView, false);
    }

    /**
     * Build clickable HTML text
     */
    public static void setHtmlTextWithLinks(String htmlText, TextView textView, boolean forceNewTab) {
        // Only text containing "<html>", "</p>" or "</a>" is parsed as HTML. Anything else, null
        // or text with only other tags such as "a<br>b", is shown literally.
        if (!TextUtils.isEmpty(htmlText) && (htmlText.contains("<html>") || htmlText.contains("</p>") || htmlText.contains("</a>"))) {

            // Tabs become spaces and right double quotation marks become plain ASCII quotes before
            // parsing.
            htmlText = htmlText.replaceAll("\t", " ");
            htmlText = htmlText.replaceAll("\u201d", "\"");

            // if the HTML tags are found try to get the text from the tags and set the text to these stripped off texts
            // Also strip any html tags
            textView.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY, null, new HtmlTagHandler()));

            // make all the links work
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            // This runs after setMovementMethod, which makes the TextView hold its text in
            // spannable form. That is why the cast works and why the span edits below change the
            // displayed text.
            SpannableString current = (SpannableString) textView.getText();

            URLSpan[] spans = current.getSpans(0, current.length(), URLSpan.class);
            // Each URLSpan is removed and a ClickableUrlSpan is put over the same start and end
            // with the same URL.
            for (URLSpan span : spans) {
                int start = current.getSpanStart(span);
                int end = current.getSpanEnd(span);
                current.removeSpan(span);
                current.setSpan(new ClickableUrlSpan(span.getURL(), forceNewTab, textView.getContext()), start, end, 0);
            }
        } else {
            // A null text clears the view.
            textView.setText(htmlText);
        }
    }

    /** A link opened by the app's browser launcher, or outside the app with forceNewTab. */
    static class ClickableUrlSpan extends URLSpan {
        private final boolean forceNewTab;
        private final Context context;

        ClickableUrlSpan(String url, boolean forceNewTab, Context context) {
            super(url);
            this.forceNewTab = forceNewTab;
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            // The context comes from the TextView and may be a wrapper rather than the activity
            // itself. Any context that is not a FragmentActivity also goes through
            // UiUtils.openUrl.
            if (forceNewTab || !(context instanceof FragmentActivity)) {
                UiUtils.openUrl(context, getURL());
            } else {
                UiUtils.BrowserLauncher.forUrl((FragmentActivity) context, getURL()).open();
            }
        }
    }

    public static void assignViewId(View v) {
        // The generated id is unique among generated ids in this process and lies outside the
        // range used for resource ids.
        v.setId(View.generateViewId());
    }

    public static void setTextOrHide(TextView textView, String text) {
        // Null or empty text hides the view so it takes no space.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    public static void setTextResOrHide(TextView textView, int resId, Context context) {
        // With a null context the view is left untouched, not hidden.
        if (context == null) {
            return;
        }
        String text = context.getString(resId);
        setTextOrHide(textView, text);
    }

    /**
     * False maps to GONE rather than INVISIBLE, so hidden views free their space.
     */
    public static int toVisibility(boolean visibility) {
        return visibility ? View.VISIBLE : View.GONE;
    }

    /**
     * GENERIC and DETAILS_EVENT have no case of their own in createPlaceholder and get the default
     * drawable.
     */
    public enum PlaceholderType {
        GENERIC,
        EVENT,
        INDEX,
        VENUE,
        ATTENDEE,
        SPEAKER,
        EXHIBITOR,
        DETAILS_EVENT
    }

    /**
     * Wraps a SectionHeaderView whose title is set on creation. Padding and margin are applied to
     * the view at once, while the two texts are held until build binds them.
     */
    public static class DialogBuilder {
        private final SectionHeaderView dialog;
        private String primaryText = "";
        private String secondaryText = "";

        private DialogBuilder(Context context, String title) {
            dialog = new SectionHeaderView(context);
            dialog.setTitle(title);
        }

        public static DialogBuilder createFromResource(Context context, int resourceTitleId) {
            return new DialogBuilder(context, context.getString(resourceTitleId));
        }

        public static DialogBuilder create(Context context, String title) {
            return new DialogBuilder(context, title);
        }

        /**
         * Binds the texts held at call time; each call returns the same view instance.
         */
        public SectionHeaderView build() {
            dialog.bind(primaryText, secondaryText);
            return dialog;
        }

        public DialogBuilder setPrimaryText(String primaryText) {
            this.primaryText = primaryText;
            return this;
        }

        public DialogBuilder setSidePadding(int dp) {
            dialog.setSidePadding(dp);
            return this;
        }

        public DialogBuilder setSecondaryText(String secondaryText) {
            this.secondaryText = secondaryText;
            return this;
        }

        public DialogBuilder setTopMargin(int dp) {
            dialog.setTopMargin(dp);
            return this;
        }
    }

    /**
     * A value of 0 in titleColor, subtitleColor or layoutRes means unset, and showArrow starts
     * true.
     */
    public static class ItemViewBuilder {
        private Context context;
        private String title;
        private String imageUrl;
        private Drawable drawable;
        private String subtitle;
        private View.OnClickListener clickListener;
        private boolean showArrow = true;
        private int tag;
        private int titleColor;
        private int subtitleColor;
        private int layoutRes;

        private ItemViewBuilder(Context context, String title) {
            this.context = context;
            this.title = title;
        }

        public static ItemViewBuilder create(Context context, String title) {
            return new ItemViewBuilder(context, title);
        }

        /**
         * The subtitle decides the row type: null or empty builds a simple row. A default layout
         * is written back into layoutRes, so a later build on the same builder reuses it.
         */
        public View build() {
            if (TextUtils.isEmpty(subtitle)) {
                if (layoutRes == 0) {
                    layoutRes = ResourceIds3.simpleRowLayoutRes;
                }

                View view = createSimpleRow(context, imageUrl, drawable, title, tag, clickListener, layoutRes, showArrow);

                // A color of 0 keeps the layout's title color, so fully transparent black cannot
                // be set this way.
                if(titleColor != 0){
                    final TextView tvTitle = ((TextView) view.findViewById(ResourceIds2.title));
                    tvTitle.setTextColor(titleColor);
                }

                return view;

            } else {
                if (layoutRes == 0) {
                    layoutRes = ResourceIds3.rowWithSubtitleLayoutRes;
                }

                View view = createRowWithSubtitle(context, imageUrl, drawable, title, subtitle, tag, clickListener, layoutRes, showArrow);

                if(titleColor != 0){
                    final TextView tvTitle = ((TextView) view.findViewById(ResourceIds2.title));
                    tvTitle.setTextColor(titleColor);
                }

                // Only the subtitle row applies subtitleColor; the simple row ignores it.
                if(subtitleColor != 0){
                    final TextView tvSubTitle = ((TextView) view.findViewById(ResourceIds2.subtitle));
                    tvSubTitle.setTextColor(subtitleColor);
                }

                return view;

            }
        }

        public ItemViewBuilder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;

            return this;
        }

        public ItemViewBuilder setOnClickListener(View.OnClickListener listener) {
            this.clickListener = listener;

            return this;
        }

        public ItemViewBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;

            return this;
        }

        public ItemViewBuilder setSubtitleColor(int color){
            this.subtitleColor = color;

            return this;
        }

        public ItemViewBuilder setDrawableRes(int id){
            // With a null context the drawable stays as it was. Otherwise this overwrites any
            // drawable from setDrawable, and the last call wins.
            if(context != null){
                drawable = ContextCompat.getDrawable(context,
                        id);
            }

            return this;
        }

        public ItemViewBuilder setDrawable(Drawable drawable) {
            this.drawable = drawable;

            return this;
        }

        /**
         * Either an image URL or a drawable makes the row show its thumbnail.
         */
        public ItemViewBuilder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;

            return this;
        }

        public ItemViewBuilder setTitleColor(int color){
            this.titleColor = color;

            return this;
        }

    }
}
