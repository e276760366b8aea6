/*
 * Lists items of the types passed in the "type" argument through a VenueCursorAdapter. They are
 * loaded with a typed SQL loader built for the current type, and the list reloads whenever a
 * ModelGroup bus event arrives.
 */
package com.selbero.azimov.fragments;

import com.selbero.azimov.adapter.VenueCursorAdapter;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.events.ModelGroup;
import com.selbero.azimov.model.userdata.TypeLoaders;

import com.squareup.otto.Subscribe;

public class TypedListFragment
  extends BaseConnectionFragment
{

  @Override
  protected SqlCursorLoader createDataSource()
  {
    // The arguments must hold a "type" string array; if no arguments are set, this call throws.
    String[] types = getArguments().getStringArray("type");
    String currentType = TypeLoaders.getCurrentType();
    return TypeLoaders.buildTypedLoader(getActivity(), currentType, types);
  }


  @Override
  public void setupContent()
  {
    super.setupContent();


    cursorAdapter = new VenueCursorAdapter(this);
    AdapterRegistry.register(cursorAdapter);
    adapter.addAdapter(cursorAdapter);

    // set the UI
    setContentShown(false);

    // trigger loading
    startLoader();
  }


  @Subscribe
  public void onStatusChange(ModelGroup bundle)
  {
    // whenever the status changes, trigger list refresh
    reloadData();
  }


  @Override
  public CharSequence getTitle()
  {
    return "";
  }

}
