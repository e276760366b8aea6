/*
 * Lists feedback events for one tab, either pending or completed, chosen from the fragment
 * arguments. setupContent puts an EventAdapter into the shared adapter and hides the content.
 * Loader id 0 is restarted on every resume and on every feedback-change bus event. onCreateLoader
 * maps that id to createLoader, which queries the feedback ids for the tab again and loads those
 * events. A click on a row opens the event whose id is read from the row's tag.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.StringIds2;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userdata.DataExtensions;

import app.component.shortcut.ProductManager;
import app.config.SemanticStrings;
import app.config.SettingsKt;

import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * A generic module used to implement feedback tabbed interfaces.
 */
public class FeedbackListFragment
  extends BaseCursorFragment
{

  /**
   * The type of tab to show.
   */
  private FeedbackTabs.TabType tabType;


  protected View.OnClickListener itemClickListener = (view) ->
  {
    long eventId = EventAdapter.getIdFromTag(view);
    // Only positive ids open an event, so an id of 0 or below makes the click do nothing.
    if (eventId > 0)
    {
      new Event(eventId).openEvent();
    }
  };


  @Override
  public String getEmptySubtitle()
  {
    if (getTabType() == FeedbackTabs.TabType.COMPLETED)
    {
      // show complete message
      return getString(StringIds2.emptyFeedbackCompletedSubtitle);
    }
    else
    {
      return getString(StringIds2.emptyFeedbackPendingSubtitle);
    }
  }


  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args)
  {
    // if this is the main loader, then using that one
    if (id == 0)
    {
      // Any other loader id yields null, so only id 0, the one restartLoader uses, ever gets a
      // loader.
      return createLoader();
    }

    return null;
  }


  protected EventAdapter createListAdapter()
  {
    return ProductManager.getInstance().createCursorAdapter(getActivity(),
      null,
      itemClickListener);
  }


  protected Loader<Cursor> createLoader()
  {
    // The ids are read again each time a loader is created: a COMPLETED tab passes true, and any
    // other tab passes false.
    List<Long> ids = DataExtensions.queryFeedbackIds(getTabType() == FeedbackTabs.TabType.COMPLETED);
    return Event.loadEventsBySerials(getAppContext(), ids);
  }


  protected FeedbackTabs.TabType getTabType()
  {
    // The tab type is resolved once and cached, so later changes to the arguments are not seen. If
    // the arguments or the key are missing, it falls back to PENDING.
    if (tabType == null)
    {
      if (getArguments() != null
        && getArguments().containsKey("FeedbackViewPager_Fragment.KEY_TAB_TYPE"))
      {
        tabType = (FeedbackTabs.TabType)
          getArguments().getSerializable("FeedbackViewPager_Fragment.KEY_TAB_TYPE");
      }
      else
      {
        tabType = FeedbackTabs.TabType.PENDING;
      }
    }
    return tabType;
  }


  protected void restartLoader()
  {
    // Restarting drops the previous load and calls onCreateLoader with id 0 again, with this
    // fragment as the callbacks.
    LoaderManager.getInstance(this).restartLoader(0,
        null, this);
  }


  @Override
  public void onResume()
  {
    super.onResume();

    // The loader is requested again on every onResume call, in addition to each feedback-change event.
    restartLoader();
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

  }


  @Override
  public CharSequence getTitle()
  {
    return SemanticStrings.titleListFeedback();
  }


  @Override
  protected void setupContent()
  {
    super.setupContent();

    cursorAdapter = createListAdapter();
    ((EventAdapter) cursorAdapter).setShowFavorite(SettingsKt.isPendingFeedbackFavoriteIconShown());

    AdapterRegistry.register(cursorAdapter);
    adapter.addAdapter(cursorAdapter);
    ((EventAdapter) cursorAdapter).setShowTimeHeaders(true);

    setContentShown(false);

  }


  @Subscribe
  public void onRequiredFeedbackChanged(DataExtensions.RefreshListener list)
  {
    // restart when data changes
    restartLoader();
  }


  @Override
  public String getEmptyTitle()
  {
    // No empty-state title or icon is supplied, only the subtitle from getEmptySubtitle.
    return null;
  }


  @Override
  public Drawable getEmptyIcon()
  {
    return null;
  }

}
