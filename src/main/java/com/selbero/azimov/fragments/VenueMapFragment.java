/*
 * Shows venues as pins on a Google Map held in a child PinMapFragment, and keeps the pins in step
 * with a cursor of venue ids. onResume adds the map fragment, onReady asks it for the map, and
 * setMap then configures listeners and the info-window adapter. A cursor handed to onCursorLoaded
 * is read on the disk executor, and its ids come back to the UI thread. They then go to the disk
 * executor again, where each venue's pin icon is resolved. Markers are added, removed and looked
 * up in the markers array on the UI thread. Idle camera moves clamp the zoom to saved per-scope
 * limits and ask the subclass to refresh through refreshMapState.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.Controller;
import com.selbero.azimov.LayoutIds;
import com.selbero.azimov.PluralIds;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.agenda.Callbacks;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.map.MapPinDialogs;
import com.selbero.azimov.map.PinMapFragment;
import com.selbero.azimov.model.UserPreferences;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.services.AppExecutors;

import app.config.InfoConfig;
import app.config.SettingsKt;

import map.region.MapRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public abstract class VenueMapFragment extends NavigationFragment implements
        GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnInfoWindowClickListener,
        PinMapFragment.Callback {
    /**
     * Null until getMapAsync delivers the map through setMap.
     */
    protected GoogleMap map;
    /**
     * Markers on the map, keyed by venue serial; its keys are also checked to find stale pins.
     */
    private final LongSparseArray<Marker> markers = new LongSparseArray<>();
    /**
     * Venue id whose info window should open after the next marker sync; -1 means none.
     */
    private long pendingMarkerId = -1;
    /**
     * Whole zoom level of the last refresh. -1 means none yet, so with the bounding box off the
     * first idle camera refreshes.
     */
    private int lastZoom = -1;

    private void onVenueIconLoaded(LatLng pos, String title, long modelId, Bitmap icon) {
        // A failed image load (null bitmap) adds no marker for that venue.
        if (icon != null) {
            addMarkerFor(pos, title, modelId, icon);
        }
    }

    private void onVenueIdsLoaded(List<Long> ids) {
        loadVenueMarkers(ids);
    }

    private void setMap(GoogleMap map) {
        this.map = map;
        if (map != null) {
            setupMap();
        }
    }

    private void collectVenueIds(Cursor cursor) {
        List<Long> ids = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                // Rows past the limit are skipped rather than ending the loop. For example, with a
                // limit of 50 and 80 rows, only rows 0 to 49 give ids.
                if (cursor.getPosition() >= SettingsKt.getMapMaxPins()) {
                    continue;
                }

                // Column 0 is read as the venue id.
                ids.add(cursor.getLong(0));
            }

            // Rewinds the cursor so it can be walked again from the start.
            cursor.moveToPosition(-1);
        } catch (Exception error) {
            // A failure while reading drops the whole batch, and no markers change.
            return;
        }

        // If getActivity() returns null here, the ids are discarded and no markers change.
        if (getActivity() != null) {
            UiUtils.runOnUiThread(() -> {
                onVenueIdsLoaded(ids);
            });
        }
    }

    private void syncVenueMarkers(List<Long> venueIds) {
        // Runs on the disk executor; null ids and venues without a serial are skipped.
        for (Long id : venueIds) {
            if (id == null) {
                continue;
            }

            Venue venue = new Venue(id);
            if (!venue.hasSerial()) {
                continue;
            }

            addVenueMarker(venue);
        }

        // Stale ids are gathered first and removed afterwards, so the markers array is not changed
        // while it is being walked. A marker is stale when its key is not in venueIds.
        UiUtils.runOnUiThread(() -> {
            ArrayList<Long> staleMarkers = new ArrayList<>();
            for (int i = 0; i < markers.size(); i++) {
                final long markerId = markers.keyAt(i);
                if (!venueIds.contains(markerId)) {
                    staleMarkers.add(markerId);
                }
            }

            for (Long staleMarkerId : staleMarkers) {
                removeMarkerById(staleMarkerId);
            }

            selectPendingMarker();
        });
    }

    private void addMarkerToMap(long id, MarkerOptions options) {
        addMarkerIfAbsent(id, options);
    }

    private void removeMarker(Marker marker, long id) {
        marker.remove();
        markers.remove(id);
    }

    /**
     * For id 42 this gives "VENUE-42- ", which splits on "-" into "VENUE", "42" and " ".
     */
    private String markerTag(long id) {
        return VenueMarkerTag.MarkerType.VENUE.name() + "-" + id + "- ";
    }

    private void createMarker(LatLng pos, String title, long id, Bitmap icon) {
        MarkerOptions options = new MarkerOptions();
        options.position(pos);
        options.title(title);
        // The snippet carries the tag that parseMarkerTag later splits.
        options.snippet(markerTag(id));
        if (icon != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(icon));
        } else {
            options.icon(BitmapDescriptorFactory.defaultMarker());
        }

        // Map markers and the markers array are touched only on the UI thread.
        UiUtils.runOnUiThread(() -> {
            addMarkerToMap(id, options);
        });
    }

    /**
     * The lookup happens on the UI thread, where markers are written.
     */
    private void removeMarkerById(long id) {
        UiUtils.runOnUiThread(() -> {
            Marker marker = markers.get(id);
            if (marker != null) {
                removeMarker(marker, id);
            }
        });
    }

    private void addMarkerFor(LatLng pos, String title, long id, Bitmap icon) {
        // With the bounding box off, an existing marker for this id is removed first so its title
        // and icon are replaced. With it on, the existing marker is kept, because
        // addMarkerIfAbsent ignores a known id.
        if (!SettingsKt.isMapBoundingBoxEnabled()) {
            removeMarkerById(id);
        }

        createMarker(pos, title, id, icon);
    }

    protected void configureMap() {
        View mapView = getView();
        ViewGroup parent = null;
        if (mapView instanceof ViewGroup) {
            parent = (ViewGroup) mapView;
            // Asks the parent to treat the map view's area as a transparent region.
            parent.requestTransparentRegion(mapView);
        }

        int mapType;
        mapType = SettingsKt.isSatelliteMapView() ? GoogleMap.MAP_TYPE_SATELLITE :
                GoogleMap.MAP_TYPE_NORMAL;
        map.setMapType(mapType);
        map.setOnCameraIdleListener(this);
        map.setOnMarkerDragListener(this);

        // The info-window adapter reads tags through this fragment's parseMarkerTag, so an
        // override changes both the window content and the click handling.
        map.setInfoWindowAdapter(new VenueInfoWindowAdapter(requireContext(), parent, this::parseMarkerTag));
        map.setOnInfoWindowClickListener(this);
    }

    private void ensureMapFragment() {
        // Nothing to do once a map exists or when the activity is not alive.
        if (map != null || !UiUtils.isActivityAlive(getActivity())) {
            return;
        }

        // A PinMapFragment already in the container is kept rather than duplicated.
        if (!(getChildFragmentManager().findFragmentById(ViewIds.mapContainer) instanceof PinMapFragment)) {
            PinMapFragment pinMapFragment = new PinMapFragment();
            pinMapFragment.setCallback(this);

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(ViewIds.mapContainer, pinMapFragment);
            fragmentTransaction.commit();
        }
    }

    private void selectPendingMarker() {
        // The pending id is cleared whether or not its marker exists, so each request opens at
        // most one info window.
        if (pendingMarkerId == -1) {
            return;
        }

        Marker marker = markers.get(pendingMarkerId);
        if (marker != null) {
            UiUtils.runOnUiThread(marker::showInfoWindow);
        }

        pendingMarkerId = -1;
    }

    /**
     * Duplicate ids keep the first marker; map must already be set.
     */
    private void addMarkerIfAbsent(long id, MarkerOptions options) {
        Marker marker = markers.get(id);
        if (marker == null) {
            marker = map.addMarker(options);
            markers.put(id, marker);
        }
    }

    protected void addVenueMarker(Venue v) {
        Activity act = getActivity();
        if (act == null || act.isFinishing()) {
            return;
        }

        // Venues with no position or an empty name get no pin.
        final LatLng pos = v.getLatLng();
        final String title = v.name();
        if (pos == null || TextUtils.isEmpty(title)) {
            return;
        }

        final long modelId = v.getSerial();
        String pinPictureUrl = v.getPinPictureUrl();
        if (TextUtils.isEmpty(pinPictureUrl)) {
            // A venue without its own pin image falls back to its category's pin image.
            pinPictureUrl = new VenueCategory(v.getVenueCategoryRef()).getPinPictureUrl();
        }

        // A valid URL loads asynchronously and adds the marker in the callback. Otherwise the
        // bundled default pin is decoded at once, and nothing is added if there is no context.
        if (UiUtils.isValidUrl(pinPictureUrl)) {
            String finalPinPictureUrl = pinPictureUrl;
            ImageUtil.loadMapPinBitmap(finalPinPictureUrl, icon -> {
                onVenueIconLoaded(pos, title, modelId, icon);
            });
        } else {
            Context context = getContext();
            if (context != null) {
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), ResourceIds.defaultPin);
                addMarkerFor(pos, title, modelId, icon);
            }
        }
    }

    protected double defaultLatitude() {
        // Centre used when no position is saved for this scope.
        return InfoConfig.getGpsLat();
    }

    protected double defaultLongitude() {
        return InfoConfig.getGpsLong();
    }

    @Override
    public void onCameraIdle() {
        // Registered in configureMap, so it fires only after map is set.
        onCameraChanged(map.getCameraPosition());
    }

    /**
     * Returns null unless the tag splits into three parts; the last part keeps any '-' and may be
     * empty, e.g. a user pin "USER_PIN-42-" with no image id.
     */
    protected VenueMarkerTag parseMarkerTag(Marker marker) {
        String tag = marker.getSnippet();
        String[] parts = tag.split("-", 3);
        return parts.length == 3 ? new VenueMarkerTag(parts[0], parts[1], parts[2]) : null;
    }

    protected void initMapFragment() {
        ensureMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the mapContainer view that ensureMapFragment fills.
        return inflater.inflate(LayoutIds.layoutVenueMap, container, false);
    }

    @Override
    public void onDestroyView() {
        if (map != null) {
            map.clear();
        }
        // Clearing the array together with the map keeps keys and pins in step. Resetting lastZoom
        // makes the next idle camera refresh again.
        markers.clear();
        lastZoom = -1;

        super.onDestroyView();
    }

    /**
     * Zoom limits are stored per prefScopeId() and default to the map's own limits. With min 10
     * and max 16: zoom 8 recentres on the saved point (or the configured GPS default) at 10. Zoom
     * 18 keeps the target at 16. The max clamp applies only when min <= max. Nothing else happens
     * while isVisible() is false or getView() is null. With the bounding box off, a refresh happens only when
     * the whole zoom level changes: 14.2 to 14.8 does nothing, 14.8 to 15.1 refreshes.
     */
    protected void onCameraChanged(CameraPosition position) {
        float zoom = position.zoom;
        float minZoom = UserPreferences.getDefault().getFloat(
                "PREF_SAVED_ZOOM_MIN" + prefScopeId(), map.getMinZoomLevel()
        );
        float maxZoom = UserPreferences.getDefault().getFloat(
                "PREF_SAVED_ZOOM_MAX" + prefScopeId(), map.getMaxZoomLevel()
        );

        if (zoom < minZoom) {
            double lat = UserPreferences.getDefault().getDouble("PREF_SAVED_LAT" + prefScopeId(), defaultLatitude());
            double lon = UserPreferences.getDefault().getDouble("PREF_SAVED_LON" + prefScopeId(), defaultLongitude());

            // The animation ends in another onCameraIdle, which then sees a zoom within the
            // limits.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), minZoom));
        } else if (zoom > maxZoom && minZoom <= maxZoom) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(position.target, maxZoom));
        } else if (!isVisible() || getView() == null) {
        } else if (SettingsKt.isMapBoundingBoxEnabled()) {
            refreshMapState();
        } else if (lastZoom != (int) zoom) {
            lastZoom = (int) zoom;
            refreshMapState();
        }
    }

    public void setupMap() {
        configureMap();
    }

    protected void onCursorLoaded(Cursor cursor) {
        // A null cursor is ignored; reading happens off the UI thread.
        if (cursor == null) {
            return;
        }

        AppExecutors.getDisk().execute(() -> {
            collectVenueIds(cursor);
        });
    }

    protected void loadVenueMarkers(List<Long> venueIds) {
        // A null list is ignored; marker building runs on the disk executor.
        if (venueIds == null) {
            return;
        }

        AppExecutors.getDisk().execute(() -> {
            syncVenueMarkers(venueIds);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initMapFragment();
    }

    protected void setPendingMarkerIdOf(long id) {
        // Takes effect at the end of the next syncVenueMarkers pass.
        pendingMarkerId = id;
    }

    @Override
    public void onReady() {
        Fragment fragment = getChildFragmentManager().findFragmentById(ViewIds.mapContainer);
        if (fragment instanceof PinMapFragment) {
            ((PinMapFragment) fragment).getMapAsync(this::setMap);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        VenueMarkerTag tag = parseMarkerTag(marker);
        if (tag == null) {
            return;
        }

        // A venue tag loads that venue asynchronously and a user-pin tag opens the share dialog. A
        // tag with an unknown type prefix does neither.
        if (tag.type == VenueMarkerTag.MarkerType.VENUE) {
            new Venue(tag.id).loadAsync();
        } else if (tag.type == VenueMarkerTag.MarkerType.USER_PIN) {
            MapPinDialogs.showShareDialog(requireActivity(), marker, tag.id, map);
        }
    }

    //Other unused callbacks
    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    /**
     * Suffix for the saved zoom and position preference keys; for example, scope 7 reads
     * "PREF_SAVED_ZOOM_MIN7".
     */
    protected abstract long prefScopeId();

    /**
     * Called from onCameraChanged when the visible map needs new data.
     */
    protected abstract void refreshMapState();

    protected abstract void applyMapOptions(MapRegion NMRegion);

    protected float defaultZoom() {
        return 15;
    }

    /**
     * Parsed form of a marker snippet: type, numeric id and the remaining text.
     */
    public static class VenueMarkerTag {
        public enum MarkerType {
            VENUE,
            USER_PIN
        }

        MarkerType type;
        long id;
        String extra;

        VenueMarkerTag(String markerType, String newId) {
            // An unknown prefix leaves type null.
            if (markerType.equals(MarkerType.VENUE.name())) {
                type = MarkerType.VENUE;
            } else if (markerType.equals(MarkerType.USER_PIN.name())) {
                type = MarkerType.USER_PIN;
            }

            int parsedId = 0;
            try {
                // Parsed as an int, so "42" gives 42, while non-numeric text or a value beyond the
                // int range gives 0.
                parsedId = Integer.parseInt(newId);
            } catch (NumberFormatException ex) {
                // an unparsable id leaves 0
            }

            this.id = parsedId;
        }

        VenueMarkerTag(String markerType, String newId, String extra) {
            this(markerType, newId);
            this.extra = extra;
        }
    }

    /**
     * One inflated view is reused for every marker, and each call to getActivity() rebinds it.
     */
    private static class VenueInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * True until the first image loaded through this adapter finishes.
         */
        private boolean firstRender = true;
        private final Context appContext;
        private final View infoView;
        private final Function<Marker, VenueMarkerTag> markerTagMapper;

        VenueInfoWindowAdapter(
                Context context,
                ViewGroup parent,
                Function<Marker, VenueMarkerTag> markerTagMapper) {
            // Keeps only the application context, used for resources and placeholders.
            this.appContext = context.getApplicationContext();
            this.infoView = LayoutInflater.from(context).inflate(LayoutIds.layoutInfoWindow, parent, false);
            this.markerTagMapper = markerTagMapper;
        }

        private void onImageLoaded(Marker marker, Boolean loaded) {
            if (firstRender) {
                firstRender = false;
                // An info window is drawn once as a static image, so it is reopened after the
                // first image load to show the picture. Later loads do not reopen it.
                marker.showInfoWindow();
            }
        }

        private void bindInfoWindow(Marker marker, View view) {
            final ImageView imageView = (ImageView) view.findViewById(ViewIds.infoImage);
            final TextView titleView = (TextView) view.findViewById(ViewIds.infoTitle);
            final TextView subtitleView = (TextView) view.findViewById(ViewIds.infoSubtitle);

            // If the snippet does not parse, the view is returned with whatever it last held.
            VenueMarkerTag tagObject = markerTagMapper.apply(marker);
            if (tagObject == null) {
                return;
            }

            if (tagObject.type == VenueMarkerTag.MarkerType.VENUE) {
                Venue venue = new Venue(tagObject.id);
                // The image URL comes from the venue's second description field.
                String imageURL = venue.getDescription2();
                if (!TextUtils.isEmpty(imageURL)) {
                    final Callbacks cache = Callbacks.getInstance();
                    final boolean cached = cache.isCached(imageURL);
                    // An uncached image gets a placeholder and a callback that redraws the window;
                    // a cached one loads without a callback.
                    if (!cached) {
                        ImageUtil.ImageLoader loader = ImageUtil.ImageLoader.createFromString(imageView, imageURL);
                        loader.setPlaceholder(ViewUtil.createPlaceholder(appContext, ViewUtil.PlaceholderType.VENUE));
                        loader.setLoadCallback((auxLoaded) -> {
                            onImageLoaded(marker, auxLoaded);
                        });
                        loader.load();
                    } else {
                        ImageUtil.ImageLoader.createFromString(imageView, imageURL).load();
                    }
                } else {
                    imageView.setImageDrawable(ViewUtil.createPlaceholder(appContext, ViewUtil.PlaceholderType.VENUE));
                }

                titleView.setText(marker.getTitle());

                // A positive event count fills the subtitle with a plural string; for example, 3
                // gives the quantity form for 3. Otherwise the venue subtitle is shown, or the
                // line is hidden when that is empty.
                int eventCount = venue.countEvents(true);
                if (eventCount > 0) {
                    String countForEventCount = appContext.getResources().getQuantityString(
                            PluralIds.pluralEventCount,
                            eventCount,
                            eventCount
                    );

                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(countForEventCount);
                } else {
                    String subtitle = venue.getSubtitle();
                    if (!TextUtils.isEmpty(subtitle)) {
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setText(subtitle);
                    } else {
                        subtitleView.setVisibility(View.GONE);
                    }
                }
            } else if (tagObject.type == VenueMarkerTag.MarkerType.USER_PIN) {
                // User pins show a fixed icon, the marker title and no subtitle.
                imageView.setImageDrawable(ContextCompat.getDrawable(Controller.getContext(), ResourceIds.userPin));
                titleView.setText(marker.getTitle());
                subtitleView.setVisibility(View.GONE);
            }
        }

        @Override
        public View getInfoContents(Marker marker) {
            bindInfoWindow(marker, infoView);
            return infoView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame and makes the map call
            // getInfoContents.
            return null;
        }
    }
}
