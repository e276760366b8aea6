package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageSwitcher;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.answers.AdController;
import com.selbero.azimov.contracts.IntCallback;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.lang.ref.WeakReference;

/**
 * List view with an image switcher header and an empty view
 */
public class AzimovAdListView<T extends BaseAdapter> extends
        RelativeLayout implements IntCallback {

    private ImageSwitcher headerSwitcher;

    private EmptyView emptyView;

    private ListView listView;

    private View headerSpacer;

    protected T adapter;

    protected AdController emptyHelper;

    /**
     * Scroll listener that listens for changes in the state of the
     * header view and controls the rotation state of the image switcher based
     * on the visibility of the header.
     */
    private static class HeaderStateListener extends HeaderFooterScrollListener {

        /**
         * A weak reference keeps the listener from holding the controller alive after the list
         * view goes away.
         */
        private final WeakReference<AdController> emptyHelperRef;

        public HeaderStateListener(AdController emptyHelper,
                View headerView, int headerOffset) {
            super(HeaderFooterScrollListener.ScrollMode.HEADER, headerView,
                    headerOffset, null, 0);

            emptyHelperRef = new WeakReference<>(emptyHelper);
        }

        @Override
        public void onShownStateChanged(ScrollMode mode, boolean shown) {
            super.onShownStateChanged(mode, shown);

            AdController helper = emptyHelperRef.get();
            // Rotation pauses while the header is scrolled out of view and resumes when it comes
            // back.
            if (ScrollMode.HEADER == mode && helper != null) {
                if (!shown) {
                    helper.pauseRotation();
                } else {
                    helper.resumeRotation();
                }
            }
        }
    }

    /**
     * Create an {@link AzimovAdListView}
     *
     * @param context The context
     * @param attrs   The attributes
     */
    public AzimovAdListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // inflateLayout is overridable and runs from this constructor, so an override runs before
        // the subclass's own field initializers.
        inflateLayout(context);
    }

    private void initViews(Context context) {
        headerSwitcher = (ImageSwitcher) findViewById(ResourceIds2.adImageSwitcher);
        headerSpacer = new View(context);
        listView = (ListView) findViewById(ResourceIds2.adListView);
    }

    private void configureListView() {
        emptyView = (EmptyView) findViewById(ResourceIds2.adEmptyView);
        listView.setEmptyView(emptyView);

        // The spacer reserves room at the top of the list for the image switcher. It starts with
        // no height until accept() runs.
        listView.addHeaderView(headerSpacer);
    }

    private void applyHeaderHeight(int height) {
        // The empty view is padded by the same height so its content sits below the header.
        headerSpacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        emptyView.setPadding(0, height, 0, 0);
        // Each call installs a new listener, replacing any previous scroll listener on the list.
        // The negative offset equals the header height.
        listView.setOnScrollListener(new HeaderStateListener(emptyHelper,
                headerSwitcher, -height));
    }

    @Override
    public void accept(final int headerHeight) {
        // Posted to the spacer so the sizes are applied on the UI thread, after pending layout
        // work.
        headerSpacer.post(() -> applyHeaderHeight(headerHeight));
    }

    public void addHeaderView(View v) {
        listView.addHeaderView(v);
    }

    public void addHeaderViewNotSelectable(View v) {
        // Adds a header with no data that cannot be selected.
        listView.addHeaderView(v, null, false);
    }

    /**
     * Inflate the UI
     */
    protected void inflateLayout(Context context) {
        // Views are looked up before configureListView uses them. The controller is created last
        // because it needs headerSwitcher.
        LayoutInflater.from(context).inflate(ResourceIds3.adListLayout,
                this, true);
        // find the views
        initViews(context);
        // and configure some things
        configureListView();

        emptyHelper = new AdController("empty", headerSwitcher, this);
    }

    /**
     * @return the adapter
     */
    public T getAdapter() {
        return adapter;
    }

    /**
     * Get the first visible position
     * 
     * @return The position index
     */
    public int getFirstVisiblePosition() {
        // Returns 0 when the list view is not available.
        return listView != null ? listView.getFirstVisiblePosition() : 0;
    }

    public void removeHeaderView(View headerView) {
        listView.removeHeaderView(headerView);
    }

    /**
     * Select the position
     * 
     * @param pos The position to select
     */
    public void selectPosition(int pos) {
        listView.setSelection(pos);
    }

    /**
     * Load the ads for the empty state
     * 
     * @param msg The message
     */
    public void setEmptyMessage(String msg) {
        LogUtil.logVerbose("AzimovAdListView", "Tag: " + getTag());

        emptyHelper.loadAds(msg);
    }

    /**
     * Set the visibility of the empty view
     * 
     * @param show The show flag
     */
    public void setEmptyVisible(boolean show) {
        int visVal = ViewUtil.toVisibility(show);
        emptyView.setVisibility(visVal);
    }

    /**
     * Start the visual rotation on the image
     */
    public void startEmptyHelper() {
        emptyHelper.startRotation();
    }

    /**
     * Stop the visual rotation on the image
     */
    public void stopEmptyHelper() {
        emptyHelper.stopRotation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // stop the image switch
        emptyHelper.stopRotation();
        // Rotation is stopped before the view leaves the window.
        super.onDetachedFromWindow();
    }

    /**
     * Set the list adapter
     * 
     * @param adapter The adapter to set
     */
    public void setAdapter(T adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    /**
     * set the state of the empty view
     * 
     * @param state the state to set
     */
    public void setEmptyState(int state) {
        emptyView.setState(state);
    }

    /**
     * Add a view to the empty view of this list
     * 
     * @param emptyView the view to add
     */
    public void setEmptyView(View emptyView) {
        // Adds inside the existing empty view. Passing an EmptyView-typed argument picks the
        // overload below, which replaces it instead.
        this.emptyView.addView(emptyView);
    }

    /**
     * Set the on item click listener
     * 
     * @param listener the click listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Replace the entire empty view
     * 
     * @param view the view
     */
    public void setEmptyView(EmptyView view) {
        // Later empty-view calls act on this new view.
        emptyView = view;
        listView.setEmptyView(view);
    }

}
