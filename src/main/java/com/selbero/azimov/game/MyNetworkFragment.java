/*
 * Shows the attendees in the player's network as a grid, loaded through a cursor loader that
 * filters by the tab's attendee ids. While the grid is empty, an empty view explains either how to
 * grow the network or that the attendee list is unavailable. When results exist, a blank footer
 * row is appended, which AttendeeCursorAdapter draws invisible. A GameTabEvent with this tab's key
 * replaces the tab and restarts the loader.
 */
package com.selbero.azimov.game;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.selbero.azimov.R;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.fragments.NavigationFragment2;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.services.AttendeeApi;

import com.squareup.otto.Subscribe;

public class MyNetworkFragment extends NavigationFragment2 implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set in onCreate from the arguments and replaced on matching tab events; onCreateLoader reads
     * its ids.
     */
    private MyNetworkTab network;
    private AttendeeCursorAdapter networkAdapter;

    private void updateEmptyView(View v) {

        boolean enabled = AttendeeApi.getInstance().isAttendeeListEnabled();

        ImageView networkIcon = (ImageView) v.findViewById(R.id.empty_icon);
        TextView networkTitle = (TextView) v.findViewById(R.id.empty_title);
        TextView networkSubtitle = (TextView) v.findViewById(R.id.empty_subtitle);

        Drawable icon;
        int title;

        // With the attendee list enabled, the empty view invites sharing. Otherwise it shows the
        // attendee placeholder, the unavailable title and no subtitle.
        if (enabled) {
            ThemeUtils.DrawableBuilder d = ThemeUtils.DrawableBuilder.from(getActivity());
            d.setDrawableRes(R.drawable.share_icon);
            icon = d.build();
            title = R.string.my_network_empty_title;
            networkSubtitle.setText(R.string.my_network_empty_subtitle);
        } else {
            icon = ViewUtil.createPlaceholder(getActivity(), ViewUtil.PlaceholderType.ATTENDEE);
            title = R.string.my_network_unavailable;
            networkSubtitle.setVisibility(View.GONE);
        }

        networkIcon.setImageDrawable(icon);
        networkTitle.setText(title);
    }

    private void reloadAttendees() {
        // Always id 0 with this fragment as callbacks. Runs once from onViewCreated and again for every
        // update to this tab.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    public static MyNetworkFragment newInstance(MyNetworkTab tab) {
        MyNetworkFragment frag = new MyNetworkFragment();

        Bundle args = new Bundle();
        // The key must match the one onCreate reads back.
        args.putParcelable("ARG_GAME_TAB_MY_NETWORK", tab);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // A callback can arrive before onViewCreated has created the adapter.
        if (networkAdapter != null) {
            // Drops the cursor the loader is about to invalidate, so the grid no longer reads it.
            networkAdapter.changeCursor(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        network = getArguments().getParcelable("ARG_GAME_TAB_MY_NETWORK");
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Context context = getAppContext();
        // The ids are joined with commas: for example, [12, 40, 7] gives "12,40,7", and null ids
        // give an empty string.
        String ids = network.getAttendeeIds() == null ? "" : TextUtils.join(",", network.getAttendeeIds());
        return Attendee.queryAttendeesByTopFilter(context, ids);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_fragment_my_network, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridView list = (GridView) view.findViewById(R.id.my_network_grid);
        // The adapter is created before the loader starts, so onLoadFinished always has one to
        // fill.
        list.setAdapter(networkAdapter = new AttendeeCursorAdapter(this));

        View empty = view.findViewById(R.id.my_network_empty);
        updateEmptyView(empty);
        // The empty view is set up before being attached, so it shows the right text as soon as
        // the grid has no rows.
        list.setEmptyView(empty);

        reloadAttendees();
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        // An empty or null result is passed on without a footer, so the grid shows its empty view.
        if (cursor == null || cursor.getCount() <= 0) {
            networkAdapter.changeCursor(cursor);
        } else {
            // has content
            // add footer row
            MatrixCursor footerCursor = new MatrixCursor(new String[]{
                    "_id",
                    "first_name",
                    "last_name",
                    "picture_url",
                    "subtitle",
            });

            // For example, 4 attendees give 5 rows, and the adapter hides the row at position 4;
            // the id -1 marks the footer row.
            footerCursor.addRow(new Object[]{-1, "", "", "", ""});
            MergeCursor mc = new MergeCursor(new Cursor[]{cursor, footerCursor});

            // changeCursor closes the previous cursor.
            networkAdapter.changeCursor(mc);
        }
    }

    @Override
    public boolean tracksOnCreate() {
        return true;
    }

    @Subscribe
    public void onGameTabUpdated(GameTabEvent e) {

        // When getView() returns null the event is dropped, the tab stays unchanged and no reload
        // happens.
        View v = getView();
        if (v == null) {
            return;
        }

        if (network.getKey().equals(e.getTab().getKey())) {
            network = (MyNetworkTab) e.getTab();
            // The loader is restarted so that onCreateLoader runs again with the new tab's
            // attendee ids.
            reloadAttendees();
        }
    }
}
