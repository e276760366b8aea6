/*
 * Lists map regions from a cursor laid out by DataBootstrap.columns. Each row shows the region's
 * name, an optional subtitle and a marker on the region whose serial equals
 * DataBootstrap.getCurrentSerial. Deep-map data comes from optional is_deep_map and
 * deep_map_centre_id columns. On each bind a fresh click listener captures the row's serial,
 * deep-map flag and centre id. A click sends those values in a local refresh broadcast and then
 * passes the view on to the adapter's onClickListener.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.ClassNameSet;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.model.DataBootstrap;

public class MapRegionAdapter extends CursorAdapter2 {

    public MapRegionAdapter(Context context, Cursor cursor, View.OnClickListener listener) {
        super(context, cursor, listener);
    }

    /**
     * Creates the click listener
     */
    private View.OnClickListener createClickListener(final Context context,
                                                     final long serial,
                                                     final boolean isDeepMap,
                                                     final String centreId) {
        // The values are captured when the row is bound, so a recycled view always reports the row
        // it last showed.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Send the intent for the refresh
                final Intent intent = new Intent(
                        "com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT");
                // The serial goes under EXTRA_MAP_REGION_SERIAL and the other two under lower-case
                // keys; a receiver has to read these exact keys.
                intent.putExtra("EXTRA_MAP_REGION_SERIAL", serial);
                intent.putExtra("extra_is_deep_map", isDeepMap);
                intent.putExtra("extra_deep_map_center", centreId);
                // The broadcast goes out first, and only then is the view handed to the adapter's
                // own listener.
                LocalBroadcastManager.getInstance(
                        context).sendBroadcast(intent);

                // Call the listener
                onClickListener.onClick(view);
            }
        };
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // Get the map region serial
        final long mapRegionSerial =
                cursor.getLong(DataBootstrap.columns.indexOfName("_id"));

        // Get deep map information
        int isDeepInt = 0;
        // These defaults mean "not a deep map" with an empty centre id, and they stand whenever
        // the columns are absent.
        String centreId = "";

        // getColumnIndexOrThrow throws when a column is absent, and the catch keeps whatever was
        // read before the throw; for example, a cursor with is_deep_map = 1 but no centre column
        // keeps the deep flag and an empty centre id.
        try {

            // Unwrap
            int isDeepMapIndex = cursor.getColumnIndexOrThrow("is_deep_map");

            if (isDeepMapIndex > 0) {

                // Get int
                isDeepInt = cursor.getInt(isDeepMapIndex);

                // Get the deep map centre ID
                int centreIndex = cursor.getColumnIndexOrThrow("deep_map_centre_id");
                if (centreIndex >= 0) {
                    centreId = cursor.getString(centreIndex);
                }
            }
        } catch (Exception ex) {
            // Columns not available, this is not a deep map
            LogUtil.logVerbose("MapRegionAdapter", "Error in bindView");
        }

        // Only the value 1 counts as deep; 0, 2 or any other value gives false.
        final boolean isDeepMap = isDeepInt==1;

        // Do nothing for the image
        view.findViewById(ResourceIds2.coverImage).setVisibility(View.GONE);

        // Set the name
        ClassNameSet columns = DataBootstrap.columns;

        final String regionName =
                cursor.getString(columns.indexOfName("map_region.name"));

        final TextView regionNameView =
                (TextView) view.findViewById(ResourceIds2.nameText);
        regionNameView.setText(regionName);

        // Bind the subtitle
        final String subtitle =
                cursor.getString(columns.indexOfName("map_region.subtitle"));

        final TextView subtitleView =
                (TextView) view.findViewById(ResourceIds2.subtitle);
        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            // A null or empty subtitle hides the view, so the row collapses to the name alone.
            subtitleView.setVisibility(View.GONE);
        }

        // Mark the current map region
        final ImageView favoriteView =
                (ImageView) view.findViewById(ResourceIds2.selectedIcon);
        // Only the region whose serial equals the current one shows the icon; every other row
        // hides it, which also clears a marker left on a recycled view.
        if (mapRegionSerial == DataBootstrap.getCurrentSerial()) {
            favoriteView.setVisibility(View.VISIBLE);
            favoriteView.setImageResource(ResourceIds.currentRegion);
        } else {
            favoriteView.setVisibility(View.GONE);
        }

        // Set the click listener to load the map
        view.setOnClickListener(createClickListener(context, mapRegionSerial, isDeepMap, centreId));
    }

    @Override
    protected int getLayoutRes(Cursor cursor) {
        return ResourceIds3.mapRegionRow;
    }
}
