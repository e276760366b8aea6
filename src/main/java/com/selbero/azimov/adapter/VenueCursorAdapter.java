/*
 * Binds venue rows: each cursor row's id in column 0 becomes a Venue, which fills the title,
 * address, subtitle, thumbnail and favorite control. When the venue table has both access
 * restriction columns, the restriction state decides the row's behaviour. A normal row uses the
 * click listener, a hidden row collapses, and a disabled row only shows an access-denied dialog.
 * Search text from setSearchText is passed to the base class highlighting on each bind. Unless a
 * listener is given, tapping a row loads its venue asynchronously.
 */
package com.selbero.azimov.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.model.DatabaseProvider;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.services.RestrictionChecker;
import com.selbero.azimov.view.FavoriteView;

import app.config.SettingsKt;

/**
 * Cursor adapter for venues
 *
 */
public class VenueCursorAdapter extends CursorAdapter2 {

    /**
     * Read on every bind, so a change shows only in rows bound afterwards.
     */
    private String searchText;

    public VenueCursorAdapter(Fragment fragment) {
        this(fragment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The default listener expects the tapped view's tag to be the venue id as a Long;
                // any other tag type throws ClassCastException.
                final Long venueId = (Long) v.getTag();
                Venue venue = new Venue(venueId);
                venue.loadAsync();
            }
        });
    }

    public VenueCursorAdapter(Fragment fragment, View.OnClickListener clickListener) {
        super(fragment.getActivity(), null, clickListener);
        // The activity is also passed to the favorite view when each row is bound.
        activity = fragment.getActivity();
    }

    public VenueCursorAdapter(FragmentActivity activity) {
        super(activity, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Long venueId = (Long) v.getTag();
                Venue venue = new Venue(venueId);
                venue.loadAsync();

            }
        });

        this.activity = activity;
    }

    public void setSearchText(String search) {
        this.searchText = search;
    }

    @Override
    protected int getLayoutResId(Cursor data) {
        return com.selbero.azimov.ResourceIds3.layoutVenueRow;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        super.highlightSearchText(context, view, cursor, searchText);

        final ImageView image = view.findViewById(ResourceIds2.rowImage);
        final TextView title = view.findViewById(ResourceIds2.rowTitle);
        final TextView address = view.findViewById(ResourceIds2.rowLocation);
        final TextView subtitle = view.findViewById(ResourceIds2.rowSubtitle);
        final FavoriteView fv = view.findViewById(ResourceIds2.favoriteView);

        long venueId = cursor.getLong(0);
        setRowId(view, venueId);
        Venue venue = new Venue(venueId);

        final String name = venue.name();

        // update the favorite view
        fv.bind(venue, "", activity, SettingsKt.isFavoriteSeparatorEnabledFor("venue"));

        // Without both restriction columns, every row stays NORMAL.
        RestrictionChecker.RestrictionState state =
                RestrictionChecker.RestrictionState.NORMAL;

        // if columns exist for restrictions
        if (Database.hasColumn(DatabaseProvider.getDatabase(), "venue", "access_restriction") &&
                Database.hasColumn(DatabaseProvider.getDatabase(), "venue", "access_effect")) {

            String rec = venue.getString("access_restriction");
            String eff = venue.getString("access_effect");

            // retrieve the restriction
            state = RestrictionChecker.getInstance().getState(appContext, rec, eff);
        }

        View insetText = view.findViewById(ResourceIds2.insetText);
        ViewGroup.LayoutParams vg = insetText.getLayoutParams();

        // The layout params are changed in place: hidden rows get an inset height of zero, and
        // visible rows wrap their content.
        switch (state) {
            case NORMAL:
                getClickableView(view).setOnClickListener(clickListener);
                view.setVisibility(android.view.View.VISIBLE);
                vg.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;

            case HIDDEN:
                view.setVisibility(android.view.View.GONE);
                vg.height = 0;
                break;

            // Disabled rows stay visible, but a tap opens an access-denied dialog built with the
            // bind context instead of running the row's listener.
            case DISABLED:
                getClickableView(view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(context)
                                .setTitle(StringIds2.accessDeniedTitle)
                                .setMessage(StringIds2.accessDeniedMessage)
                                .setPositiveButton(StringIds2.buttonOk, null)
                                .create().show();
                    }
                });
                view.setVisibility(android.view.View.VISIBLE);
                vg.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
        }

        // hidden rows need no further binding
        if (state == RestrictionChecker.RestrictionState.HIDDEN) return;

        // If the venue has no description2 images, its category's value is used instead. The
        // loader shows the venue placeholder until the image arrives.
        if (SettingsKt.isVenueRowThumbnailShown()) {
            setVisible(image, true);
            String images = venue.getDescription2();
            if (images == null) {
                int venueCat = venue.getVenueCategoryRef();
                images = new VenueCategory(venueCat).getDescription2();
            }

            // setup the image load and placeholder
            ImageUtil.ImageLoader loader = ImageUtil.ImageLoader.createFromString(image, images);
            loader.setPlaceholder(ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.VENUE));
            loader.load();

        } else {
            setVisible(image, false);
        }

        setText(title, venue.name());
        // show the address if existing
        final String addr = venue.getFullAddress();
        // The address and subtitle views are hidden when empty, so reused rows do not keep another
        // venue's text.
        if (addr.length() > 0) {
            setVisible(address, true);
            setText(address, addr);

        } else {
            setVisible(address, false);
        }

        String subtitleText = venue.getSubtitle();
        if (!TextUtils.isEmpty(subtitleText)) {
            setVisible(subtitle, true);

            setText(subtitle, subtitleText);
        } else {

            setVisible(subtitle, false);
        }

    }


}
