/*
 * Shows a dialog that lists cursor rows through a MapRegionAdapter wrapped in a MergeAdapter.
 * onRestoreState sets the title, builds both adapters and starts loader 0, whose loader comes from
 * DataBootstrap.createAdapter. onLoadFinished then hands the cursor to the adapter and shows the
 * list, and onLoaderReset detaches it.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.selbero.azimov.adapter.MapRegionAdapter;
import app.config.SemanticStrings;
import com.selbero.azimov.model.DataBootstrap;

/**
 * Dialog listing the rows of a {@link Cursor} loaded by a loader.
 */
public class CursorDialogFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set in onRestoreState before the loader starts, which onLoadFinished relies on since it does
     * not check for null.
     */
    private MapRegionAdapter adapter;

    @Override public void onLoaderReset(Loader<Cursor> loader) {
        if (null != adapter) {
            adapter.changeCursor(null);
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setPadding(10, 10, 10, 10);
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.changeCursor(data);
        setListShown(true);
    }

    @Override public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Only id 0 is served; any other id gets no loader.
        if (i != 0) {
            return null;
        } else {
            return DataBootstrap.createAdapter(getActivity());
        }
    }

    @Override protected void onRestoreState(Bundle args) {
        com.commonsware.cwac.merge.MergeAdapter adapter = new com.commonsware.cwac.merge.MergeAdapter();
        getDialog().setTitle(SemanticStrings.mapsFloorplansList());
        // The cursor starts null and arrives in onLoadFinished; clicking a row dismisses the
        // dialog.
        this.adapter = new MapRegionAdapter(getActivity(), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        adapter.addAdapter(this.adapter);
        setListAdapter(adapter);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }
}
