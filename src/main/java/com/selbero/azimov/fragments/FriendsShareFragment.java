/*
 * Lists the user's private friends from FriendsDatabase and shares the schedule with whichever
 * friend row is clicked. Base class hooks supply the loader, the hint text and the adapter, and
 * hide the bottom bar.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.adapter.FriendAdapter;
import com.selbero.azimov.database.FriendsDatabase;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.agenda.BottomBarFinder;

import com.commonsware.cwac.merge.MergeAdapter;
import app.component.shortcut.ProductManager;
import app.base.FeatureCallback;
import app.extensions.Strings;

/**
 * Share schedule to selected friends
 */
public class FriendsShareFragment extends BaseFriendsFragment {

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader comes from FriendsDatabase and is limited to private friends.
        return FriendsDatabase.getInstance().getPrivateFriends(getActivity());
    }

    @Override
    protected void hideBottomBar() {
        // A missing bottom bar is tolerated; the bar is hidden only when it is found.
        BottomBarView bar = BottomBarFinder.findBottomBarView(getView(), ResourceIds2.bottom_bar);
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getShareHint() {
        return Strings.get("share_my_sched_all_friends");
    }

    @Override
    protected void initAdapter() {
        adapter = new FriendAdapter(
                getActivity(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each clicked row view must carry a FeatureCallback as its tag. The cast
                        // fails otherwise, and the item is passed to the share manager as is.
                        FeatureCallback item = (FeatureCallback) v.getTag();
                        ProductManager.getInstance().getShareManager().shareWith(getActivity(), item);
                    }
                }
        );
    }

    @Override
    protected void onItemsReady(MergeAdapter adapter) {
        // nothing to add
    }
}
