/*
 * Shows one tag in a header and the records linked to it in an AttendeeAdapter, using a two-step
 * loader chain. Loader 1232 queries the serials tagged with the tag. When it finishes,
 * restartListLoader joins them into a comma-separated string and restarts loader 122 with it, and
 * that loader's cursor goes to the adapter. Resetting 122 detaches its cursor from the adapter,
 * and the bottom bar and extra view are left empty.
 */
package com.selbero.azimov.answers;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.contracts.BottomBarHost;
import com.selbero.azimov.contracts.ScreenHost;
import com.selbero.azimov.contracts.SelectableItem;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.TagStore;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.TagView;
import com.selbero.azimov.LayoutIds;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.UiUtils;

/**
 * Implementation for a {@link BottomBarHost} that displays a tag and the
 * records linked to it.
 */
public class SerialListLoader implements BottomBarHost, androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    /*
     * Android
     */
    private final Context context;

    /*
     * Views
     */
    private final AttendeeAdapter adapter;

    /*
     * Loaders
     */
    private final androidx.loader.app.LoaderManager loaderManager;

    /**
     * Navigation request taken from the host and passed to the header's TagView.
     */
    private final NavigationRequest config;

    // CONST STRINGS
    private static final String EXTRA_SERIALS = "extra_serials";

    /*
     * Models
     */
    private TagStore serialModel;
    private SelectableItem tag;

    /**
     * No loading happens here; start() begins the loader chain.
     */
    public SerialListLoader(androidx.loader.app.LoaderManager loaderManager, SelectableItem tag, ScreenHost config) {
        context = config.getHostContext();
        this.config = config.getNavigationRequest();
        adapter = new AttendeeAdapter(config.getAdapterSource());
        serialModel = new TagStore();
        this.tag = tag;
        this.loaderManager = loaderManager;
    }

    /**
     * Loader 1232 is started first with no arguments; its result goes to restartListLoader(),
     * which then starts loader 122.
     */
    @Override
    public void start() {
        // first load the serials linked to the tag
        loaderManager.restartLoader(1232, null, this);
    }

    @Override
    public void setupBottomBar(BottomBarView bar) {

    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void populateHeader(ViewGroup container) {
        // Applies 10dp of padding on all four sides, converted to pixels.
        int padding = UiUtils.dpToPx(10);
        container.setPadding(padding, padding, padding, padding);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LayoutIds.view_serial_list, container, true);
        ViewGroup tagContainer = (ViewGroup) view.findViewById(ViewIds.tag_container);
        // add tag view
        LinearLayout tagView = new TagView(tag, config, null);
        // The tag in the header is for display only, so its click handling is switched off.
        tagView.setOnClickListener(null);
        tagView.setClickable(false);
        tagContainer.addView(tagView);
    }

    @Override
    public View getExtraView() {
        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int id = loader.getId();

        // Only the list loader's cursor is held by the adapter, so only its reset clears it;
        // loader 1232's cursor is read in onLoadFinished and not kept.
        switch (id) {
            case 122:
                if (adapter != null) {
                    adapter.setCursor(null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader;

        switch (id) {
            case 122:
                // Reads the serial list that restartListLoader() puts in the bundle; 1232 is
                // started with null args and never reads them.
                String serials = args.getString(EXTRA_SERIALS);
                loader = Attendee.createListLoader(context, serials);
                break;
            case 1232:
                loader = serialModel.createTaggedSerialsLoader(tag);
                break;
            default:
                // Unknown ids get an empty loader rather than null.
                loader = SqlCursorLoader.createEmpty(context);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        // Results from any other loader id are ignored.
        switch (id) {
            case 122:
                if (adapter != null) {
                    adapter.setCursor(data);
                }
                break;
            case 1232:
                this.restartListLoader(data);
                break;
        }
    }

    protected void restartListLoader(Cursor data) {
        StringBuilder builder = new StringBuilder();

        // Reads column 0 of each row from the cursor's current position, so serials 12 and 7 give
        // "12,7". An empty result still restarts loader 122, with an empty serial string.
        while (data.moveToNext()) {
            if (builder.length() != 0) {
                builder.append(",");
            }
            builder.append(data.getString(0));
        }

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SERIALS, builder.toString());
        // restartLoader discards any earlier load of 122, so each finished tag query replaces the
        // list.
        loaderManager.restartLoader(122, bundle, this);
    }

}
