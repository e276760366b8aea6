/*
 * Shows the event schedule saved for one friend. onCreate resolves the friend from the navigation
 * item's long id through FriendsDatabase, substituting an empty FeatureCallback when the item or
 * the friend is missing. createDataSource builds an event query from that friend's stored event
 * serials, and attachLoader adds a centered header row with the friend's name and picture above
 * the events. setupContent disables the event adapter's action button, and ModelGroup bus events
 * reload the list.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.database.FriendsDatabase;
import com.selbero.azimov.types.HeaderType;
import com.selbero.azimov.events.ModelGroup;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.EventQuery;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;

import app.base.FeatureCallback;
import app.extensions.Strings;
import app.config.SettingsKt;

import com.squareup.otto.Subscribe;

/**
 * Shows a shared event schedule
 *
 */
@Deprecated
public class ShareScheduleFragment extends EventListFragment
{
    // extra data attached to this shared schedule request
    private FeatureCallback shareInfo;

    @Override
    protected SqlCursorLoader createDataSource()
    {
        // get the event serials for the friend id
        Long[] eventSerials = FriendsDatabase.getInstance().getEventSerialsForFriend(shareInfo.id);

        // handle there being no serials
        if (eventSerials == null || eventSerials.length == 0) {
            // With no stored serials the query still gets a non-empty list, holding the single
            // value -1.
            eventSerials = new Long[] { -1L };
        }

        // create event query
        EventQuery eventQuery = new EventQuery();
        eventQuery.setSerials(java.util.Arrays.asList(eventSerials));
        // Past events are included only while the whats-on filter setting is off; when the setting
        // is true, setShowPast receives false.
        eventQuery.setShowPast(!SettingsKt.isShareScheduleFilterWhatsonShown());
        // Rows sort by start time, and events with the same start time sort by name.
        eventQuery.setOrderBy("event.time_start, event.name");

        return eventQuery.build();
    }

    @Override
    protected void attachLoader(com.commonsware.cwac.merge.MergeAdapter adapter)
    {
        View row = ViewUtil.inflateLayout(getActivity(), HeaderType.CENTERED);

        ((TextView)row.findViewById(ResourceIds2.header_title)).setText(shareInfo.name);

        // hide subtitle
        row.findViewById(ResourceIds2.header_subtitle).setVisibility(View.GONE);

        // image
        ImageView imageView = row.findViewById(ResourceIds2.header_image);
        // The placeholder is set before load() so that it is in place while the picture is
        // fetched, and it stays shown if pictureUrl is null.
        ImageUtil.ImageLoader imageLoader = ImageUtil.ImageLoader.createFromString(imageView, shareInfo.pictureUrl);
        imageLoader.setPlaceholderFromStyle(ViewUtil.PlaceholderType.ATTENDEE);
        imageLoader.load();

        // style
        ViewUtil.styleItemView(getActivity(), row, "", "", StringIds.item_text_color, StringIds.item_text_color);

        // add drawable background and add view
        ThemeUtils.DrawableBuilder bgBuilder = ThemeUtils.DrawableBuilder.from(getActivity());

        bgBuilder.setColor(StringIds.item_background_color);
        ViewUtils.setBackground(row, bgBuilder.build());

        adapter.addView(row);
    }

    @Override
    public String getEmptyTitle()
    {
        return null;
    }

    @Override
    public String getEmptySubtitle()
    {
        // The empty state shows only this subtitle, because the title and the icon are both null.
        return Strings.get("share_my_sched_no_fav");
    }

    @Override
    public Drawable getEmptyIcon()
    {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        NavigationRequest navigationItem = getNavigationItem();

        if(navigationItem != null) {
            long friendId = navigationItem.getLongId();
            // The friend table is keyed by a string, so the numeric id is converted before the
            // lookup.
            shareInfo = FriendsDatabase.getInstance().getFriend(String.valueOf(friendId));

            // An unknown friend id falls back to empty name and picture fields.
            if(shareInfo == null) {
                // The fallback keeps shareInfo non-null, so createDataSource and attachLoader can
                // always read its fields.
                shareInfo = new FeatureCallback("", "", null, null);
            }
        } else {
            shareInfo = new FeatureCallback("", "", null, null);
        }

        skipNextUpdate = false;
    }

    @Override
    @Subscribe
    public void onStatusChange(ModelGroup modelGroup)
    {
        // refresh the adapter
        reloadData();
    }
    
    @Override
    public void setupContent()
    {
        // The action button is hidden only when the adapter from the base setup is an
        // EventAdapter; a null or different adapter is left as it is.
        super.setupContent();

        // hide the add button
        if(cursorAdapter instanceof EventAdapter) {
            ((EventAdapter) cursorAdapter).disableActionButton();
        }
    }
}
