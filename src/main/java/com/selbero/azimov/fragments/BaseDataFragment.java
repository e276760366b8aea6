package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.ListFragment;

import androidx.loader.app.LoaderManager;

import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.contracts.ScreenHost;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.settings.AppSettings;

public abstract class BaseDataFragment
  extends ListFragment
  implements LoaderManager.LoaderCallbacks<Cursor>, ScreenHost
{

  /**
   * Things to do when view is ready.
   */
  protected void onViewReady()
  {
  }

  /**
   * Setup the content this fragment should setup.
   */
  protected abstract void setupContent();


  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    // The order matters: the list view is styled first, then saved state is restored, so
    // setupContent in a subclass sees the restored state.
    setupListView();
    // saved state, if available
    restoreState(savedInstanceState);
    // setup content
    setupContent();
  }


  @Override
  public void onDestroyView()
  {
    setListAdapter(null);
    super.onDestroyView();
  }


  @Override
  public void onPause()
  {

    super.onPause();
    // Registration and unregistration use the same flag. An override of isAnalyticsEnabled must
    // return the same value in onResume and onPause to keep them balanced.
    if (isAnalyticsEnabled())
    {
      MainThreadBus.unregister(this);
    }
  }


  @Override
  public void onResume()
  {

    super.onResume();
    if (isAnalyticsEnabled())
    {
      MainThreadBus.register(this);
    }
  }


  /**
   * Whether this fragment subscribes to the event bus while resumed.
   */
  protected boolean isAnalyticsEnabled()
  {
    // The default is off, so subclasses must opt in to receive events.
    return false;
  }


  @Override
  public NavigationRequest getPresenter()
  {
    return getNavigationItem();
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    // fire notification once inflated view is ready
    onViewReady();
  }


  @Override
  public CharSequence getTitle()
  {
    NavigationRequest navigationItem = getNavigationItem();
    return navigationItem == null ? "" : navigationItem.getDisplayTitle();
  }


  /**
   * Get the item representing the presentation of this fragment on UI.
   */
  public NavigationRequest getNavigationItem()
  {
    Uri spec = null;
    Bundle args = getArguments();
    // Returns null when there are no arguments or no "navigation" Uri. A new NavigationRequest is
    // built on every call.
    if (args != null && (spec = (Uri) args
      .getParcelable("navigation")) != null)
    {
      return new NavigationRequest(spec);
    }
    // fallback mode
    return null;
  }


  public void restoreState(Bundle savedState)
  {

  }


  /**
   * Setup the list view.
   */
  protected void setupListView()
  {
    ViewUtil.styleListView(getActivity(), getListView(), true);
  }


  /**
   * @return the application context of the host activity if available,
   * otherwise the global application context
   */
  @Override
  public androidx.fragment.app.FragmentActivity getHostActivity()
  {
    return getActivity();
  }

  @Override
  public Context getAppContext()
  {
    // Falls back to the global application when getActivity() is null.
    if (getActivity() != null)
    {
      return getActivity().getApplicationContext();
    }

    return Controller.getAppInstance().getApplicationContext();
  }


  @Override
  public AppSettings getCallback()
  {
    return AppSettings.INDEPENDENT;
  }


  @Override
  public void setCallback(AppSettings callback)
  {

  }


  @Override
  public boolean isChecked()
  {
    return false;
  }
}
