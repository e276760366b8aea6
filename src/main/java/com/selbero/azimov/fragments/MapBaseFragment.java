package com.selbero.azimov.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.TileOverlay;
import com.ortiz.touchview.TouchImageView;
import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.BottomBarFinder;
import com.selbero.azimov.agenda.ClassNameSet;
import com.selbero.azimov.agenda.LocationUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.StorageUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.UserPins;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.contracts.AppPreferences;
import com.selbero.azimov.contracts.Checkable2;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.map.MapType;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.DataBootstrap;
import com.selbero.azimov.model.DatabaseProvider;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.model.UserPreferences;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.permission.PermissionManager;
import com.selbero.azimov.map.MapPinDialogs;
import com.selbero.azimov.schedule.SlideRequest;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.view.BottomBarView;

import lib.core.modules.maps.CustomMapProvider;
import lib.core.modules.maps.MapsModule;
import app.location.LocationProvider;
import app.component.shortcut.ProductManager;
import map.region.MapRegion;
import map.region.MapRegionRepository;
import app.config.SemanticStrings;
import app.config.SettingsKt;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Extended support for {@link VenueMapFragment} making it slightly more useful
 * for different uses.
 *
 */
public abstract class MapBaseFragment extends VenueMapFragment implements Checkable2 {

    /**
     * Serial of a venue to center on at the next updateCamera call; -1 means none. updateCamera
     * resets it to -1 after using it once.
     */
    protected long pendingRegionSerial = -1;
    protected TileOverlay regionOverlay = null;
    protected TileOverlay customOverlay = null;
    protected Circle mapCircle;
    /**
     * Key of the map file whose tile download may still land. applyOverlay drops any result for
     * another key, and clearOverlays resets this to null.
     */
    protected String pendingMapKey = null;
    private BottomBarView bottomBar;
    // A view to contain the Google map fragment
    protected View containerView;
    private TouchImageView customImageView;
    private View placeholderView;
    private MapType mapType;


    private LocationProvider locationProvider;
    private Fragment customMapFragment;
    /**
     * Saved and restored under "custom_map_attached". While true, applyMapRegion does not attach
     * another provider fragment, and onCameraChanged may skip the base handling.
     */
    private boolean customMapAttached;
    private MapRegionRepository mapRegionRepository;

    /**
     * Requests made through this use code 5, which onRequestPermissionsResult matches to resume the locate flow.
     */
    private final PermissionManager
            locationPermission = new PermissionManager(Manifest.permission.ACCESS_FINE_LOCATION);

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // delegate
        Fragment f = getChildFragmentManager().findFragmentById(ResourceIds2.customMapContainer);

        // Forwards the same arguments to the fragment in the custom map container, if one is
        // there, so a provider fragment receives them as well.
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // This key and tag must match the ones written in onSaveInstanceState and showCustomMapProvider, or the
            // attached state and the fragment are lost on recreation.
            customMapAttached = savedInstanceState.getBoolean("custom_map_attached");
            customMapFragment = getChildFragmentManager().findFragmentByTag("tag_custom_map");
        }

        // onViewCreated and refreshReceiver both dereference this repository, so it has to be assigned before
        // either of them runs.
        mapRegionRepository = ProductManager.getInstance()
                .getProvider(MapsModule.class)
                .getMapRegionRepository();

        setHasOptionsMenu(true);

        locationProvider = new LocationProvider(requireContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ends every subscription added by onViewCreated, the refresh receiver and the locate flow.
        disposables.dispose();
    }

    @Override
    public void onDestroyView() {
        // Drops the provider fragment reference before the base class runs; onCreate looks it up again
        // by tag after recreation.
        customMapFragment = null;
        super.onDestroyView();
    }

    /**
     * Open the bottom bar layer options
     */
    protected void showLayerDialog() {
        CursorDialogFragment dialog = new CursorDialogFragment();

        dialog.show(requireActivity().getSupportFragmentManager(), "dialog");
    }

    /**
     * A key with text shows that map file: an image key as a zoomable image, any other key as tile
     * overlays. An empty or null key shows the placeholder and only clears overlays. The map type
     * constant is set first, NONE for a packaged asset and NORMAL otherwise, and only when the map
     * exists.
     */
    protected void showMapUrl(final String key, final boolean usePackagedAsset) {
        // indicate progress
        if (map != null) {
            if (usePackagedAsset) {
                map.setMapType(GoogleMap.MAP_TYPE_NONE);
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }

        }

        // try to display the actual map file
        if (UiUtils.hasText(key)) {
            // Must run before pendingMapKey is assigned, because clearOverlays sets it back to
            // null.
            clearOverlays();
            pendingMapKey = key;


            // decide how to analyze the key type
            if (UserPins.isImageKey(key)) {
                // Image keys bypass the tile download and the packaged overlay.
                loadCustomImage(key);
            } else {
                showCustomMapFile(key, usePackagedAsset);
            }
        } else {
            // There is no custom map so show the placeholder image (if available)
            if (placeholderView != null) {
                placeholderView.setVisibility(View.VISIBLE);
            }

            clearOverlays();
        }
    }

    /**
     * Expects customImageView to be bound already. It stays hidden until the image arrives, and
     * also when loading fails.
     */
    private void loadCustomImage(String key) {
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }

        customImageView.setVisibility(View.GONE);

        // load the selected image into the touch imageview
        Glide.with(Controller.getInstance()).load(key).into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
            // Shows the view only once a drawable is delivered; the second callback keeps it
            // hidden when no image can be loaded.
            @Override
            public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                customImageView.setVisibility(View.VISIBLE);
                customImageView.setImageDrawable(drawable);
            }

            @Override
            public void onLoadCleared(Drawable placeholderDrawable) {
                customImageView.setVisibility(View.GONE);
            }
        });
    }

    private void showCustomMapFile(final String key, boolean usePackagedAsset) {
        if (customImageView != null) {
            customImageView.setVisibility(View.GONE);
        }

        if (placeholderView != null) {
            placeholderView.setVisibility(View.VISIBLE);
        }

        // Kept in regionOverlay so clearOverlays can remove it on the next map change.
        if (usePackagedAsset) {
            // remember that we already applied an overlay
            regionOverlay = StorageUtils.addPackagedOverlay(map);
        }

        // do not attempt to render a packaged file while the overlays are still being copied
        if (DataBootstrap.isPackaged(getHostActivity(), key) && DataBootstrap.isOverlaysCopying()) {
            // Leaves the packaged overlay applied above as the only overlay for now; the file is
            // rendered on a later call.
            return;
        }

        MapTileDownloader.download(
                getHostActivity(),
                key,
                (complete, message, cached) -> onMapFileReady(key, complete, message, cached));
    }

    /**
     * Only a non-null message leads to an overlay; complete and cached are not consulted. The
     * overlay is applied on the main thread.
     */
    private void onMapFileReady(String key, boolean complete, String message, boolean cached) {
        if (message != null) {
            UiUtils.runOnMainThread(()->applyOverlay(key, message));
        }
    }

    private void applyOverlay(String key, String message) {
        // we've successfully downloaded the file or it's cached
        if (key.equals(pendingMapKey)) {
            // A result for a key other than pendingMapKey is discarded. For example,
            // showMapUrl("a") then showMapUrl("b") before "a" finishes leaves only "b" applied.
            // After clearOverlays, no result is applied at all.
            customOverlay = StorageUtils.addTileOverlay(map, message);
        }
    }

    /**
     * Attempt to identify a custom map provider for the given map region, or
     * resolve it to a regular Google map.
     * <p>
     * Custom providers implement {@link CustomMapProvider} and are obtained
     * through {@link ProductManager#getProvider(Class)}.
     *
     * @param region the region to display
     * @return whether a custom provider took over the region
     */
    private boolean showCustomMapProvider(MapRegion region) {
        // The first provider whose canHandle returns true wins, so the order of getAll decides
        // between providers that accept the same region.
        for (CustomMapProvider provider : ProductManager.getInstance()
                .getProvider(MapsModule.class)
                .getCustomMapProviders()
                .getAll()) {
            if (provider.canHandle(region)) {
                // get the fragment as a map
                customMapFragment = provider.createFragment(region);

                // replace the main content area
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // Replaces whatever fragment is in the container; the tag is the one onCreate uses to
                // find it again.
                transaction.replace(ResourceIds2.customMapContainer, customMapFragment, "tag_custom_map");
                transaction.commitAllowingStateLoss();

                // confirm the map type
                switchToCustomMap();

                // remember the map was attached
                customMapAttached = true;

                // indicate that we've applied a custom provider
                // because we found it for the current effective region
                return true;
            }
        }

        return false;
    }

    private void showGoogleMap() {
        // a view to contain the Google map fragment
        setCustomMapMode(false);

        // set the map type (other would have been set before)
        if (mapType == null) {
            mapType = MapType.GoogleMap;
        }
    }


    /**
     * The condition short-circuits, so showCustomMapProvider, which attaches a fragment, only runs
     * when nothing is attached yet and the region is non-null. Every other case, including an
     * already attached map, takes the Google map path. The throwable argument is not read.
     */
    private void applyMapRegion(MapRegion region, Throwable throwable) throws Exception {

        // Evaluate the active map region.
        // This may map to a custom map or it may use Google Maps if no custom provider exists
        // for the requested region
        if (customMapAttached || region == null || !showCustomMapProvider(region)) {
            // No custom map attached either because there's no custom map or the custom
            // map is for another region.
            showGoogleMap();
        } else {
            // A custom map has been found so cache the serial to change it
            // when the page changes if required
            DataBootstrap.saveSelectedSerial(region.getSerial());
            // The region serial is saved before its options are applied.
            applyMapOptions(region);
        }
    }

    /**
     * The base camera handling is skipped only when a custom provider exists and its fragment is
     * attached.
     */
    @Override
    public void onCameraChanged(CameraPosition cameraPosition) {
        // Only override the camera position updates if we use Google Map
        if (!hasCustomMapProvider() || !customMapAttached) {
            super.onCameraChanged(cameraPosition);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver registered in onResume; the two calls have to stay paired.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getAppContext())
                .unregisterReceiver(refreshReceiver);
    }

    protected void showMap(String mapTileKey, long regionId) {
        // Ocean regions always take the packaged asset path.
        boolean packaged = DataBootstrap.isOceanMap(regionId);
        showMapUrl(mapTileKey, packaged);
    }

    protected void clearOverlays() {
        if (customOverlay != null) {
            customOverlay.remove();
        }

        // With this reset, a tile download still in flight is ignored by applyOverlay.
        pendingMapKey = null;

        if (regionOverlay != null) {
            regionOverlay.remove();
        }

        regionOverlay = null;

        if (mapCircle != null) {
            mapCircle.remove();
            mapCircle = null;
        }

        View view = requireView().findViewById(ResourceIds2.customMapImage);

        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Picks position and zoom in this order: the saved position for the region, else the region
     * row plus the configured offset. A pending venue then overrides both, and the default lat and
     * lon fill in if still unset. The zoom is finally clamped to the region min and max. Does
     * nothing without a map; without a region row, only the venue and the defaults apply.
     */
    protected void updateCamera() {

        if (map == null) {
            return;
        }

        // default values to use as we check the database
        float zoom = defaultZoom();
        // Starts from the map's own bounds, so a region without min_zoom or max_zoom keeps them.
        float zoomMin = map.getMinZoomLevel();
        float zoomMax = map.getMaxZoomLevel();

        // Every saved value below is keyed by this serial, so each region keeps its own position.
        long currentSerial = prefScopeId();
        Cursor regionCursor = DataBootstrap.getMapRegionCursor(currentSerial);

        Double lat = null;
        Double lon = null;

        if (regionCursor != null) {
            if (regionCursor.moveToFirst()) {
                // Verify that the last view settings were not hit as a default post a migration
                if (hasCustomMapProvider() && customMapAttached) {
                    switchToCustomMap();
                }

                // Check if we have existing default values saved from the save map region
                // we have saved these from the Database IF they are present
                boolean usingDefaultPreferences
                        = UserPreferences.getDefault()
                        .getBoolean("PREF_SAVE_POS_IS_DEFAULT" + currentSerial, false);

                // Default positions saved under another database version are discarded
                if (usingDefaultPreferences) {
                    // Default positions stored under another database version are removed, so the
                    // region row is read again for the new data.
                    String dbVersion = "PREF_SAVED_POS_DB_VERSION" + currentSerial;
                    int currentDbVersion = UserPreferences.getDefault().getInt(dbVersion, -1);

                    // The domain is using default values set under a previous dataset
                    // so we should ignore the saved values
                    if (currentDbVersion != DatabaseProvider.getVersion()) {
                        clearSavedPosition(currentSerial);
                    }
                }

                // All three keys must be present; a partial set is ignored and overwritten from
                // the region row.
                if (UserPreferences.getDefault().contains("PREF_SAVED_ZOOM_LEVEL" + currentSerial)
                        && UserPreferences.getDefault().contains("PREF_SAVED_LAT" + currentSerial)
                        && UserPreferences.getDefault().contains("PREF_SAVED_LON" + currentSerial)) {
                    zoom = UserPreferences.getDefault().getFloat(
                            "PREF_SAVED_ZOOM_LEVEL" + currentSerial, defaultZoom());
                    lat = UserPreferences.getDefault().getDouble(
                            "PREF_SAVED_LAT" + currentSerial, defaultLatitude());
                    lon = UserPreferences.getDefault().getDouble(
                            "PREF_SAVED_LON" + currentSerial, defaultLongitude());

                    // A position saved by handleRefreshIntent is flagged non-default, so it is
                    // used once and then removed. Later calls fall back to the region row.
                    if (!UserPreferences.getDefault()
                            .getBoolean("PREF_SAVE_POS_IS_DEFAULT" + currentSerial, false)) {
                        clearSavedPosition(currentSerial);
                    }
                } else {
                    ClassNameSet cols = DataBootstrap.columns;

                    int zoomIndex = cols.indexOfName("map_region.zoom_level");
                    int latIndex = cols.indexOfName("map_region.gps_lat");
                    int longIndex = cols.indexOfName("map_region.gps_long");
                    float offset = SettingsKt.getMapZoomOffset();

                    // Example: zoom_level 15 with an offset of 1 gives 16 before clamping.
                    zoom = regionCursor.getFloat(zoomIndex) + offset;
                    lat = regionCursor.getDouble(latIndex);
                    lon = regionCursor.getDouble(longIndex);

                    // Remember these values
                    UserPreferences.getDefault().putFloat("PREF_SAVED_ZOOM_LEVEL" + currentSerial, zoom);
                    UserPreferences.getDefault().putDouble("PREF_SAVED_LAT" + currentSerial, lat);
                    UserPreferences.getDefault().putDouble("PREF_SAVED_LON" + currentSerial, lon);
                    // Flagged as default so the database version check above can discard it after
                    // a data update.
                    UserPreferences.getDefault().putBoolean("PREF_SAVE_POS_IS_DEFAULT" + currentSerial, true);

                    UserPreferences.getDefault().putInt("PREF_SAVED_POS_DB_VERSION" + currentSerial,
                            DatabaseProvider.getVersion());
                }

                // we use the recommended min and max or keep using the device defaults?
                int zoomMinIndex = DataBootstrap.columns.indexOfName("map_region.min_zoom");
                // An empty or unparsable min_zoom keeps the map's minimum; the result is saved
                // either way.
                String sAbsoluteMinZoom = regionCursor.getString(zoomMinIndex);

                if (!TextUtils.isEmpty(sAbsoluteMinZoom)) {
                    // if it doesn't parse, we stay with default
                    try {
                        float iAbsoluteMinZoom = Float.parseFloat(sAbsoluteMinZoom);
                        float offset = SettingsKt.getMapZoomMinOffset();

                        zoomMin = iAbsoluteMinZoom + offset;
                    } catch (NumberFormatException ignored) {}

                }

                // remember .. for next time
                UserPreferences.getDefault().putFloat("PREF_SAVED_ZOOM_MIN" + currentSerial, zoomMin);

                // absolute max
                int zoomMaxIndex = DataBootstrap.columns.indexOfName("map_region.max_zoom");
                String sAbsoluteMaxZoom = regionCursor.getString(zoomMaxIndex);

                if (!TextUtils.isEmpty(sAbsoluteMaxZoom)) {
                    try {
                        // Same rule as the minimum: an unparsable max_zoom keeps the map's
                        // maximum, and the result is still saved.
                        float iAbsoluteMaxZoom = Float.parseFloat(sAbsoluteMaxZoom);
                        float offset = SettingsKt.getMapZoomMaxOffset();

                        zoomMax = iAbsoluteMaxZoom + offset;
                    } catch (NumberFormatException ignored) {}
                }

                // remember for later
                UserPreferences.getDefault().putFloat("PREF_SAVED_ZOOM_MAX" + currentSerial, zoomMax);
            }

            regionCursor.close();
        }

        // A pending venue overrides any saved or region position, once. Example: zoomMax 18 and a
        // venue max zoom of 17 give zoom 17; without a venue max zoom, zoomMax is used.
        if (pendingRegionSerial != -1) {
            Venue venue = new Venue(pendingRegionSerial);
            Float venueMaxZoom = venue.getMaxZoom();

            if (venueMaxZoom != null) {
                zoom = Math.min(zoomMax, venueMaxZoom);
            } else {
                zoom = zoomMax;
            }

            lat = venue.getLatitude();
            lon = venue.getLongitude();
            setPendingMarkerIdOf(pendingRegionSerial);
            pendingRegionSerial = -1;
        }

        // fall back to the default position
        if (lat == null || lon == null) {
            lat = defaultLatitude();
            lon = defaultLongitude();
        }

        // now set the camera bounds
        // check whether the zoom level is inbounds
        if (zoom < zoomMin) {
            zoom = zoomMin;
        }

        // Checked after the minimum, so if zoomMin exceeds zoomMax the zoom ends at zoomMax.
        // Example: zoom 16, min 11, max 14 gives 14.
        if (zoom > zoomMax) {
            zoom = zoomMax;
        }

        CameraPosition cp = new CameraPosition(
                new LatLng(lat, lon),
                zoom,
                0, 0);
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cp);

        map.moveCamera(cu);
    }

    /**
     * Removes only the position and its default flag; the database version and zoom bound keys
     * stay.
     */
    private void clearSavedPosition(long currentSerial) {
        AppPreferences prefs = UserPreferences.getDefault();

        prefs.remove("PREF_SAVED_ZOOM_LEVEL" + currentSerial);
        prefs.remove("PREF_SAVED_LAT" + currentSerial);
        prefs.remove("PREF_SAVED_LON" + currentSerial);
        prefs.remove("PREF_SAVE_POS_IS_DEFAULT" + currentSerial);
    }


    /**
     * Toggle the drawer availability
     *
     * @param isActive whether the drawer should be activated
     */
    private void setDrawerEnabled(boolean isActive) {
        // Always posts a close request for the end drawer; isActive only sets the last argument,
        // which is its inverse.
        MainThreadBus.post(new SlideRequest(GravityCompat.END,
                SlideRequest.SlideMode.close, !isActive));
    }

    /**
     * The drawer is closed before the map type and visibilities change.
     */
    private void switchToCustomMap() {
        // make sure we disable the drawer
        setDrawerEnabled(false);

        // set map type
        mapType = MapType.CustomMap;

        // set visibilities etc
        setCustomMapMode(true);
    }

    /**
     * The flag passed below is false when find-my-location is enabled, true otherwise.
     */
    @Override
    protected void configureMap() {
        super.configureMap();

        // Disable the location buttons
        if (SettingsKt.isFindMyLocationEnabled()) {
            // need to manage location buttons
            map.getUiSettings().setMyLocationButtonEnabled(false);
        } else {
            map.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    /**
     * Rebuilds the map state before the bottom bar so the bar reflects the new filter.
     */
    @com.squareup.otto.Subscribe
    public void onVenueFilterUpdated(PlaceholderFragment event) {
        // the content type needs to refresh
        // after a named venue type was selected
        refreshMapState();

        // requery the bottom bar items for any
        // previous description
        setupBottomBar();
    }

    /**
     * Add a pin to the dropped location
     *
     * @param latLng location to open
     * @param title  title
     * @param descr  description
     */
    protected void addPin(LatLng latLng, String title, String descr, boolean openDialog) {
        // save as a favorite
        long serial = UserPins.savePin(getHostActivity(), title, latLng, descr);

        // configure many options for the marker on the map.
        MarkerOptions mop = MapPinDialogs.createPinMarker(getHostActivity(), latLng, descr, title, serial);

        // add to the map and maybe open a dialog to edit it
        Marker marker = map.addMarker(mop);

        // The pin is saved before the marker is built because its serial goes into the marker
        // options. With a dialog, the camera only recenters on the pin and keeps its zoom.
        if (openDialog) {
            // open a dialog to edit the pin
            marker.showInfoWindow();

            // move the camera - but we don't have any offsets!
            CameraUpdate cu = CameraUpdateFactory.newLatLng(latLng);

            map.animateCamera(cu);
        }
    }

    public void refreshMap() {
        // Camera first, then map state, then listeners.
        updateCamera();
        refreshMapState();
        notifyMapDataChanged();
    }

    /**
     * Redraws the tile overlays, whose tiles may have changed with the map data.
     */
    protected void notifyMapDataChanged() {
        if (regionOverlay != null) {
            regionOverlay.clearTileCache();
        }
        if (customOverlay != null) {
            customOverlay.clearTileCache();
        }
    }

    public boolean hasCustomMapProvider() {
        for (CustomMapProvider ignored : ProductManager.getInstance()
                .getProvider(MapsModule.class)
                .getCustomMapProviders()
                .getAll()) {
        }

        return false;
    }

    /**
     * Saved pins need the map; the custom map is restored in either case.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // Pins can only be added once the map is ready
        if (map != null) {
            loadSavedPins();
        }

        restoreCustomMapIfNeeded();
    }

    private void loadSavedPins() {
        PersistentStorage dbClient = new PersistentStorage();
        dbClient.open(getHostActivity());

        Cursor cursor = dbClient.queryUserLocations();

        // An empty cursor skips marker creation, but the cursor and storage are still closed.
        final int count = cursor.getCount();

        if (count > 0) {
            cursor.moveToFirst();

            while (true) {
                // build each marker
                String title = cursor.getString(1);
                // Column order read here: 0 serial, 1 title, 2 latitude, 3 longitude, 4 image id.
                String imageId = cursor.getString(4);
                double latitude = cursor.getDouble(2);
                double longitude = cursor.getDouble(3);
                long serial = cursor.getLong(0);

                LatLng latLon = new LatLng(latitude, longitude);
                MarkerOptions options = new MarkerOptions();

                // default location
                options.position(latLon);
                options.title(title);
                options.snippet(MapPinDialogs.makePinId(serial, imageId));
                options.draggable(true);

                // An empty image id keeps the default marker icon; otherwise the id is used as the
                // drawable resource name.
                if (!TextUtils.isEmpty(imageId)) {
                    options.icon(BitmapDescriptorFactory.fromResource(
                            ViewUtils.getResourceId("drawable", imageId)));
                }

                // add marker
                map.addMarker(options);

                // next marker
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }

        cursor.close();
        dbClient.close();

        // Runs after the saved pins, so a shared pin from the launch arguments is added on top of
        // them.
        if (getArguments() != null && getArguments().containsKey("launchParams")) {
            handleSharedPin(getArguments().getString("launchParams"));
        }
    }

    protected void restoreCustomMapIfNeeded() {
        // get the loader data
        NavigationRequest request = getNavigationRequest();

        // A null request leaves the current mode unchanged.
        if (request != null && request.hasCustomMap()) {
            switchToCustomMap();
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        VenueMarkerTag tag = parseMarkerTag(marker);

        // Only user pins are re-saved: the stored pin is deleted and saved again with the marker's
        // current position and the tag's label.
        if (tag.type == VenueMarkerTag.MarkerType.USER_PIN) {
            long serial = tag.id;

            // delete the favorite
            UserPins.deletePin(getHostActivity(), serial);

            // update the marker in the database
            long newSerial = UserPins.savePin(getHostActivity(), marker.getTitle(), marker.getPosition(), tag.extra);
            marker.setSnippet(MapPinDialogs.makePinId(newSerial, tag.extra));
        }
    }

    // Switch between the custom map container and the bottom bar
    public void setCustomMapMode(boolean useCustom) {
        // Does nothing while getView() returns null. Custom mode hides the image and the bottom bar and
        // shows the container; the other mode does the reverse.
        if (getView() == null) {
            return;
        }

        if (useCustom) {
            if (customImageView != null) {
                customImageView.setVisibility(View.GONE);
            }

            setContainerVisible(View.VISIBLE);
            setBottomBarVisible(false);

        } else {
            setContainerVisible(View.GONE);
            setBottomBarVisible(true);
        }
    }

    private void setBottomBarVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;

        if (bottomBar != null) {
            // set its visibility to gone
            bottomBar.setVisibility(visibility);
        }
    }

    private void setContainerVisible(int visibility) {
        if (containerView != null) {
            containerView.setVisibility(visibility);
        }
    }

    //
    // Drop a pin on the current location
    //
    private void dropPinAtCurrentLocation() {
        LatLng latLng;

        // The pin goes to the configured event location if that setting is on, otherwise to the
        // current camera target.
        if (SettingsKt.isSharePinUseEventLocation()) {
            // the pin will be dropped on the specified location
            latLng = LocationUtil.currentLatLng();
        } else {
            // use map position
            latLng = map.getCameraPosition().target;
        }

        MessageBuilder msg = MessageBuilder.forView(bottomBar);


        msg.setTextRes(StringIds2.pinDroppedMessage);
        msg.show();

        // The first default description is used for the pin
        String[] defaultDescr = MapPinDialogs.getPinResources(requireContext());
        // The first default description becomes the label; with none, the label is null.
        String label = defaultDescr.length > 0 ? defaultDescr[0] : null;

        addPin(latLng, getString(StringIds2.droppedPinTitle), label, true);
    }


    //
    // Moving the camera around
    //
    private void moveCameraTo(Location location) {
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Fixed zoom for the located position; a null location shows the connection message
            // instead.
            float zoomLevel = 16.0f;
            CameraUpdate update
                    = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);

            map.animateCamera(update);
        } else {
            // show message
            String message = SemanticStrings.locationUnavailableCheckConnection();

            MessageBuilder msg = MessageBuilder.forView(bottomBar);

            msg.setText(message);
            msg.show();
        }
    }

    //
    // Move the camera to the current location
    //
    @SuppressLint("MissingPermission")
    private void moveToCurrentLocation() {
        // check perms
        if (locationPermission.hasPermissions()) {
            // whether we're at sea or work
            boolean loadingDomain = DataBootstrap.isCurrentOcean();
            // see if we're at sea
            map.setMyLocationEnabled(!loadingDomain);
            // get the last location
            io.reactivex.Observable<Location> stream = locationProvider.locate(
                    getHostActivity(),
                    getResources().getString(StringIds2.locationPermissionRationale));

            // Kept in disposables so onDestroy ends the locate stream; errors are only logged.
            disposables.add(stream.subscribe(this::moveCameraTo, throwable ->
                    LogUtil.logDebug("MapExtended_F", throwable.toString())));
        } else {
            // Code 5 must match the check in onRequestPermissionsResult, which repeats this locate flow after a grant.
            locationPermission.requestWithRationaleRes(StringIds2.locationPermissionRationale, this, 5);
        }
    }


    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Ignored when the map is not ready, even if permission was granted.
        if (requestCode == 5) {
            if (map != null) {
                if (locationPermission.hasAllGranted(grantResults)) {
                    // whether we're at sea or work
                    boolean loadingDomain = DataBootstrap.isCurrentOcean();
                    // see if we're at sea
                    map.setMyLocationEnabled(!loadingDomain);

                    // get the last location
                    io.reactivex.Observable<Location> stream = locationProvider.locate(
                            getHostActivity(),
                            getResources().getString(StringIds2.locationPermissionRationale));

                    disposables.add(stream.subscribe(this::moveCameraTo, throwable ->
                            LogUtil.logDebug("MapExtended_F", throwable.toString())));
                } else {
                    // error showing messages
                    locationPermission.showDeniedResults(grantResults, getHostActivity());
                }
            }
        }
    }

    private String formatLabel(String label) {
        // Locale.US keeps uppercasing independent of the device locale, so labels don't pick up
        // locale-specific case rules.
        return SettingsKt.isMapBottomBarUppercaseForced()
                ? label.toUpperCase(Locale.US)
                : label;
    }

    protected String currentRegionKey() {
        // Null when there are no map regions.
        return DataBootstrap.countMapRegions() > 0
                ? DataBootstrap.getCurrentDisplayName()
                : null;
    }

    /**
     * Needs both the map and a bottom bar view; otherwise it returns with the bar untouched. Items
     * are rebuilt from scratch on each call.
     */
    protected void setupBottomBar() {
        if (map == null) {
            return;
        }

        bottomBar = BottomBarFinder.findBottomBarView(
                getView(),
                ResourceIds2.bottomBar);

        if (bottomBar == null) {
            return;
        }

        // clear the old buttons first
        bottomBar.clearItems();
        // make sure there's no scroll
        bottomBar.scrollTo(0, 0);

        BarItem.BarItemBuilder b;

        boolean loadingDomain = DataBootstrap.isCurrentOcean();

        // Ocean regions get the center button only when it is forced; other regions get it when
        // the center setting is on. Find me and drop pin are never offered on ocean regions.
        if ((SettingsKt.isMapCenterLocation() && !loadingDomain)
                || (loadingDomain && SettingsKt.isOceanMapCentreButtonForced())) {
            String text = formatLabel(getString(StringIds2.centerMapLabel));
            String tag = "center_map_tag";

            b = new BarItem.BarItemBuilder(text, null);

            b.setClickAction(this::updateCamera);
            b.setBar(bottomBar);
            b.setTag(tag);

            b.build();
        }

        if (SettingsKt.isFindMyLocationEnabled() && !loadingDomain) {
            String label = formatLabel(getString(StringIds2.findMeLabel));
            String tag = "find_me_tag";

            b = new BarItem.BarItemBuilder(label, null);

            b.setClickAction(this::moveToCurrentLocation);
            b.setBar(bottomBar);
            b.setTag(tag);

            b.build();
        }

        // should we offer dropping a pin at the current point
        if (SettingsKt.isSharePinEnabled() && !loadingDomain) {
            String drop = formatLabel(getString(StringIds2.dropPinLabel));

            b = new BarItem.BarItemBuilder(drop, null);

            b.setClickAction(this::dropPinAtCurrentLocation);
            b.setBar(bottomBar);
            b.build();
        }

        // filtering by favorites
        if (VenueFilterFragment.shouldShowFavoritesFilter(getAppContext())
                && !SettingsKt.isMapPinFilterHidden()) {
            String label = formatLabel(getString(StringIds2.pinFilterLabel));
            // Toggles the end drawer rather than filtering directly.
            b = new BarItem.BarItemBuilder(label, null);
            // toggle
            b.setClickAction(() ->
                    MainThreadBus.post(new SlideRequest(GravityCompat.END, SlideRequest.SlideMode.toggle)));
            b.setBar(bottomBar);
            b.build();
        }

        // be visible again
        bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action string must match the one handleRefreshIntent checks, or refreshes are
        // ignored.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getAppContext())
                .registerReceiver(refreshReceiver, new IntentFilter("com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is written before the base class saves its state.
        outState.putBoolean("custom_map_attached", customMapAttached);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        customImageView = view.findViewById(ResourceIds2.customMapImage);
        placeholderView = view.findViewById(ResourceIds2.mapPlaceholder);

        // a view to contain the Google map fragment
        containerView = view.findViewById(ResourceIds2.customMapContainer);

        // applyMapRegion receives the region, or an error, for the serial current at view
        // creation.
        disposables.add(mapRegionRepository.observeRegion(DataBootstrap.getCurrentSerial())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::applyMapRegion));
    }

    //
    // Reload the map when the region data changes
    //
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        // A null region, or one no provider handles, falls back to the regular refresh flow.
        private void handleRegion(Intent intent, MapRegion region, Throwable throwable) throws Exception {
            if (region == null || !showCustomMapProvider(region)) {
                // if the custom map provider doesn't want to intercept it, then
                // we can use the normal flow of displaying the map
                handleRefreshIntent(intent);
            } else {
                // a custom provider has been found so set up content
                DataBootstrap.saveSelectedSerial(region.getSerial());
                applyMapOptions(region);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Without the extra, -1 is looked up.
            long mapId = intent.getLongExtra(
                    "EXTRA_MAP_REGION_SERIAL", -1);

            disposables.add(mapRegionRepository.observeRegion(mapId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe((region, throwable) -> handleRegion(intent, region, throwable)));
        }
    };

    private void handleRefreshIntent(Intent intent) {
        // Other actions are ignored. Any refresh resets to the Google map with the drawer enabled
        // before the region is compared.
        if (intent.getAction().equals("com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT")) {
            // resume the map
            setCustomMapMode(false);
            customMapAttached = false;
            setDrawerEnabled(true);
            mapType = MapType.GoogleMap;

            if (intent.hasExtra("EXTRA_MAP_REGION_SERIAL")) {
                long currentRegionId = DataBootstrap.getCurrentSerial();

                long newRegionId = intent.getLongExtra(
                        "EXTRA_MAP_REGION_SERIAL", 0);

                // Same region: its saved position is dropped so updateCamera reloads the region
                // defaults. Different region: the current camera is saved under the old serial and
                // flagged non-default, so returning restores it once; then the new serial is
                // selected.
                if (currentRegionId == newRegionId) {
                    // Get rid of the saved position
                    clearSavedPosition(currentRegionId);
                } else {
                    // Store the current zoom level, latitude and longitude
                    // and set to SavePositionIsDefault false so the current map position is
                    // always saved. Then update the current serial to the new serial
                    long currentSerial = currentRegionId;

                    CameraPosition camPos = map.getCameraPosition();
                    float zoom = camPos.zoom;
                    double latitude = camPos.target.latitude;
                    double longitude = camPos.target.longitude;

                    UserPreferences prefs = UserPreferences.getDefault();
                    prefs.putFloat("PREF_SAVED_ZOOM_LEVEL" + currentSerial, zoom);
                    prefs.putDouble("PREF_SAVED_LAT" + currentSerial, latitude);
                    prefs.putDouble("PREF_SAVED_LON" + currentSerial, longitude);

                    // Non-default marks a one-shot position that updateCamera removes after use.
                    prefs.putBoolean("PREF_SAVE_POS_IS_DEFAULT" + currentSerial, false);

                    // switch to the new region
                    DataBootstrap.saveSelectedSerial(newRegionId);
                }
            }

            // refresh all maps
            refreshMap();
            // the data set has changed so we can expect map objects to start
            // needing attention
            notifyMapDataChanged();
        }
    }

    /**
     * Expects "lat_lon_title"; the split limit of 3 keeps underscores inside the title. Example:
     * "45.5_-73.6_Main_Hall" gives 45.5, -73.6 and "Main_Hall". Fewer than three parts adds
     * nothing, and unparsable numbers are logged.
     */
    public void handleSharedPin(String launchParams) {
        // split the input string by underscore between lat, lon
        String info[] = launchParams.split("_", 3);

        // now unescape them
        if (info.length == 3) {
            try {
                double lat = Double.parseDouble(info[0]);
                double lon = Double.parseDouble(info[1]);
                LatLng latLng = new LatLng(lat, lon);

                //
                // Set the title and description
                //
                String title = null;
                try {
                    // The title is URL-decoded with the default charset; if decoding fails, the
                    // shared pin title string is used.
                    title = URLDecoder.decode(info[2], Charset.defaultCharset().displayName());
                } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {}

                if (title == null) {
                    title = getString(StringIds2.sharedPinTitle);
                }

                String[] defaultDescr = MapPinDialogs.getPinResources(requireContext());
                String descr = defaultDescr.length > 0 ? defaultDescr[0] : null;

                addPin(latLng, title, descr, false);

            } catch (ClassCastException | NumberFormatException e) {
                LogUtil.logDebugWithError("MapExtended_F", "displaySharedPin", e);
            }
        }
    }
}
