/*
 * Shows a venue header and a Google map inside a details section for venues, events and event
 * types. createContent chooses between an empty view, a "No map" placeholder and the map. It then
 * starts a VenueMapController, whose callback places markers and moves the camera once the map is
 * ready. For events, a background pass over the event's group checks whether all of them share one
 * venue, and getStatus hides the section when they do not. The host must forward onResume,
 * onPause, onDestroy and onSave so the MapView follows the screen lifecycle.
 */
package com.selbero.azimov.section;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.adapter.MapInfoWindowAdapter;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.DbUtil;
import com.selbero.azimov.agenda.EntityHelper;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.answers.VenueMapController;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.Lifecycle;
import com.selbero.azimov.contracts.MapEventListener;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.services.AppExecutors;
import com.selbero.azimov.types.ContentType;
import com.selbero.azimov.view.FavoriteView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the venue of a {@link DataObject} together with its map.
 */
public class MapCell extends DetailsSection implements Lifecycle {
    /**
     * Derived from the item by EntityHelper.asVenue. getStatus treats a null or serial-less venue
     * as NOT_ATTACHED.
     */
    private Venue venue;
    /**
     * Set by createMapView and null until then, which is why every lifecycle forwarder checks it.
     */
    private MapView mapView;

    @SuppressLint("UseSparseArrays")
    private Map<Long, Marker> markersByVenue = new HashMap<>();

    /**
     * Created in createContent only on the map path; moveCamera and updateCamera rely on it.
     */
    private VenueMapController mapController;

    /**
     * Written on the serial executor by checkSingleVenue and read on the main thread by getStatus,
     * hence volatile. It starts true so the map shows until a second venue is found.
     */
    private volatile boolean allSameVenue = true;
    private MapEventListener mapCallback = new MapEventListener() {
        // Map.put returns the marker previously stored for this serial. That marker is removed, so
        // a moved venue never leaves a stale marker behind.
        private void putMarker(MarkerOptions options, long serial, GoogleMap map) {
            Marker marker = map.addMarker(options);
            Marker existingMarker = markersByVenue.put(serial, marker);
            if (existingMarker != null) {
                existingMarker.remove();
            }
        }

        private void updateMarker(MarkerOptions options, long serial) {
            // The marker is added only once the map is ready; getMapAsync delivers the map on the
            // main thread.
            mapView.getMapAsync(map -> putMarker(options, serial, map));
        }

        @Override
        public void onMarkerMoved(MarkerOptions options, final long serial) {
            // Switches to the main thread before touching the map, since GoogleMap objects must be
            // used there.
            UiUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateMarker(options, serial);
                }
            });
        }

        @Override
        public void onMapReset() {
            updateCamera();
        }
    };

    private TextView placeholderView;

    private JSONObject config;

    public MapCell(Cursor cursor, TabHost tabHost, DataObject dataObject) {
        super(cursor, tabHost, dataObject);

        venue = EntityHelper.asVenue(dataObject);

        // get config values
        final String mapConfig = cursor.getString(4);

        // mapConfig is column 4 of the section cursor. An empty or malformed value leaves config
        // null, and moveCamera then uses the controller's zoom.
        if (!TextUtils.isEmpty(mapConfig)) {
            try {
                config = new JSONObject(mapConfig);
            } catch (JSONException e) {
                // malformed config, defaults are used
            }
        }
    }

    private GoogleMap.OnMapClickListener createMarkerClickListener() {
        // Handles taps on the map surface, not on markers. The tapped position is passed on to
        // openVenueDetail, which ignores it.
        return lng -> openVenueDetail(lng);
    }

    private void initMap() {
        mapView.getMapAsync(map -> configureMap(map));
    }

    private View getPlaceholderView() {
        return placeholderView;
    }

    @SuppressLint("SetTextI18n")
    private void loadVenuesOnMap() {
        // Created on every call, before createContent or createMapView may return it as the
        // fallback view.
        placeholderView = new TextView(getContext());
        placeholderView.setText("No map"); //This is shown for an item that has no map

        if (isType(ContentType.EVENT)) {
            final Event event = (Event) item;
            final FragmentActivity activity = getActivity();
            // The loader is built on the calling thread, but its query runs on the serial
            // executor. With no activity the loader is null, so the check ends at once and
            // allSameVenue stays true.
            final SqlCursorLoader loader = activity == null ? null : event.loadGroupEvents(activity);

            AppExecutors.getSerial().execute(new Runnable() {
                @Override
                public void run() {
                    checkSingleVenue(loader);
                }
            });
        }
    }

    private void setMarkerClickListener(GoogleMap map) {
        map.setOnInfoWindowClickListener(this::onMarkerSelected);
    }

    /**
     * Checks if the event doesn't have al venues the same for all events related
     * to that series.
     */
    private void checkSingleVenue(SqlCursorLoader loader) {
        if (loader == null) {
            return;
        }

        final Cursor cursor = loader.loadInBackground();
        // 0 means no venue has been seen yet, so leading rows with venue serial 0 are skipped. For
        // example, serials 0, 7, 7 keep allSameVenue true, while 7, 9 clear it at the second row
        // and stop the loop.
        long lastVenueId = 0;
        while (cursor != null && cursor.moveToNext() && allSameVenue) {
            final long venueSerial = cursor.getLong(Event.getEventColumns().indexOfName("venue.serial"));
            if (lastVenueId == 0) {
                lastVenueId = venueSerial;
                continue;
            }

            if (lastVenueId != venueSerial) {
                allSameVenue = false;
            }
        }

        // The cursor is closed whether the loop ran to the end or stopped early. The visibility
        // update after it is posted to the main thread because it touches views.
        DbUtil.closeCursor(cursor);

        // show or hide accordingly
        UiUtils.runOnMainThread(this::updateVisibility);
    }

    private void onMapClicked(View view) {
        // Only non-Venue items reach this. An EventType posts a navigation to the venue, while any
        // other item hands the venue to ActionDispatcher.dispatch.
        if (item instanceof EventType) {
            ActionDispatcher.post(new NavigationRequest(venue));
        } else {
            ActionDispatcher.dispatch(venue);
        }
    }

    private void onMarkerSelected(Marker marker) {
        // Reverse lookup by marker, linear in the number of venues; each match posts its own
        // venue dispatch.
        for (Map.Entry<Long, Marker> entry : markersByVenue.entrySet()) {
            if (marker.equals(entry.getValue())) {
                // The map key is the venue serial, so a fresh Venue is built from it. The dispatch
                // is posted so it runs after the info-window click handler returns.
                final Venue v = new Venue(entry.getKey());
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        ActionDispatcher.dispatch(v);
                    }
                });
            }
        }
    }


    private void moveCamera(LatLng lng, GoogleMap map) {
        // Zoom is taken from android_map_zoom_level first, then map_zoom_level, then the
        // controller. When config is present the fallback is truncated to an int: a controller
        // zoom of 15.5 with neither key gives 15, while a null config keeps 15.5.
        float zoomLevel = mapController.getZoom();

        if (config != null) {
            // first check for android_ field
            zoomLevel = config.optInt("android_map_zoom_level", config.optInt("map_zoom_level", (int) zoomLevel));
        }

        // set initial position
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(lng, zoomLevel));

        // start the controller
        mapController.setMapCallback(map);
    }

    private void openVenueDetail(LatLng lng) {
        // Opens the internal map detail for this section's venue, passing its serial as a string.
        final NavigationRequest request = new NavigationRequest("/internal_map_detail");
        request.addSerial(venue.getSerial() + "");
        ActionDispatcher.postAction(request, true);


    }

    private void configureMap(GoogleMap map) {
        final UiSettings settings = map.getUiSettings();
        // The built-in zoom buttons and the map toolbar are turned off, and map taps and info
        // windows are routed to this class.
        settings.setZoomControlsEnabled(false);
        settings.setMapToolbarEnabled(false);

        map.setOnMapClickListener(createMarkerClickListener());
        map.setInfoWindowAdapter(new MapInfoWindowAdapter(mapView));
    }

    private boolean isMapUnavailable() {
        // Only the network is checked here; Play services and device support are checked later, in
        // createMapView.
        return !UiUtils.isNetworkAvailable(getContext());
    }

    public void updateCamera() {
        // Does nothing until the map view exists and the controller knows a position. The camera
        // move itself waits for the map to be ready.
        if (mapView != null) {
            final LatLng lng = mapController.getPosition();

            if (lng != null) {
                mapView.getMapAsync(map -> moveCamera(lng, map));
            }
        }
    }

    @Override
    public void onSave(Bundle savedState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(savedState);
        }
    }

    @Override
    protected View createContent(ViewGroup container) {

        // This must run first: it creates placeholderView, which the next branch and createMapView
        // may return.
        loadVenuesOnMap();

        FragmentActivity a = getActivity();
        if (a == null) {

            return new View(this.context);
        } else if (isMapUnavailable()) { // no network connection

            return getPlaceholderView();
        }

        // create the view
        final View result = createMapView(a, container);

        // map will be created later
        initMap();

        // set ui map cb
        this.mapController = new VenueMapController(venue, mapCallback);
        // The controller is attached only after createMapView, so its marker callback finds
        // mapView set.
        mapController.attach(a);

        final DataObject theItem = this.item; //second check for acceptable object types
        if (!(theItem instanceof Event) && !(theItem instanceof EventType) && !(theItem instanceof Venue)) {
            return result;
        }

        // build description view
        final LinearLayout descriptionLayout = new LinearLayout(getContext());
        descriptionLayout.setOrientation(LinearLayout.VERTICAL);

        ViewUtil.ItemViewBuilder builder = ViewUtil.ItemViewBuilder.create(getContext(), venue.name()); //this line gets the data from the Venue item
        builder.setSubtitle(venue.getSubtitle()); //subtitle for venue data

        final View itemView = builder.build();

        // A Venue item's header gets no click handler; other items open the venue through
        // onMapClicked.
        if (!(this.item instanceof Venue)) {
            itemView.setOnClickListener(this::onMapClicked);
        }

        //Remove parts from a generic ItemView as needed
        final FavoriteView starBtn = (FavoriteView) itemView.findViewById(ResourceIds2.resFavoriteButton); //Removes Favorite Button

        if (starBtn != null) {
            starBtn.setVisibility(View.GONE);
        }

        View iconView = itemView.findViewById(ResourceIds2.icon); //It contains an icon and it removes it
        if (iconView != null) {
            iconView.setVisibility(View.GONE);
        }

        itemView.setPadding(0,
                0,
                0, 0);

        descriptionLayout.addView(itemView);

        // add the map only when the venue has coordinates
        if (venue.getLatLng() != null) {
            descriptionLayout.addView(result);
        }

        return descriptionLayout;
    }

    @Override
    public void onDestroy() {
        // MapView needs each host lifecycle call forwarded, and the null checks cover sections
        // where no map view was built.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    protected View createMapView(final Activity activity, final ViewGroup container) {
        // mapView is assigned before the availability check, so lifecycle forwarding still reaches
        // it when the placeholder is returned.
        final ViewGroup result = (ViewGroup) LayoutInflater.from(activity).inflate(ResourceIds3.layoutMap, container, false);
        // Gets the MapView from the XML layout and creates it
        this.mapView = (MapView) result.findViewById(ResourceIds2.res2Map);

        // check if google play services is available
        final int isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // An unsupported device, or Play services in any state other than SUCCESS, yields the
        // placeholder created earlier by loadVenuesOnMap.
        if (!UiUtils.isDeviceSupported(context) || isAvailable != ConnectionResult.SUCCESS) {
            return placeholderView;
        }

        // for creating a full-screen map
        MapsInitializer.initialize(activity);

        // set the map reference first
        mapView.onCreate(null);

        // onCreate is given no saved state, and the view is resumed at once rather than waiting
        // for the host's next onResume.
        mapView.onResume();

        // set marker handling
        mapView.getMapAsync(map -> setMarkerClickListener(map));

        return result;
    }

    @Override
    public CursorItem.Visibility getStatus() {
        if (venue == null || !venue.hasSerial()) { //Hides map if there is no venue
            return CursorItem.Visibility.NOT_ATTACHED;
        }

        // Example: a Venue item with a serial but no coordinates ends up HIDDEN. An Event whose
        // group shares one venue stays VISIBLE even without coordinates.
        CursorItem.Visibility visibility = CursorItem.Visibility.VISIBLE;

        if (isType(ContentType.EVENT) && !allSameVenue) { //If event is of type EVENT and multiple venues then Visibility hidden (checks first is if it is the type)
            visibility = CursorItem.Visibility.HIDDEN;
        }

        // check if we have coordinates OR a link to element of this type
        if (((item instanceof Event) || (item instanceof EventType)) == false && venue.getLatLng() == null) {
            visibility = CursorItem.Visibility.HIDDEN;
        }

        return visibility;
    }
}
