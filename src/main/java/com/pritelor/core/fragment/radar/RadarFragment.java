/*
 * Shows a radar screen: an empty-state placeholder while RadarPresenter works out the state, then
 * either a FavoritesLocationFragment placed in the content frame or the placeholder again. The
 * presenter calls onSubscribe when a forced refresh starts, and later calls onNext followed by
 * onComplete on the main thread. onNext (or onError) leaves a child fragment, or null, in
 * contentFragment, and onComplete reads it to choose which view to show. The RadarState passed to
 * onNext is not read, so each call builds a new child fragment.
 */
package com.pritelor.core.fragment.radar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.callback.CallbackBase;
import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.selbero.azimov.DrawableIds;
import com.selbero.azimov.LayoutIds;
import com.selbero.azimov.Settings;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.agenda.NavigationArgs;
import com.selbero.azimov.fragments.FavoritesLocationFragment;
import com.selbero.azimov.view.emptyview.EmptyView;

public class RadarFragment extends MVPAzimovFragmentImpl implements RadarView {

    private EmptyView emptyView;

    private FrameLayout contentFrame;

    private Fragment contentFragment;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // After the base setup, refresh(true) makes the presenter call onSubscribe at once and
        // resolve the state on the disk executor. The true flag makes it dispatch even when the
        // mode equals the last one seen.
        super.onActivityCreated(savedInstanceState);
        ((RadarPresenter) presenter).refresh(true);
    }

    @Override
    protected RadarPresenter createPresenter() {
        return new RadarPresenter();
    }

    /**
     * createCallback returns this, so the fragment itself is the callback handed to the base
     * class.
     */
    protected RadarView asView() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.radarFragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentFrame and emptyView must be set here, since onSubscribe and onComplete
        // dereference them, and onActivityCreated, which starts the first refresh, runs after this
        // method.
        contentFrame = view.findViewById(ViewIds.contentFrame);

        // Reference empty view and set up initial state
        emptyView = view.findViewById(ViewIds.emptyView);
        // State 0 is the same value onComplete restores when there is no content; onSubscribe
        // switches it to 1.
        emptyView.setState(0);

        // set up icon
        ImageView imageView = view.findViewById(ViewIds.emptyViewImage);
        imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), DrawableIds.emptyStateIcon));
        imageView.setVisibility(View.VISIBLE);

        // set up title
        TextView title = view.findViewById(ViewIds.emptyViewTitle);
        // The title is looked up through Settings by key, with the StringIds resource passed as
        // the default.
        title.setText(Settings.getStringResOrDefault(
                "SEMANTICS_beacon_in_range_title",
                StringIds.beaconInRangeTitle));
        title.setVisibility(View.VISIBLE);

        // Hide the unused views
        view.findViewById(ViewIds.emptyViewBody).setVisibility(View.GONE);
        view.findViewById(ViewIds.emptyViewFooter).setVisibility(View.GONE);
    }

    @Override
    public void onSubscribe() {
        emptyView.setState(1);
    }

    @Override
    protected CallbackBase createCallback() {
        return asView();
    }

    @Override
    public void onNext(RadarState state) {
        Bundle bundle = new Bundle();

        // The fragment's own navigation request is copied into a fresh bundle, so the child
        // fragment receives the same request.
        NavigationArgs.putRequest(getRequest(), bundle);
        // Creating the content fragment and attach bundle as-is
        contentFragment = new FavoritesLocationFragment();
        contentFragment.setArguments(bundle);
    }

    @Override
    public void onError(Throwable throwable) {
        // Clearing contentFragment sends onComplete into the empty branch, even if an earlier
        // onNext had built a fragment.
        contentFragment = null;
        onComplete();
    }

    @Override
    public void onComplete() {
        //Put the content frame only if not null
        FragmentActivity activity = getActivity();
        // A null activity gives no fragment manager to commit with, so that case shows the
        // placeholder as well.
        if (activity == null || contentFragment == null) {
            contentFrame.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(0);
        } else {
            emptyView.setVisibility(View.GONE);
            contentFrame.setVisibility(View.VISIBLE);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // replace swaps out whatever fragment is already in the frame, so repeated completions
            // don't stack children.
            transaction.replace(ViewIds.contentFrame, contentFragment);
            // commitAllowingStateLoss lets the commit run after the activity has saved its state,
            // where commit() would throw IllegalStateException. The change may be lost if the
            // activity is restored.
            transaction.commitAllowingStateLoss();
        }
    }
}
