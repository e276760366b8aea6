/*
 * A base map screen for one venue. Once the activity exists, it reads the venue id from the
 * navigation arguments, asks the subclass for a MapController, and then configures the map. Every
 * map change goes through getMapAsync, so it is applied when the GoogleMap is ready rather than at
 * call time. The navigation request is parsed from the "navigation" argument on first use and
 * cached, and the title, presenter and venue id all come from it. centerOnVenue and getVenueLatLng
 * read mapController, so they need onActivityCreated to have run first.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.contracts.MapController;
import com.selbero.azimov.contracts.ScreenHost;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.permission.PermissionManager;
import com.selbero.azimov.settings.AppSettings;

public abstract class BasicMapFragment
  extends SupportMapFragment
  implements ScreenHost {

  protected MapController mapController;
  protected Venue venue;
  private NavigationRequest navigationArgs;
  private boolean zoomControlsEnabled = true;
  private boolean myLocationButtonEnabled = true;

  private PermissionManager locationPermission =
    new PermissionManager(Manifest.permission.ACCESS_FINE_LOCATION);

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Load the venue
    loadVenueFromArgs();
    // The controller must exist before setupMap runs and before centerOnVenue, which reads its
    // position and zoom.
    mapController = createMapController();
    setupMap();

  }

  @Override
  public NavigationRequest getPresenter() {
    return getNavigationArgs();
  }

  @SuppressLint("MissingPermission")
  private void setupMap() {
    // Do location
    applyZoomControlsToMap();
    applyLocationButtonToMap();
    // The my-location layer is switched on only when fine location is already granted; this class
    // never requests the permission itself.
    if (locationPermission.hasPermissions()) {
      getMapAsync(googleMap -> googleMap.setMyLocationEnabled(true));
    }

  }

  protected abstract MapController createMapController();

  private void loadVenueFromArgs() {

    try {
      // The item id is parsed as a number: "12" gives venue 12, while "0" and negative ids leave
      // venue null, and a non-numeric id is caught below and also leaves it null.
      long venueId = Long.valueOf(getNavigationArgs().getItemId());
      if (venueId > 0) {
        venue = new Venue(venueId);
      }
    } catch (NumberFormatException nfe) {
      LogUtil.logVerbose("BasicMapFragment", "getVenueFromArgs");
    }

  }

  public void centerOnVenue() {

    getMapAsync(googleMap -> moveToVenue(googleMap));

  }

  private void moveToVenue(GoogleMap googleMap) {
    LatLng venueLatLng = getVenueLatLng();
    // A null position from the controller leaves the camera where it is.
    if (venueLatLng != null) {
      googleMap.moveCamera(
        CameraUpdateFactory.newLatLngZoom(
          venueLatLng,
          mapController.getZoom()));
    }
  }

  @Override
  public CharSequence getTitle() {
    return getNavigationArgs().getTitle();
  }

  @Override
  public androidx.fragment.app.FragmentActivity getHostActivity() {
    return getActivity();
  }

  @Override
  public boolean isChecked() {
    return false;
  }

  @Override
  public void setCallback(AppSettings callback) {
    // no-op
  }

  @Override
  public Context getAppContext() {
    return null;
  }

  /**
   * Subclasses may override this to give centerOnVenue a different target than the controller's
   * position.
   */
  protected LatLng getVenueLatLng() {
    return mapController.getPosition();
  }

  private void applyZoomControls(GoogleMap map) {
    map.getUiSettings().setZoomControlsEnabled(zoomControlsEnabled);
  }

  private void applyLocationButton(GoogleMap map) {
    map.getUiSettings().setMyLocationButtonEnabled(myLocationButtonEnabled);
  }

  private void applyZoomControlsToMap() {

    getMapAsync(googleMap -> applyZoomControls(googleMap));

  }

  private void applyLocationButtonToMap() {

    getMapAsync(googleMap -> applyLocationButton(googleMap));

  }

  protected NavigationRequest getNavigationArgs() {
    // Parsed only once. If the arguments or the "navigation" Uri are missing, it stays null and
    // parsing is tried again on the next call.
    if (navigationArgs == null) {
      Bundle args = getArguments();
      if (args != null) {
        Uri navData = args.getParcelable("navigation");
        if (navData != null) {
          navigationArgs = new NavigationRequest(navData);
        }
      }
    }
    return navigationArgs;
  }

  @Nullable
  @Override
  public AppSettings getCallback() {
    return AppSettings.SLAVE;
  }
}
