/*
 * Binds event rows from a database cursor into list row views, choosing per row which title, date,
 * subtitle, images, favorite control, banner, action button and section header to show. bindView
 * reads every needed column at the cursor's current row and derives the favorite color, the
 * allowed state and the venue label. It then calls the bind helpers in a fixed order, and some of
 * them read state left by earlier ones, such as a drawable stashed in a view tag by
 * bindTopRightImage for bindTicketsImage. Setters called before binding turn on headers, the
 * favorite control, compact dates and the action button. Section headers peek at the previous
 * cursor row and restore the position afterward.
 */
package com.selbero.azimov.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.multievent.data.EventDTO;
import com.selbero.azimov.DrawableIds;
import com.selbero.azimov.LayoutIds;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.agenda.AgendaUtil;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.ParseUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.types.FavoriteStatus;
import com.selbero.azimov.fragments.CalendarReminderFragment;
import com.selbero.azimov.database.FriendsDatabase;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.MapLauncher;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.rows.EventImage;
import com.selbero.azimov.rows.WebLinkRowRenderer;
import com.selbero.azimov.services.RestrictionChecker;
import com.selbero.azimov.services.StatusDisplay;
import com.selbero.azimov.services.TicketApi;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.TicketStatusView;
import com.selbero.azimov.view.ViewHolder;

import app.config.ApiUrls;
import app.config.SemanticStrings;
import app.config.SettingsKt;
import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Each row view carries a ViewHolder under the ViewIds.viewHolder tag, and bindView fetches every
 * view through it. Several helpers return early or do nothing when the holder has no view for
 * their id, so one adapter can serve layouts that leave some parts out.
 */
public class EventAdapter extends CursorAdapter2 {
    /**
     * Shared by all rows. getView passes it the recycled view, newView calls onScroll and bindView
     * calls onFrame before bindCoverImage asks it to load a row's image.
     */
    private ThrottledImageLoader imageHelper = new ThrottledImageLoader();

    /**
     * Cursor column index for event.top_right_image_url, fixed at construction. bindView reads
     * this column only when the index is greater than zero and getExtraImageUrl gave no URL.
     */
    protected int topRightImageColumn;

    protected boolean showTimeHeaders = false;
    /**
     * True when any of three settings is on: favorite separator for events, left image in
     * schedule, or category color in schedule. bindFavorite passes it to the favorite view's
     * separator.
     */
    protected boolean showFavoriteFlag;
    protected boolean compactTime = false;
    protected boolean showNameHeaders = false;

    protected boolean useNameColumn = false;
    protected boolean showDetailsHeader = false;
    /**
     * Off by default. bindActionButton shows the reminder button only after enableActionButton
     * sets this, and only if reminders are enabled and the event is upcoming.
     */
    protected boolean actionButtonEnabled = false;

    /**
     * When false, bindCount hides the friend count even for positive counts.
     */
    protected boolean showCount = true;

    /**
     * When false, bindFavorite hides the favorite view with GONE instead of binding it.
     */
    protected boolean showFavorite = true;
    
    /**
     * Title of the details header. When it is null or empty, the search-event header string is
     * used instead.
     */
    protected String sectionTitle = null;

    /**
     * Swapped onto rows whose allowed value is the disabled code by updateFavoriteButton, so
     * tapping such a row opens the registration dialog instead of the normal item action.
     */
    public View.OnClickListener infoClickListener = v -> {
        showInfoDialog(v);
    };

    /**
     * Resolves the top-right column index and the favorite-flag settings once, so bindView does
     * not repeat them for every row. Settings changed later are not seen by this adapter instance.
     */
    public EventAdapter(FragmentActivity activity, Cursor c, View.OnClickListener listener) {
        super(activity, c, listener);
        this.activity = activity;
        topRightImageColumn = Event.getEventColumns().indexOfName("event.top_right_image_url");
        showFavoriteFlag = SettingsKt.isFavoriteSeparatorEnabledFor("event") || SettingsKt.isEventLeftImageInScheduleEnabled() || SettingsKt.isCategoryColorInScheduleEnabled();
    }

    /**
     * Opens the reminder fragment for one event, passing its serial under the event_serial
     * argument. The show is skipped when the activity is finishing, so no fragment is attached to
     * an activity that is closing.
     */
    public static void showSerialDialog(FragmentActivity activity, long serial) {
        CalendarReminderFragment dialog;
        dialog = new CalendarReminderFragment();

        Bundle args = new Bundle();
        args.putLong("event_serial", serial);
        dialog.setArguments(args);

        if (!activity.isFinishing()) {
            dialog.show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Get an image button for the banner
     */
    private ImageButton findOrAddImageButton(ViewGroup layout) {
        final int viewId = ViewIds.bannerButton;
        // Looking the button up by id first means repeated bindings of a recycled banner reuse one
        // button instead of stacking new ones.
        ImageButton imageButton = layout.findViewById(viewId);
        if (imageButton == null) {
            imageButton = new ImageButton(activity);
            // The same 35 dp value sets both width and height, giving a square button inside the
            // frame.
            int padding = UiUtils.dpToPx(35);

            imageButton.setBackgroundResource(android.R.drawable.list_selector_background);
            imageButton.setPadding(0, 0, 0, 0);
            imageButton.setLayoutParams(new FrameLayout.LayoutParams(padding, padding));
            imageButton.setScaleType(ImageButton.ScaleType.FIT_CENTER);
            imageButton.setId(viewId);
            layout.addView(imageButton);
        }
        return imageButton;
    }

    /**
     * Resolves a row id from a view tag. Integer and Long tags are returned as numbers, an Event
     * tag gives its serial, and a null or any other tag gives -1; for example, a tag of Long 42
     * returns 42.
     */
    public static long getIdFromTag(View view) {
        Object tag = view.getTag();
        if (tag != null) {
            if (tag instanceof Integer) {
                return (Integer) tag;
            } else if (tag instanceof Long) {
                return ((Long) tag);
            } else if (tag instanceof Event) {
                return ((Event) tag).getSerial();
            }
        }
        return -1;
    }

    /**
     * Binds the banner with the ticket status, the tickets link button or the favorite badge
     */
    private void bindBannerLayout(String externalId, FrameLayout frame, ViewHolder holder, String url, Event event) {
        // Choices are tried in order and only the first match applies. A ticket status view is
        // used when an availability URL is configured and the ticket API knows this external id.
        // Otherwise a tickets button is used for a non-empty url, then a favorite badge when the
        // highlight setting is on and the event is selectable; else the frame is hidden.
        if (!TextUtils.isEmpty(ApiUrls.getTicketsAvailabilityUrl()) && TicketApi.getInstance().getTicket(externalId) != null) {
            setVisible(frame, true);

            final int viewId = ViewIds.ticketStatus;
            TicketStatusView statusView = (TicketStatusView) holder.getView(viewId);
            // The status view is cached in the holder, so a recycled row binds the existing view
            // rather than adding another one to the frame.
            if (statusView == null) {
                statusView = new TicketStatusView(activity);
                holder.putView(viewId, statusView);

                frame.addView(statusView);
            }

            // Details mode binds the status with an EventImage renderer, and list mode with a
            // WebLinkRowRenderer.
            statusView.bind(externalId, detailsMode ? new EventImage() : new WebLinkRowRenderer());
        } else if (!TextUtils.isEmpty(url)) {

            // Posted to the frame's message queue, so the button is added on a later UI pass
            // rather than inside this call.
            frame.post(() -> {
                showInfoButton(frame, url);
            });
        } else if (SettingsKt.isDetailsSubeventHighlightFavorited()) {
            if (event.isSelectable()) {
                frame.post(() -> {
                    showBadgeButton(frame);
                });
            }
        } else
            setVisible(frame, false);
    }

    /**
     * Shows a dialog offering to open the event's registration link
     */
    private void showInfoDialog(View view) {
        final Context context = activity;
        new AlertDialog.Builder(context)
                .setTitle(StringIds2.registrationDialogTitle)
                .setMessage(context.getString(StringIds2.registrationDialogMessage, ""))
                .setNegativeButton(StringIds2.registrationDialogCancel, (dialog, which) -> {

                })
                .setPositiveButton(StringIds2.registrationDialogConfirm, (dialog, which) -> {
                    // The registration link comes from the current event reported by the app info
                    // component, not from the tapped row. With no current event or a blank link,
                    // confirming does nothing.
                    EventDTO eventDto = ProductManager.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getCurrentEvent();
                    if (eventDto != null && UiUtils.isNotBlank(eventDto.getRegistrationLink())) {
                        UiUtils.openUrlWithScheme(context, eventDto.getRegistrationLink(), false);
                    }
                }).create().show();
    }

    private void openEventUrl(String url, View view) {
        // Opens the url through the app's browser launcher.
        UiUtils.BrowserLauncher.create(activity, url).launch();
    }

    /**
     * Makes the banner visible and binds its shared image button to the tickets icon. Each call
     * replaces the click listener, so the button opens the url of the row that is currently bound.
     */
    private void showInfoButton(FrameLayout frame, String url) {
        setVisible(frame, true);
        ImageButton imageButton = findOrAddImageButton(frame);
        imageButton.setImageResource(DrawableIds.ticketsIcon);

        imageButton.setOnClickListener(v -> {
            openEventUrl(url, v);
        });
        imageButton.setContentDescription(context.getString(StringIds2.ticketsButtonDescription));
    }

    /**
     * Reuses the banner button that showInfoButton uses, setting only its image to the favorite
     * badge.
     */
    private void showBadgeButton(FrameLayout frame) {
        setVisible(frame, true);
        ImageButton imageButton = findOrAddImageButton(frame);
        imageButton.setImageResource(DrawableIds.favoriteBadge);
    }

    /**
     * Used by bindMusicLink to open media links. A non-empty url is handed to MapLauncher.open; an
     * empty or null one is ignored.
     */
    private void openMapLink(String url, View view) {
        if (!TextUtils.isEmpty(url)) {
            MapLauncher.open(activity, url);
        }
    }

    private void onSerialClicked(long objectSerial, View view) {
        showSerialDialog(activity, objectSerial);
    }

    /**
     * Reads the id back from the view's tag through getIdFromTag, so a view with no usable tag
     * yields -1.
     */
    @Override
    protected long getItemIdForView(View v) {
        return getIdFromTag(v);
    }

    protected void bindDateText(Event event, String timeDisplay, ViewHolder holder) {
        final String dateText;
        // compactTime picks Event.formatDateRange; otherwise formatDateRangeLocal is used. Both
        // get the event's start, its stop and the row's time_display value.
        if (compactTime)
            dateText = Event.formatDateRange(event.getStartTime(), event.getStopTime(), timeDisplay);
        else
            dateText = Event.formatDateRangeLocal(event.getStartTime(), event.getStopTime(), timeDisplay);

        TextView dateView = (TextView) holder.getView(ViewIds.date);
        setText(dateView, dateText);

        // The content description passes the date text through Event.replaceDash for screen
        // readers. It is skipped when the layout has no date view.
        if (dateView != null)
        dateView.setContentDescription(Event.replaceDash(dateText));

    }

    protected void hideDistanceRow(Double gpsLat, Double gpsLong, String streetAddress, Context appContext, ViewHolder holder) {
        // Hides the distance view whatever location values are passed in.
        setVisible(holder.getView(ViewIds.distance), false);        
        
    }

    protected void bindTitle(ViewHolder holder, String title) {
        TextView titleView = (TextView) holder.getView(ViewIds.title);
        setText(titleView, title);
    }

    /**
     * Returns DISABLED when the allowed value equals the disabled status code, otherwise NORMAL.
     */
    protected RestrictionChecker.RestrictionState updateFavoriteButton(View view, ViewHolder holder, int allowedValue) {
        RestrictionChecker.RestrictionState restrictionState = RestrictionChecker.RestrictionState.NORMAL;
        View overlay = holder.getView(ViewIds.icon);
        // Without braces, the else belongs to the inner if. So when the holder has no icon view,
        // neither listener is changed and NORMAL is returned.
        if (overlay != null)
        if (allowedValue == FavoriteStatus.disabled.dbColumnValue) {
            // Half alpha dims the icon for rows whose allowed value is disabled.
            overlay.setAlpha(0.5f);

            // this view is disabled
            setClickListener(view, infoClickListener);
            restrictionState = RestrictionChecker.RestrictionState.DISABLED;
        } else {
            // Full alpha and the item listener are set again on every normal bind, because a
            // recycled view may still carry the disabled state of an earlier row.
            overlay.setAlpha(1.0f);

            // restore the default click listener
            setClickListener(view, itemClickListener);
        }
        return restrictionState;
    }

    /**
     * Does nothing when the holder has no favorite view. A DISABLED state only turns off clicking
     * after the view has been bound.
     */
    protected void bindFavorite(Event event, ViewHolder holder, int separatorColor, RestrictionChecker.RestrictionState restrictionState) {
        FavoriteView imageView = (FavoriteView) holder.getView(ViewIds.favorite);
        if (imageView != null)
        if (showFavorite) {
            imageView.bind(event, "btn_favorite", activity);

            // show single color
            imageView.setSeparatorColor(separatorColor);

            imageView.setSeparatorEnabled(showFavoriteFlag);

            if (restrictionState == RestrictionChecker.RestrictionState.DISABLED) {
                // disable this button
                imageView.setClickable(false);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * For example, count 3 with showCount true shows the icon and the text "3". A count of 0 or
     * less hides both views and leaves the old text untouched.
     */
    protected void bindCount(final ViewHolder viewHolder, int count) {
        boolean visible = false;
        if (showCount && count > 0) {
            visible = true;
        }
        setVisible(viewHolder.getView(ViewIds.countIcon), visible);
        TextView textView = (TextView) viewHolder.getView(ViewIds.countText);
        setVisible(textView, visible);

        if (visible)
            // show the text
            setText(textView, Integer.toString(count));
    }

    /**
     * Should we show this section header (if any)
     */
    protected void bindSectionHeader(ViewHolder holder, Cursor cursor) {
            // Returns before touching the cursor when the layout has no header container.
            LinearLayout sectionHeader = (LinearLayout) holder.getView(ViewIds.sectionHeader);
            if (sectionHeader == null) return;

            // Cleared on every bind, since a recycled row may hold a header from an earlier
            // position.
            sectionHeader.setVisibility(View.GONE);
            sectionHeader.removeAllViews();
            // The details header goes only on the first row (position 0 or less). It is not
            // exclusive with the time headers below, so both can be added to one container.
            if (showDetailsHeader) {
                if (cursor.getPosition() <= 0) {
                    final String title;
                    if (TextUtils.isEmpty(sectionTitle))
                        title = SemanticStrings.searchEventHeaderM();
                    else
                        title = sectionTitle;

                    ViewUtil.DialogBuilder tableRow = ViewUtil.DialogBuilder.create(context, title);
                    tableRow.setSidePadding(sidePadding);
                    // In details mode the header row's primary text is set to the fixed text
                    // details_.
                    if (detailsMode)
                        tableRow.setPrimaryText("details_");
                    sectionHeader.addView(tableRow.build(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    sectionHeader.setVisibility(View.VISIBLE);                    
                }
            }
            
            // Time headers and name headers are exclusive: name headers are considered only when
            // time headers are off.
            if (showTimeHeaders) {
                // get assigned date
                int position = cursor.getPosition();
                
                String startTime = cursor.getString(Event.getEventColumns().indexOfName("event.time_start"));

                // check if event is tba
                final boolean showTbaSection;
                // When the database has no is_tba column, every row is treated as dated.
                if (Database.hasColumn("event", "event.is_tba")) {
                    // we have the column present
                    boolean tba = cursor.getInt(Event.getEventColumns().indexOfName("event.is_tba")) != 0;
                    showTbaSection = tba;
                } else 
                    showTbaSection = false;

                
                if (showTbaSection) {
                    // show this tba
                    cursor.moveToPosition(position - 1);
                    // The position > 0 test comes first, so for the first row the previous-row
                    // value is not read and a TBA header is always shown.
                    if (position > 0 && cursor.getInt(Event.getEventColumns().indexOfName("event.is_tba")) != 0) {
                        // previous row was tba also, no need to show a header
                        
                    } else {
                        // show the attribute
                        final String title = SemanticStrings.favoritesTbaSection();
                        ViewUtil.DialogBuilder tableRow = ViewUtil.DialogBuilder.create(context, title);
                        tableRow.setSidePadding(sidePadding);
                        sectionHeader.addView(tableRow.build(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        // remove the click
                        sectionHeader.setOnClickListener(null);

                        // make container not clickable
                        sectionHeader.setClickable(false);

                        sectionHeader.setVisibility(View.VISIBLE);
                    }
                    // reset the position
                    cursor.moveToPosition(position);
                } else if (startTime != null) {
                    // parse the time
                    Date timeDate = DateUtil.parseUtcDateTime(startTime);
                    // When parsing gives null, the calendar keeps the current time, so the
                    // grouping is derived from today.
                    Calendar timeCal = Calendar.getInstance(DateUtil.getAppTimeZone());
                    if (timeDate != null)
                        timeCal.setTime(timeDate);
                    int hour = timeCal.get(Calendar.HOUR_OF_DAY);
                    // Hours before DateUtil.getWeekStart count toward the previous day. For
                    // example, if that returns 5, an event starting at 02:30 app time is grouped
                    // under the day before.
                    if (hour < DateUtil.getWeekStart()) {
                        // assign to previous day
                        timeCal.add(Calendar.DAY_OF_YEAR, -1);
                    }

                    boolean show = true;
                    // The first row always gets a header. A later row gets one only when its day
                    // key differs from the previous row's key, which is computed with the same
                    // early-hour shift.
                    if (position > 0) {
                        // check the previous row
                        cursor.moveToPosition(position - 1);
                        String prevTime = cursor.getString(Event.getEventColumns().indexOfName("event.time_start"));
                        Date prevDate = DateUtil.parseUtcDateTime(prevTime);
                        Calendar prevCal = Calendar.getInstance(DateUtil.getAppTimeZone());
                        if (prevDate != null)
                            prevCal.setTime(prevDate);

                        int prevHour = prevCal.get(Calendar.HOUR_OF_DAY);
                        if (prevHour < DateUtil.getWeekStart()) {
                            // assign to previous day
                            prevCal.add(Calendar.DAY_OF_YEAR, -1);
                        }

                        // Both keys are yyyy.MM.dd strings in the app time zone. Two events on the
                        // same shifted day give the same key, so only the first of them shows a
                        // header.
                        String currentDate = formatDateKey(timeCal.getTime());
                        String previousDate = formatDateKey(prevCal.getTime());
                        if (previousDate.equalsIgnoreCase(currentDate)) {
                            // same date no need to show
                            show = false;
                        }

                        // reset the position
                        cursor.moveToPosition(position);
                    }

                    // check also if we have the right value
                    if (show && !TextUtils.isEmpty(startTime)) {
                        // show the attribute
                        String dateTitle = formatTimeHeader(timeCal.getTime());
                        // The header text uses the day-header pattern from settings, and the
                        // content description uses the full date-time format for accessibility.
                        ViewUtil.DialogBuilder tableRow = ViewUtil.DialogBuilder.create(context, dateTitle);
                        tableRow.setSidePadding(sidePadding);
                        sectionHeader.addView(tableRow.build(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        // remove the click
                        sectionHeader.setOnClickListener(null);

                        // make container not clickable
                        sectionHeader.setClickable(false);

                        sectionHeader.setVisibility(View.VISIBLE);
                        
                        sectionHeader.setContentDescription(formatAccessibilityDate(timeCal.getTime()));

                    }
                }
            } else if (showNameHeaders) {
                boolean show = true;
                int position = cursor.getPosition();
                String nameIndex = cursor.getString(Event.getEventColumns().indexOfName("event.name_index"));

                if (position > 0) {
                    cursor.moveToPosition(position - 1);
                    String prevNameIndex = cursor.getString(Event.getEventColumns().indexOfName("event.name_index"));
                    // The header is suppressed when either key is empty or the two keys match
                    // ignoring case. For example, previous "a" and current "A" share one header,
                    // while "A" followed by "B" starts a new one.
                    if (TextUtils.isEmpty(prevNameIndex) || TextUtils.isEmpty(nameIndex) || prevNameIndex.equalsIgnoreCase(nameIndex)) {
                        show = false;
                    }
                    // reset the position
                    cursor.moveToPosition(position);
                }
                // On the first row a header is shown whenever its key is non-empty.
                if (show && !TextUtils.isEmpty(nameIndex)) {
                    // show the attribute
                    final String title = nameIndex;
                    ViewUtil.DialogBuilder tableRow = ViewUtil.DialogBuilder.create(context, title);
                    tableRow.setSidePadding(sidePadding);
                    sectionHeader.addView(tableRow.build(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    sectionHeader.setVisibility(View.VISIBLE);
                    
                }
            }
    }

    public void disableActionButton() {
        actionButtonEnabled = false;
    }

    protected void bindDefaultIcon(ViewHolder holder, boolean defaultIcon) {
        // get the icon view
        View imageView = holder.getView(ViewIds.icon);

        final Drawable drawable;
        // A display style of 1 builds a drawable colored from the theme. Other styles call
        // super.getDefaultDrawable directly, bypassing this class's override, which returns null.
        if (defaultIcon) {
            ThemeUtils.DrawableBuilder drawableBuilder = ThemeUtils.DrawableBuilder.from(context);
            drawableBuilder.setColorRes(StringIds.defaultIconColor);

            drawable = drawableBuilder.build();

            setIcon(imageView, drawable);
        } else {
            setIcon(imageView, (drawable = super.getDefaultDrawable(context)));
        }        
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    protected void bindMusicLink(Context context, ViewHolder holder, String musicLink, String videoLink, String playTitle) {
        final int viewId = ViewIds.thumbnail;
        View musicContainer = holder.getView(viewId);
        if (musicContainer != null) {
            // With neither link, the play icon is hidden and the thumbnail's click listener is
            // removed, so a recycled row does not keep a previous row's handler.
            if (TextUtils.isEmpty(musicLink) && TextUtils.isEmpty(videoLink)) {
                setVisible(holder.getView(ViewIds.playIcon), false);

                // get the item             
                musicContainer = holder.getView(viewId);
                if (musicContainer != null) {
                     // remove click listener
                    musicContainer.setOnClickListener(null);
                    musicContainer.setClickable(false);
                }
            } else {
                setVisible(holder.getView(ViewIds.playIcon), true);
                // open the video link on click, or the music link when there is no video link
                if (SettingsKt.isQuickPlayScheduleListPlayEnabled()) {
                    musicContainer.setOnClickListener(v -> {
                        openMapLink(TextUtils.isEmpty(videoLink) ? musicLink : videoLink, v);
                    });
                }
            }
        }        
    }

    protected void bindTopRightImage(ViewHolder holder, int registrationRequirement, Context context, Event event) {
        TextView topRightText = (TextView) holder.getView(ViewIds.topRightText);

        final int imageViewId = ViewIds.topRightImage;
        ImageView topRightImage = (ImageView) holder.getView(imageViewId);
        // Returns at once when the holder has no top-right image view, before the text view is
        // touched.
        if (topRightImage == null) return;
        
        // Any positive registration requirement asks the product manager for a status display.
        // When none is created, an empty StatusDisplay is used as a fallback.
        if (registrationRequirement > 0) {
            StatusDisplay status = ProductManager.getInstance().createOptionalHandler(context, event);

            if (status == null) {
                status = new StatusDisplay();
            }

            String defaultText = status.label;
            Integer number = status.badgeCount;
            Drawable defaultDrawable = status.icon;

            Drawable drawable = status.selectedIcon;

            // With the theme value 1, the selected icon is stored as a tag under
            // ViewIds.extraImage instead of being shown here. bindTicketsImage, called later in
            // bindView, consumes that tag, so the two calls must stay in that order.
            boolean imageOnLeft = ThemeUtils.getInt("registration_required_hide_top_right_image", 0) == 1;
            if (imageOnLeft) {
                topRightImage.setTag(ViewIds.extraImage, status.selectedIcon);
            } else {
                topRightImage.setImageDrawable(drawable);
            }

            // The text view is shown when there is a non-blank label or a default icon. setLabel
            // receives the label, the badge count and that icon.
            setVisible(topRightText, UiUtils.isNotBlank(defaultText) || (defaultDrawable != null));
            setLabel(topRightText, defaultText, number, defaultDrawable);
        } else {
            setVisible(topRightText, false);
            // Clears the image so a recycled row does not show the previous event's icon.
            topRightImage.setImageDrawable(null);
        }        
    }

    protected void bindActionButton(ViewHolder holder, long objectSerial, Context appContext) {
        final int buttonImageId = ViewIds.actionButton;
        ImageButton buttonImage = (ImageButton) holder.getView(buttonImageId);
        if (buttonImage != null) {
            final int buttonViewId = ViewIds.actionButtonContainer;
            View buttonView = holder.getView(buttonViewId);

            // The event is built from the serial passed in, and EventActions decides whether it is
            // upcoming.
            Event event = new Event(objectSerial);
            Event.EventActions eventActions = new Event.EventActions(event);

            if (actionButtonEnabled && SettingsKt.isRemindersEnabled() &&
                    eventActions.isUpcoming()) {
                // setup action button
                setVisible(buttonImage, true);
                setVisible(buttonView, true);

                // setup the button press
                buttonImage.setOnClickListener(v -> {
                    onSerialClicked(objectSerial, v);
                });

                // AgendaUtil picks the button's icon from the event actions.
                AgendaUtil.setCalendarButtonIcon(eventActions, buttonImage);

            } else {
                // otherwise hide them
                setVisible(buttonImage, false);
                setVisible(buttonView, false);
            }
        }
    }

    public void setShowTimeHeaders(boolean showTimeHeaders) {
        this.showTimeHeaders = showTimeHeaders;
    }

    public void setShowFavorite(boolean showFavorite) {
        this.showFavorite = showFavorite;
    }

    public void setShowDetailsHeader(boolean showDetailsHeader) {
        this.showDetailsHeader = showDetailsHeader;
    }

    public void setShowNameHeaders(boolean showNameHeaders) {
        this.showNameHeaders = showNameHeaders;
    }

    public void enableActionButton() {
        actionButtonEnabled = true;
    }

    public void setUseNameColumn(boolean useNameColumn) {
        this.useNameColumn = useNameColumn;
    }

    protected void bindSubtitle(RestrictionChecker.RestrictionState restrictionState, ViewHolder holder, Context appContext, String eventSubtitle, String venueName, String venuePictureUrl) {
        final String subtitle;
        // Picks one subtitle in this order: the not-allowed message for disabled rows, then the
        // event subtitle, then the venue label built in bindView.
        if (restrictionState == RestrictionChecker.RestrictionState.DISABLED) {
            subtitle = appContext.getString(StringIds2.eventNotAllowed);
        } else if (!TextUtils.isEmpty(eventSubtitle)) {
            subtitle = eventSubtitle;
        } else {
            subtitle = venueName;
        }
        TextView subtitleView = (TextView) holder.getView(ViewIds.subtitle);
        
        setText(subtitleView, subtitle);
    }

    /**
     * Hook for subclasses. Returning null lets bindView fall back to the top_right_image_url
     * column.
     */
    protected String getExtraImageUrl(Context appContext, long rowId) {
        return null;
    }

    protected void bindCoverImage(Context appContext, ViewHolder holder, String pictureUrl) {
        final int imageViewId = ViewIds.thumbnail;
        ImageView eventImage = (ImageView) holder.getView(imageViewId);

        if (eventImage != null) {
            boolean showSmallImages = SettingsKt.isEventRowThumbnailShown();
            if (showSmallImages) {
                Drawable defaultDrawable = ViewUtil.getPlaceholder(appContext, ViewUtil.PlaceholderType.EVENT);

                // The holder's position, which bindView sets to the row id before this call, is
                // passed to the loader as the key, together with the event placeholder.
                imageHelper.loadImage(holder.getPosition(), eventImage, pictureUrl, defaultDrawable);
            } else {
                // With thumbnails turned off in settings, the image view is hidden and no load is
                // started.
                setVisible(eventImage, false);
            }
        }
    }

    protected void bindTicketsImage(Context context, ViewHolder holder, String extraImageUrl) {
        final int imageViewId = ViewIds.topRightImage;
        Drawable topRightImage = null;

        ImageView topRightImageHelper = (ImageView) holder.getView(imageViewId);
        if (topRightImageHelper != null) {
            // A drawable stashed by bindTopRightImage takes priority over the URL, and the tag is
            // cleared so it is used only once. Without it, the drawable is loaded from
            // extraImageUrl.
            if (topRightImageHelper.getTag(ViewIds.extraImage) != null) {
                topRightImage = (Drawable) topRightImageHelper.getTag(ViewIds.extraImage);
                topRightImageHelper.setTag(ViewIds.extraImage, null);
            } else {
                topRightImage = ViewUtils.loadDrawable(context, extraImageUrl);
            }
        } else {
            topRightImage = ViewUtils.loadDrawable(context, extraImageUrl);
        }

        View topRightImageLayout = holder.getView(ViewIds.extraImage);


        // The extra image layout is shown only when a drawable was found; otherwise it is hidden.
        if (topRightImage != null) {
            setVisible(topRightImageLayout, true);

            // bind us
            bindImage(null, (ImageView) topRightImageLayout, topRightImage);
        } else {
            setVisible(holder.getView(ViewIds.extraImage), false);
        }
    }

    public void setCompactTime(boolean compactTime) {
        this.compactTime = compactTime;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are list positions, not row ids. getItemIdForView reads the row id from the
        // view's tag instead.
        return position;
    }

    @Override
    protected Drawable getDefaultDrawable(Context appContext) {
        // Callers going through this override get null. bindDefaultIcon calls the superclass
        // version directly when it needs a default.
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass builds or binds the view first; only then is the image helper given the
        // recycled view.
        View view = super.getView(position, convertView, parent);
        
        // attach the recycled view, may be null
        imageHelper.attachView(convertView);
        
        return view;
    }

    @Override
    public void bindView(View view, Context appContext, Cursor cursor) {
        super.bindView(view, appContext, cursor);
        // The image helper is told about a new frame after the superclass bind and before any
        // image work.
        imageHelper.onFrame();

        final int holderViewId = ViewIds.viewHolder;

        ViewHolder holder = (ViewHolder) view.getTag(holderViewId);

        int rowId = cursor.getInt(Event.getEventColumns().indexOfName("_id"));
        String timeDisplay;
        String eventTitle = cursor.getString(Event.getEventColumns().indexOfName("event.name"));
        String timeStart = cursor.getString(Event.getEventColumns().indexOfName("event.time_start"));
        String timeStop = cursor.getString(Event.getEventColumns().indexOfName("event.time_stop"));
        String pictureUrl = cursor.getString(Event.getEventColumns().indexOfName("event.picture_url"));
        timeDisplay = cursor.getString(Event.getEventColumns().indexOfName("event.time_display"));

        int showWhatsOn = cursor.getInt(Event.getEventColumns().indexOfName("event.show_whatson"));

        String subtitle = cursor.getString(Event.getEventColumns().indexOfName("event.subtitle"));

        // A registration requirement or display style that does not parse falls back to the
        // default of 0 passed to ParseUtils.parseInt.
        int registrationRequirement = ParseUtils.parseInt(cursor.getString(Event.getEventColumns().indexOfName("event.registration_requirement")), 0);

        String externalId = cursor.getString(Event.getEventColumns().indexOfName("event.original_serial"));

        int displayStyle = ParseUtils.parseInt(cursor.getString(Event.getEventColumns().indexOfName("event.display_style")), 0);
        // Only display style 1 selects the themed default icon.
        boolean defaultIcon = (displayStyle == 1);

        int musicLinkIndex = Event.getEventColumns().indexOfName("music_link");
        // music_link and video_link are read only when the column list contains them; a missing
        // index gives a null link.
        String musicLink = musicLinkIndex > -1 ? cursor.getString(musicLinkIndex) : null;

        int videoLinkIndex = Event.getEventColumns().indexOfName("video_link");
        String videoLink = videoLinkIndex > -1 ? cursor.getString(videoLinkIndex) : null;

        String url = cursor.getString(Event.getEventColumns().indexOfName("event.tickets_url"));

        // Starts from the theme's favorite separator color. The category color or the left image
        // column can override it below.
        int favoriteColor = androidx.core.content.ContextCompat.getColor(appContext, StringIds.favoriteSeparatorColor);

        // Defaults to enabled. A missing allowed column throws from getColumnIndexOrThrow, which
        // is logged, and the enabled default is kept.
        int allowed = FavoriteStatus.enabled.dbColumnValue;
        try {
            int allowedIndex = cursor.getColumnIndexOrThrow("allowed");
            // A NULL value (no Allowed row) keeps the enabled default.
            if (!cursor.isNull(allowedIndex)) {
                allowed = cursor.getInt(allowedIndex);
            }
        } catch (Exception e) {
            LogUtil.logVerbose("EventAdapter", "Error in bindView");
        }

        if (SettingsKt.isCategoryColorInScheduleEnabled()) {
            String backgroundColor = null;

            // Both category color column names are tried in turn. When the second one can be read,
            // it overwrites the value from the first.
            try {
                int colorIndex = Event.getEventColumns().indexOfName("main_event_category__background_color");
                backgroundColor = cursor.getString(colorIndex);
            } catch (Exception e) {
                LogUtil.logTaggedError("com.selbero.azimov.adapter.EventAdapter", "Column main_event_category__background_color is missing");
            }

            try {
                int colorIndex = Event.getEventColumns().indexOfName("main_event_category.background_color");
                backgroundColor = cursor.getString(colorIndex);
            } catch (Exception e) {
                LogUtil.logTaggedError("com.selbero.azimov.adapter.EventAdapter", "Column main_event_category.background_color is missing");
            }

            if (!TextUtils.isEmpty(backgroundColor)) {
                // The value may hold several comma-separated colors. The first entry that
                // parseHexColor accepts becomes the favorite color; for example, with two entries
                // where only the second parses, the second is used.
                String[] colors = backgroundColor.split(",");
                for (String color : colors) {
                    Integer value = ViewUtil.parseHexColor(color);
                    if (value != null) {
                        // set as the custom favorite color
                        favoriteColor = value;
                        break;
                    }
                }
            }
        } else if (Database.hasColumn("event", "event.left_image_url")) {
            String color = cursor.getString(Event.getEventColumns().indexOfName("event.left_image_url"));

            Integer value = ViewUtil.parseHexColor(color);
            if (value != null) {
                // set as the custom favorite color
                favoriteColor = value;
            }
        }        

        long venueSerial = cursor.getLong(Event.getEventColumns().indexOfName("venue.serial"));
        String addressStreet = cursor.getString(Event.getEventColumns().indexOfName("venue.address_street"));

        // Cursor.getDouble returns a primitive that is boxed here, so these values are never null.
        Double gpsLat = cursor.getDouble(Event.getEventColumns().indexOfName("venue.gps_lat"));
        Double gpsLong = cursor.getDouble(Event.getEventColumns().indexOfName("venue.gps_long"));

        String venueName = cursor.getString(Event.getEventColumns().indexOfName("venue.name"));
        String parentEventName = cursor.getString(Event.getEventColumns().indexOfName("main_parent.name"));
        String venuePictureUrl = cursor.getString(Event.getEventColumns().indexOfName("venue.picture_url"));

        
        // An empty venue name takes the default venue title and ignores the parent. Otherwise a
        // parent event name is appended after an en dash; for example, "Hall" and "Festival" give
        // "Hall – Festival".
        if (TextUtils.isEmpty(venueName)) {
           venueName = Venue.getDefaultTitle();
        } else if (!TextUtils.isEmpty(parentEventName)) {
           venueName = venueName + " \u2013 " + parentEventName;
        }

        final long rowIdTag = rowId;

        String customImageUrl = getExtraImageUrl(appContext, rowIdTag);
        // A subclass URL wins. Otherwise the top-right image column is read when its index is
        // positive.
        if (customImageUrl == null && topRightImageColumn > 0) {
            customImageUrl = cursor.getString(topRightImageColumn);
        }
        final String finalCustomImageUrl = customImageUrl;
        
        String extraImageUrl = finalCustomImageUrl;

        setRowTag(view, rowId);
        String externalIdTag = externalId;

        // Must run before bindFavorite and bindSubtitle, which both take the restriction state it
        // returns.
        RestrictionChecker.RestrictionState restrictionState = updateFavoriteButton(view, holder, allowed);

        // Runs while the cursor is still at this row; it moves the cursor and restores the
        // position itself.
        bindSectionHeader(holder, cursor);
        
        final Event event = new Event(rowIdTag);

        bindFavorite(event, holder, favoriteColor, restrictionState);
        
        // store the row id as the holder's position
        holder.setPosition(rowId);

        // Compares the row id with the holder position just stored. When they differ, the
        // remaining binds are skipped.
        if (rowId != holder.getPosition()) {
            // rebinding skip
            return;
        }

        // bind the cover image
        bindCoverImage(appContext, holder, pictureUrl);

        // bind date text
        bindDateText(event, timeDisplay, holder);

        // bind title of the event
        bindTitle(holder, eventTitle);

        bindSubtitle(restrictionState, holder, appContext, subtitle, venueName, venuePictureUrl);

        // bind the optional ticket image or registration
        bindTopRightImage(holder, registrationRequirement, appContext, event);

        // hide distance
        hideDistanceRow(gpsLat, gpsLong, addressStreet, appContext, holder);

        // bind icon view
        bindDefaultIcon(holder, defaultIcon);

        // show the action button it event reminders are enabled
        bindActionButton(holder, rowId, appContext);

        final int bannerViewId = ViewIds.banner;
        // bind banner layout
        FrameLayout frame = (FrameLayout) holder.getView(bannerViewId);
        if (frame != null) {
            final String externalIdFinal = externalIdTag;
            // Banner binding is posted to the frame's queue, so the ticket lookup and the banner
            // choice run after bindView returns. The captured event, url and external id keep the
            // values of this bind.
            frame.post(() -> {
                bindBannerLayout(externalIdFinal, frame, holder, url, event);
            });
        }

        // bind music link
        bindMusicLink(appContext, holder, musicLink, videoLink, eventTitle);

        // bind count
        int friendCount = ProductManager.getInstance().createLegacyHelper().isEnabled() ? FriendsDatabase.getInstance().countFriendsForEvent(rowIdTag) : 0;

        // bind the friends count
        bindCount(holder, friendCount);

        // bind the extra image
        bindTicketsImage(appContext, holder, extraImageUrl);
    }

    /**
     * Builds a day key in the app time zone, used only to compare two rows' days in
     * bindSectionHeader. The fixed yyyy.MM.dd pattern keeps the comparison independent of the
     * header format in settings.
     */
    protected String formatDateKey(Date timeDate) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        dateFormat.setTimeZone(DateUtil.getAppTimeZone());
        String headerText = dateFormat.format(timeDate);

        return headerText;
    }

    protected String formatTimeHeader(Date timeDate) {
        // The pattern comes from settings. The app time zone is applied as in formatDateKey, so
        // the displayed day matches the day used for grouping.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(SettingsKt.getFavoritesEventsDayHeader(), Locale.getDefault());

        dateFormat.setTimeZone(DateUtil.getAppTimeZone());
        String headerText = dateFormat.format(timeDate);

        return headerText;
    }

    protected String formatAccessibilityDate(Date timeDate) {
        // Formats with DateUtil's date-time format in the app time zone; the result serves as the
        // header's content description.
        final SimpleDateFormat dateFormat = DateUtil.dateTimeFormat(DateUtil.getAppTimeZone());

        return dateFormat.format(timeDate);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View newView = super.newView(context, cursor, parent);
        // Each new row view triggers onScroll on the image helper after the superclass creates the
        // view.
        imageHelper.onScroll();
        
        return newView;
    }

    @Override
    protected int getNameColumnIndex(Cursor c) {
        // With useNameColumn set, the event.name column index is returned instead of the
        // superclass's choice.
        if (useNameColumn) {
            // get index for name column
            return Event.getEventColumns().indexOfName("event.name");
        }
        return super.getNameColumnIndex(c);
    }

    @Override
    protected int getLayoutResId(Cursor cursor) {
        // Every row uses the eventRow layout, whatever the cursor holds.
        return LayoutIds.eventRow;
    }

}
