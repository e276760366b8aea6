package com.selbero.azimov.answers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.StorageUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.MapController;
import com.selbero.azimov.contracts.MapEventListener;
import com.selbero.azimov.contracts.ToggleListener;
import com.selbero.azimov.fragments.VenueMapFragment;
import com.selbero.azimov.model.DataBootstrap;
import com.selbero.azimov.model.DatabaseProvider;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.services.MapTileDownloader;

import app.config.SettingsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for Map objects
 */
public class VenueMapController implements MapController, LoaderManager.LoaderCallbacks<Cursor> {

    private final Context appContext;
    private List<Venue> venues = new ArrayList<Venue>();
    private Venue venue;
    private MapEventListener listener;
    private LatLng location;
    private float zoom;

    /**
     * Until the region loader finishes, getPosition returns (0, 0) and getZoom returns -1. A venue
     * that is not on the map is not kept, so venue stays null and attach and setMapCallback do
     * nothing.
     */
    public VenueMapController(Venue venue, MapEventListener listener) {
        this.location = new LatLng(0, 0);
        this.zoom = -1;
        this.appContext = Controller.getAppContext();

        // add ourselves to the list of venues if this venue is on the map
        if (venue != null && Venue.toLatLng(venue.getLatitude(), venue.getLongitude()) != null) {
            this.venue = venue;
            venues.add(venue);
        }


        this.listener = listener;
    }

    /**
     * Adds a marker icon to the map
     *
     * @param venue the venue
     */
    final void addMarker(Venue venue, Bitmap bitmap) {
        // create marker
        MarkerOptions marker = new MarkerOptions();

        // set location
        marker.position(venue.getLatLng());

        marker.title(venue.name());

        marker.snippet(formatSnippet(venue.getSerial()));

        // attach icon
        if (bitmap != null) {
            marker.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
        // default icon
        else {
            marker.icon(BitmapDescriptorFactory.defaultMarker());
        }

        // add marker
        listener.onMarkerMoved(marker, venue.getSerial());
    }

    /**
     * Adds markers to the map
     */
    private void addMarkers() {
        // cycle through venues
        for (Venue v : venues) {

            // no name?
            if (TextUtils.isEmpty(v.name())) {
                continue;
            }

            // try loading a pin if possible
            String pinUrl = getMarkerTitle(v);

            // not on the map?
            if (v.getLatLng() == null) {
                continue;
            }

            // add marker
            if (!TextUtils.isEmpty(pinUrl)) {
                // Markers with a pin are added later from the image callback, so they can appear
                // in a different order from the venue list.
                loadMarkerIcon(pinUrl, v);
            }
            // no pin
            else {
                addMarker(v, null);
            }

        }
    }

    /**
     * Returns the pin picture url of the venue or of its category
     *
     * @param venue the venue
     * @return the pin url
     */
    private String getMarkerTitle(Venue venue) {
        // try loading a pin if possible
        String pinUrl = venue.getPinPictureUrl();

        // no venue-specific pin? Check the type of the cat
        if (TextUtils.isEmpty(pinUrl)) {
            // check if we got a category
            VenueCategory cat = new VenueCategory(venue.getVenueCategoryRef());
            // Falls back to the category pin. The result may still be empty, which selects the
            // default marker.
            pinUrl = cat.getPinPictureUrl();
        }

        return pinUrl;
    }

    /**
     * Returns the search key to locate this map
     *
     * @return key
     */
    private String getSearchKey() {
        // Requires venue to be non-null; setMapCallback returns earlier when it is null.
        return DataBootstrap.getTilesUrlForVenue(venue.getSerial());
    }

    /**
     * Invoked when the venues from the DB are loaded
     *
     * @param cursor the cursor
     */
    private void onVenuesLoaded(Cursor cursor) {
        while (cursor.moveToNext()) {
            // Column 0 holds the venue serial. Rows are appended after any venue added in the
            // constructor.
            Venue v = new Venue(cursor.getLong(0));
            venues.add(v);
        }

        // populate map
        if (venues.isEmpty()) {
            venues.add(venue);
        }

        // add markers
        addMarkers();
    }

    /**
     * Loads a marker referenced by the given pictureUrl. The icon is loaded
     * asynchronously and added to the map
     *
     * @param pictureUrl the pin url
     * @param venue the venue
     */
    private void loadMarkerIcon(String pictureUrl, final Venue venue) {
        ImageUtil.loadMapPinBitmap(pictureUrl, new ImageUtil.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // A failed pin load adds no marker at all, whereas a venue with no pin URL gets
                // the default marker.
                if (bitmap != null) {
                    final Bitmap frozen = bitmap;

                    // update UI
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addMarker(venue, frozen);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the marker snippet
     *
     * @param id the serial
     * @return snippet
     */
    private String formatSnippet(long id) {
        // For serial 42 this yields "VENUE – 42 –  ": en-dash separators with two trailing spaces.
        String type = VenueMapFragment.VenueMarkerTag.MarkerType.VENUE.name();
        return type + " \u2013 " + id + " \u2013  ";
    }

    /**
     * Reads the map location and zoom for this venue
     *
     * @param cursor the cursor
     */
    private void onLocationLoaded(Cursor cursor) {
        // prefer the location of the venue itself
        location = venue.getLatLng();

        // try to move to the first position if there
        if (cursor.moveToFirst()) {
            // fall back to the coordinates from the cursor
            if (location == null) {
                // Columns 3 and 4 hold latitude and longitude. They are used only when the venue
                // has no location of its own.
                double lat = cursor.getDouble(3);
                double lng = cursor.getDouble(4);
                location = new LatLng(lat, lng);
            }
            // Zoom is the stored value plus the configured offset; for example, 15 plus 1 gives
            // 16. With no rows, zoom stays -1 and location is only the venue's own, which may be
            // null.
            zoom = cursor.getFloat(5) + SettingsKt.getMapZoomOffset();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> loader = null;

        // These ids must match those started in attach and handled in onLoadFinished; any other id
        // yields a null loader.
        switch (id) {
            // map region of the venue
            case 1235233:
                QueryBuilder query = new QueryBuilder();
                query.setQuery(DataBootstrap.buildVenueMapRegionQuery(venue.getSerial()));
                loader = new SqlCursorLoader(Controller.getContext(), query, DatabaseProvider.getInstance().getDatabase());
                break;
            // venues shown on the map
            case 1235234:
                // The first entry is the venue passed to the constructor, since it is added first
                // and the loaders start only when it is non-null.
                loader = venues.get(0)
                        .getSubvenuesLoader(Controller.getAppContext());
                break;
            default:
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 1235233:
                onLocationLoaded(cursor);
                // Called after location and zoom are updated, so the listener reads the new
                // values.
                listener.onMapReset();
                break;
            case 1235234:
                onVenuesLoaded(cursor);
                break;
        }
    }

    @Override
    public LatLng getPosition() {
        return location;
    }

    @Override
    public void setMapCallback(final GoogleMap map) {
        if (venue == null) {
            return;
        }

        // load tiles, if we have any
        String cacheKey = getSearchKey();
        MapTileDownloader.download(
                appContext, cacheKey,
                new ToggleListener() {
                    @Override
                    public void onToggled(boolean isOpen, final String value, boolean flag) {
                        // check if we have the tiles
                        if (value == null) {
                            return;
                        }

                        // The overlay is added from the UI thread.
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // add the tiles to the map
                                StorageUtils.addTileOverlay(map, value);
                            }
                        });
                    }
                });
    }

    @Override
    public void attach(Activity activity) {
        // attach the loaders if we have a venue
        if (venue != null && activity instanceof FragmentActivity) {
            // start the loaders
            FragmentActivity fa = (FragmentActivity) activity;
            // Loaders start only for a non-null venue hosted in a FragmentActivity; otherwise no
            // location or markers are loaded.
            LoaderManager.getInstance(fa).restartLoader(1235233,
                    null, this);
            LoaderManager.getInstance(fa).restartLoader(1235234,
                    null, this);
        }
    }

    @Override
    public float getZoom() {
        return zoom;
    }
}
