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

import c.q.a.a;

import com.selbero.azimov.R;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.fragments.NavigationFragment2;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.services.AttendeeApi;

import e.h.a.h_2;

/**
 * Grid of the attendees in this tab's network, queried by the tab's ids, with a notice shown when
 * the grid is empty.
 */
public class MyNetworkFragment extends NavigationFragment2 implements a.a_2<Cursor> {

    private MyNetworkTab network;
    private AttendeeCursorAdapter networkAdapter;

    /**
     * When the attendee list is enabled, shows a share prompt with a subtitle. Otherwise shows the
     * attendee placeholder and hides the subtitle.
     */
    private void updateEmptyView(View v) {

        boolean enabled = AttendeeApi.getInstance().isAttendeeListEnabled();

        ImageView networkIcon = (ImageView) v.findViewById(R.id.empty_icon);
        TextView networkTitle = (TextView) v.findViewById(R.id.empty_title);
        TextView networkSubtitle = (TextView) v.findViewById(R.id.empty_subtitle);

        Drawable icon;
        int title;

        if (enabled) {
            ThemeUtils.DrawableBuilder d = ThemeUtils.DrawableBuilder.from(a());
            d.setDrawableRes(R.drawable.share_icon);
            icon = d.build();
            title = R.string.my_network_empty_title;
            networkSubtitle.setText(R.string.my_network_empty_subtitle);
        } else {
            icon = ViewUtil.getPlaceholderDrawable(a(), ViewUtil.PlaceholderType.ATTENDEE);
            title = R.string.my_network_unavailable;
            networkSubtitle.setVisibility(View.GONE);
        }

        networkIcon.setImageDrawable(icon);
        networkTitle.setText(title);
    }

    private void reloadAttendees() {
        // Always id 0 with this fragment as callbacks. Runs once from g2 and again for every
        // update to this tab.
        a.c(this).f(0, null, this);
    }

    public static MyNetworkFragment newInstance(MyNetworkTab tab) {
        MyNetworkFragment frag = new MyNetworkFragment();

        Bundle args = new Bundle();
        args.putParcelable("ARG_GAME_TAB_MY_NETWORK", tab);
        frag.N2(args);

        return frag;
    }

    @Override
    public void A0(c.q.b.c_2<Cursor> loader) {
        // A callback can arrive before g2 has created the adapter.
        if (networkAdapter != null) {
            networkAdapter.m(null);
        }
    }

    @Override
    public void H1(Bundle savedInstanceState) {
        super.H1(savedInstanceState);
        network = L0().getParcelable("ARG_GAME_TAB_MY_NETWORK");
    }

    @Override
    public c.q.b.c_2<Cursor> K(int i, Bundle bundle) {
        Context context = t0();
        // The ids [12, 34, 56] are joined as "12,34,56".
        String ids = TextUtils.join(",", network.getAttendeeIds());
        return Attendee.queryAttendeesByTopFilter(context, ids);
    }

    @Override
    public View L1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_fragment_my_network, container, false);
    }

    @Override
    public void g2(View view, Bundle savedInstanceState) {
        super.g2(view, savedInstanceState);
        GridView list = (GridView) view.findViewById(R.id.my_network_grid);
        list.setAdapter(networkAdapter = new AttendeeCursorAdapter(this));

        View empty = view.findViewById(R.id.my_network_empty);
        updateEmptyView(empty);
        list.setEmptyView(empty);

        reloadAttendees();
    }

    @Override
    public void H(c.q.b.c_2<Cursor> loader, Cursor cursor) {
        // Empty or null results get no footer row, so the grid stays empty and its empty view
        // shows.
        if (cursor == null || cursor.getCount() <= 0) {
            networkAdapter.m(cursor);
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

            // These values are never bound, because the adapter returns before reading the hidden
            // last row.
            footerCursor.addRow(new Object[]{-1, "", "", "", ""});
            // The footer goes after the query rows, so it lands at position getCount() - 1.
            MergeCursor mc = new MergeCursor(new Cursor[]{cursor, footerCursor});

            networkAdapter.m(mc);
        }
    }

    @Override
    public boolean tracksOnCreate() {
        return true;
    }

    @h_2
    public void onGameTabUpdated(GameTabEvent e) {

        // When l1() returns null the event is dropped, the tab stays unchanged and no reload
        // happens.
        View v = l1();
        if (v == null) {
            return;
        }

        // Only an event for this tab's own key swaps the tab and re-runs the query with its ids.
        if (network.getKey().equals(e.getTab().getKey())) {
            network = (MyNetworkTab) e.getTab();
            reloadAttendees();
        }
    }
}
