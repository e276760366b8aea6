/*
 * Turns attendee rows from a cursor into list items showing a full name, an optional label, a
 * favorite toggle, an avatar and a strip of top-right icons. bindView reads each value by a fixed
 * column index, tags the row with the attendee id, then hands off to bindFavorite,
 * bindTopRightImages and bindAvatar. The top-right icons are worked out on the disk executor and
 * then posted back to the row's container, which first checks that the row still carries the same
 * attendee id. The shared thumbnailLoader is called on each inflate (onScroll), on each bind
 * (onFrame) and with the view passed into getView (attachView).
 */
package com.selbero.azimov.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DrawableIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.database.FriendsDatabase;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.model.userdata.EventFavorites;
import com.selbero.azimov.services.AppExecutors;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewHolder;

import app.config.SettingsKt;

/**
 * Create an adapter to show a list of attendees loaded from a cursor
 *
 */
public class AttendeeAdapter extends CursorAdapter2 {

    /**
     * Passed to highlightSearch on every bind; it stays null until setSearchQuery is called.
     */
    private String searchQuery;
    /**
     * Read once at construction; the row whose serial equals this id gets no favorite control.
     */
    private final long currentUserId;
    private ThrottledImageLoader thumbnailLoader;
    private final Drawable placeholderDrawable;
    /**
     * Key passed to isSessionFavorited; it stays empty unless the one-argument constructor
     * replaces it.
     */
    private String userFilterKey = "";
    /**
     * These settings and theme flags are read once into final fields, so a later settings change
     * only shows up in a new adapter.
     */
    private final boolean showThumbnails;
    private final boolean attendeeEnabled;
    private final boolean roundedThumbnails;

    /**
     * The default click handler casts the row's tag to Long and loads that attendee, so it depends
     * on rows being tagged with the attendee id.
     */
    public AttendeeAdapter(Activity activity) {
        this(activity, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Attendee.loadAttendee((Long) v.getTag());
            }
        });
        // This runs after the delegated constructor has finished, so it overwrites the field's
        // initial value.
        userFilterKey = EventFavorites.getColumns();
    }

    public AttendeeAdapter(Activity activity, View.OnClickListener onClickListener) {
        super(activity, null, onClickListener);
        thumbnailLoader = new ThrottledImageLoader();
        // The cast requires the activity to be a FragmentActivity; any other Activity throws
        // ClassCastException here.
        fragmentActivity = (FragmentActivity) activity;
        currentUserId = AttendeeApi.getInstance().getAttendeeId();
        showThumbnails = SettingsKt.isAttendeeRowThumbnailShown();

        attendeeEnabled = SettingsKt.isFavoriteSeparatorEnabledFor("attendee");
        roundedThumbnails = ThemeUtils.getBoolean("attendee_row_thumbnail_rounded_enabled", false);
        placeholderDrawable =
                ViewUtil.getPlaceholder(Controller.getAppContext(), ViewUtil.PlaceholderType.ATTENDEE);
    }

    /**
     * Runs on the disk executor and does the data lookups (extension value, favorite state) off
     * the UI thread. The view changes are then posted to the container so they run on its UI
     * thread.
     */
    private void bindTopRightImage(final Attendee attendee, final LinearLayout topRightContainer,
                                   final View view, final long attendeeId, final Context con) {
        final String imageMode =
                attendee.getDataExtensionValue("top_right_image_resource");
        final boolean isFav = FriendsDatabase.getInstance().isSessionFavorited(attendee,
                userFilterKey);

        topRightContainer.post(new Runnable() {
            @Override
            public void run() {
                // Skip if the row has been recycled for another attendee
                if (view.getTag().equals(attendeeId)) {
                    // The icon named by the extension value is added before the favorite icon, so
                    // when both apply the match icon comes first in the container.
                    if (UiUtils.hasText(imageMode)) {
                        final Drawable matchIcon = ViewUtils.getDrawable(con, imageMode);
                        ImageView matchImage = new ImageView(topRightContainer.getContext());
                        matchImage.setImageDrawable(matchIcon);
                        topRightContainer.addView(matchImage);
                    }

                    if (isFav) {
                        ImageView favImage = new ImageView(topRightContainer.getContext());
                        favImage.setImageResource(DrawableIds.iconFavorite);
                        topRightContainer.addView(favImage);
                    }
                }
            }
        });
    }

    /**
     * Uses the same column index that bindView reads the attendee id from.
     */
    @Override
    protected int getIdColumnIndex(Cursor c) {
        return Attendee.displayMode;
    }

    @Override
    protected int getLayoutId(Cursor c) {
        return ResourceIds3.attendeeItem;
    }

    /**
     * The ViewHolder is stored as a keyed tag on the row; if the layout has no favorite view,
     * nothing is done.
     */
    protected void bindFavorite(View view, Attendee attendee) {
        ViewHolder viewHolder = (ViewHolder) view.getTag(ResourceIds2.viewHolder);
        FavoriteView fav = (FavoriteView) viewHolder.getView(ResourceIds2.favorite);
        if (fav != null) {
            // INVISIBLE rather than GONE keeps the row's own entry the same width as the other
            // rows.
            if (attendee.getSerial() == currentUserId) {
                // Don't favorite yourself
                fav.setVisibility(View.INVISIBLE);
            } else {
                // Show favorite UI
                fav.bind(attendee, "", fragmentActivity, attendeeEnabled);
                fav.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        // The superclass creates or reuses and binds the row; the loader is handed the convertView
        // passed in, not the returned one.
        final View v = super.getView(position, convertView, parent);
        thumbnailLoader.attachView(convertView);
        return v;
    }

    @Override
    public void bindView(View view, Context con, Cursor cur) {
        super.bindView(view, con, cur);

        super.highlightSearch(con, view, cur, searchQuery);

        thumbnailLoader.onFrame();

        final ViewHolder viewHolder = (ViewHolder) view.getTag(ResourceIds2.viewHolder);

        // Every value comes from a fixed column position, so the cursor's projection has to match
        // these indices.
        final long attendeeId = cur.getLong(Attendee.displayMode);
        final String firstName = cur.getString(Attendee.MODE_SIMPLE);
        final String lastName = cur.getString(Attendee.MODE_DETAILED);

        final String pictureUrl = cur.getString(Attendee.MODE_COMPACT);
        final String label = cur.getString(Attendee.MODE_FULL);

        // Attendee object
        final Attendee att = new Attendee(attendeeId);

        // Tag the row with the attendee id
        setItemTag(view, attendeeId);

        // favorite
        bindFavorite(view, att);

        // Full name
        final TextView name = (TextView) viewHolder.getView(ResourceIds2.title);
        setTextSafe(name, firstName + " " + lastName);

        // Set a label
        final TextView labelView = (TextView) viewHolder.getView(ResourceIds2.subtitle);
        // TextUtils.isEmpty treats both null and "" as no label, and in that case the view is
        // hidden.
        if (!TextUtils.isEmpty(label)) {
            setVisible(labelView, true);
            setTextSafe(labelView, label);
        } else {
            setVisible(labelView, false);
        }

        // Top right images
        bindTopRightImages(view, con, viewHolder, attendeeId, att);

        // Set avatar
        bindAvatar(attendeeId, viewHolder, pictureUrl);
    }

    @Override
    public View newView(Context c, Cursor cur, ViewGroup vg) {
        final View v = super.newView(c, cur, vg);
        // The loader is notified each time a new row is inflated, not when a recycled row is
        // reused.
        thumbnailLoader.onScroll();
        return v;
    }

    /**
     * The thumbnail view must be a RoundedImageView. Loads are keyed by attendee id, and the
     * placeholder was built once in the constructor.
     */
    protected void bindAvatar(final long attendeeId, ViewHolder viewHolder, final String pictureUrl) {
        final RoundedImageView avatar = (RoundedImageView) viewHolder.getView(ResourceIds2.thumbnail);
        if (avatar != null) {
            if (showThumbnails) {
                avatar.setVisibility(View.VISIBLE);
                avatar.setOval(roundedThumbnails);
                thumbnailLoader.loadImage(attendeeId, avatar, pictureUrl, placeholderDrawable);
            } else {
                avatar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the container right away, on the calling thread, so a recycled row never shows the
     * previous attendee's icons while the lookup is pending.
     */
    protected void bindTopRightImages(final View view, final Context con, ViewHolder viewHolder, final
    long attendeeId, final Attendee att) {
        final LinearLayout topRightContainer = (LinearLayout) viewHolder.getView(ResourceIds2.topRightImages);
        if (topRightContainer != null) {
            topRightContainer.removeAllViews();
            AppExecutors.getDisk().execute(new Runnable() {
                @Override
                public void run() {
                    bindTopRightImage(att, topRightContainer, view, attendeeId, con);
                }
            });
        }
    }

    /**
     * The query is only stored; rows already on screen pick it up the next time they are bound.
     */
    public void setSearchQuery(String query) {
        searchQuery = query;
    }
}
