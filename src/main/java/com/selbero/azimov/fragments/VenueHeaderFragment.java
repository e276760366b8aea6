package com.selbero.azimov.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.LayoutHelper;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.model.DataBootstrap;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.services.MapTileDownloader;

import app.config.SemanticStrings;
import app.config.SettingsKt;
import map.region.MapRegion;

import com.squareup.otto.Subscribe;

public class VenueHeaderFragment
  extends MapBaseFragment
  implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>
{

  /**
   * The text view to host the title.
   */
  private TextView titleView;

  /**
   * The ID of the loader.
   */
  private static final int MAP_LOADER = 1;

  /**
   * Use to track sync adapter events.
   */
  protected MapTileDownloader.ProgressListener syncListener = new
    MapTileDownloader.ProgressListener()
    {
      // These are high-water marks: only a strictly larger percent updates the text. For example,
      // 40 arriving after 55 is dropped. Both are reset when the queue becomes empty.
      int maxDownloadPercent = 0;
      int maxUnzipPercent = 0;


      private void updateDownloadText(int percent)
      {
        // Produces text like "<region> – <download text> (40%)" for percent 40.
        String tileId = currentRegionKey();
        String text = tileId + " – " + SemanticStrings.mapDownloadText() + " ("
          + percent
          + "%)";
        titleView.setText(text);
      }


      private void updateUnzipText(int percent)
      {
        String tileId = currentRegionKey();
        if (tileId != null)
        {
          String text = tileId + " – " + SemanticStrings.mapInstallText() + " ("
            + percent
            + "%)";
          titleView.setText(text);
        }
      }


      private void updateQueueText(int count, int size)
      {
        // An empty queue (count 0, size 0) resets the title through updateTitleText(null).
        // Otherwise only the region key is shown.
        int total = count + size;
        if (total == 0)
        {
          updateTitleText(null);
        }
        else
        {
          String tileId = currentRegionKey();
          titleView.setText(tileId);
        }
      }


      @Override
      public void onQueueUpdated(final int count,
        final int size)
      {
        if (size == 0)
        {
          maxDownloadPercent = 0;
          maxUnzipPercent = 0;
        }
        // whenever queue changes, enqueue text set into main thread
        // to use proper UI event
        Runnable r = () -> updateQueueText(count, size);
        UiUtils.runOnMainThread(r);
      }


      @Override
      public void onDownloadProgress(String mapId, final int percent)
      {
        // only show download progress for the pending map
        if (pendingMapKey != null && pendingMapKey.equals(mapId)
          && percent > maxDownloadPercent)
        {
          maxDownloadPercent = percent;
          // enqueue into main thread
          UiUtils.runOnMainThread(() ->
            updateDownloadText(percent)
          );
        }
      }


      @Override
      public void onUnzipProgress(String mapId, final int percent)
      {
        // only show unzip progress for the pending map
        if (pendingMapKey != null && pendingMapKey.equals(mapId)
          && percent > maxUnzipPercent)
        {
          maxUnzipPercent = percent;
          // enqueue into main thread
          UiUtils.runOnMainThread(() ->
            updateUnzipText(percent)
          );
        }
      }

    };


  /**
   * Triggered by the button event.
   */
  private void onHeaderClicked(View button)
  {
    showLayerDialog();
  }


  @Override
  protected long prefScopeId()
  {
    return DataBootstrap.getCurrentSerial();
  }


  /**
   * Start the loader.
   */
  private void startLoader()
  {
    // Uses MAP_LOADER. onCreateLoader builds the loader for this id, and onLoadFinished forwards the cursor only for this
    // id.
    androidx.loader.app.LoaderManager.getInstance(this)
      .restartLoader(MAP_LOADER, null,
        this);
  }


  private void restoreTitle(String mapId)
  {
    showMap(mapId, DataBootstrap.getCurrentSerial());
  }


  @Override
  public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args)
  {
    // Any id other than MAP_LOADER gets this empty loader.
    androidx.loader.content.Loader<Cursor> loader = SqlCursorLoader.createEmpty(requireContext());
    if (id == MAP_LOADER)
    {
      // Without a map, the loader is built with zoom 10 and no bounds. Bounds are added only when
      // the bounding-box setting is enabled.
      float zoom = 10.0F;
      LatLngBounds bounds = null;
      if (map != null)
      {
        zoom = map.getCameraPosition().zoom;
        if (SettingsKt.isMapBoundingBoxEnabled())
          bounds = map.getProjection().getVisibleRegion().latLngBounds;
      }
      long serial = DataBootstrap.getCurrentSerial();
      loader = Venue.buildVenueMapLoader(getContext(), null,
        serial, zoom, bounds);
    }

    return loader;
  }


  @Override
  public View onCreateView(
    LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState)
  {
    return super.onCreateView(inflater, container, savedInstanceState);
  }


  @Override
  public void onDestroyView()
  {
    // stop receiving event bus events
    MainThreadBus.unregister(this);

    super.onDestroyView();
  }


  @Override
  public void onPause()
  {

    super.onPause();

    // do not listen for notifications
    MapTileDownloader.getInstance().removeListener(syncListener);
  }


  @Override
  public void setupMap()
  {
    super.setupMap();

    // initialise state
    onRestoreState(null);

    setupBottomBar();

    // draw tiles initially
    refreshMap();
  }


  @Override
  protected void refreshMapState()
  {
    // The current tiles URL is the tileId used for the install check in updateTitleText.
    String mapId = DataBootstrap.getCurrentTilesUrl();
    updateTitleText(mapId);
    restoreTitle(mapId);
    startLoader();
  }


  @Override
  public void onResume()
  {
    super.onResume();

    // listen to sync operations
    MapTileDownloader.getInstance().addListener(syncListener);
  }


  @Override
  protected void applyMapOptions(MapRegion mapRegion)
  {
    // A null title or subtitle counts as empty, and the separator appears only when both are
    // present. "Hall" and "Level 2" give "Hall – Level 2"; "Hall" and null give "Hall".
    String title = mapRegion.getName() != null ? mapRegion.getName() : "";
    String subtitle = mapRegion.getSubtitle() != null ? mapRegion.getSubtitle()
      : "";

    // non-empty
    String text = title + (!title.isEmpty() && !subtitle.isEmpty()
      ? " – " : "") + subtitle;

    if (!TextUtils.isEmpty(text))
    {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(text);
      titleView.setTextColor(ThemeUtils.getThemeColor(
        Controller.getAppContext(), StringIds.colorAccent));

    }
    else
    {
      // hide label when there's nothing to show
      titleView.setVisibility(View.GONE);
    }
  }


  @Override
  public void onViewCreated(
    View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    // nothing to set up without a view
    if (getView() == null)
    {
      return;
    }

    titleView = getView().findViewById(ResourceIds2.mapTitle);

    // setup header
    RelativeLayout headerView = getView().findViewById(ResourceIds2.mapHeader);
    LayoutHelper.setupLayout(headerView);

    // create icon tint
    ThemeUtils.DrawableBuilder dw = ThemeUtils.DrawableBuilder.from(getAppContext());
    dw.setResource(ResourceIds.mapIcon);
    Drawable originalDw = dw.build();

    ThemeUtils.applyBackground(getAppContext(), originalDw, StringIds.colorAccent);

    // set the header icon
    ImageView bgView = getView().findViewById(ResourceIds2.mapHeaderIcon);
    bgView.setImageDrawable(originalDw);

    final TextView button = getView().findViewById(ResourceIds2.mapRegionButton);
    button.setTextColor(ThemeUtils.getThemeColor(getAppContext(),
      StringIds.colorSecondary));

    // use the configured button title, if any
    String title = SemanticStrings.mapRegionSelectButtonTitle();
    if (!TextUtils.isEmpty(title))
    {
      button.setText(title);
    }

    // hide button when there's only one map
    boolean hasMultipleMaps = DataBootstrap.countMapRegions() > 1;
    if (!hasMultipleMaps)
    {
      button.setVisibility(View.GONE);

      if (SettingsKt.isMapSingleRegionTopbarHidden())
      {
        headerView.setVisibility(View.GONE);
      }
    }

    // The listener is attached even when the button is hidden.
    button.setOnClickListener((view2) -> onHeaderClicked(view2));
  }


  @Override
  public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data)
  {
    // Cursors from other loader ids are ignored.
    if (loader.getId() == MAP_LOADER)
    {
      onCursorLoaded(data);
    }
  }


  @Override
  public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader)
  {
    // do nothing
  }


  /**
   * Provide a title based on the state of the given tileId
   *
   * @param tileId the map tiles to check for a running installation
   */
  protected void updateTitleText(String tileId)
  {
    // The shown name comes from currentRegionKey, not tileId. tileId only decides whether the
    // install suffix is added.
    String categoryName = currentRegionKey();
    if (!TextUtils.isEmpty(categoryName))
    {
      // && binds tighter than ||, so a downloaded tile alone is enough to add the install suffix.
      // Copying counts only for packaged tiles.
      if (DataBootstrap.isOverlaysCopying()
        && DataBootstrap.isPackaged(getActivity(), tileId)
        || MapTileDownloader.isDownloaded(tileId))
      {
        // assume installation started
        categoryName = categoryName + " – " + SemanticStrings.mapInstallText() + "...";
      }

      // show title
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(categoryName);
      titleView.setTextColor(ThemeUtils.getThemeColor(
        Controller.getAppContext(), StringIds.colorAccent));

    }
    else
    {
      // hide label when there's nothing to show
      titleView.setVisibility(View.GONE);
    }
  }


  public boolean isTitleVisible()
  {
    return true;
  }


  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);

    // fix bottom bar
    setupBottomBar();

  }


  @Subscribe
  public void onMapRefresh(MapRefreshEvent e)
  {
    // A null venueId, or one that differs from the current tiles URL, is ignored.
    if (e.venueId != null && e.venueId.equals(DataBootstrap.getCurrentTilesUrl()))
    {
      // clear pending map
      pendingMapKey = null;
      refreshMapState();
    }
  }


  @Override
  @Subscribe
  public void onVenueFilterUpdated(PlaceholderFragment e)
  {
    super.onVenueFilterUpdated(e);
  }


  @Override
  public void refreshMap()
  {
    // The bottom bar is rebuilt on every refresh, before the superclass refresh runs.
    setupBottomBar();

    super.refreshMap();
  }


  /**
   * Dedicated broadcast to refresh
   * the map if set.
   */
  public static class MapRefreshEvent
  {
    /**
     * The venue map to restore.
     */
    public String venueId;


    /**
     * venueId is compared against DataBootstrap.getCurrentTilesUrl() in onMapRefresh.
     */
    public MapRefreshEvent(String venueId)
    {
      this.venueId = venueId;
    }
  }
}
