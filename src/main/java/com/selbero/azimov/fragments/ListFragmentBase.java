package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.ViewUtil;

public abstract class ListFragmentBase
  extends NavigationFragment
{

  private View progressView;

  private View listView;


  protected void setListAdapter(ListAdapter adapter)
  {
    getListView().setAdapter(adapter);
  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    // ensure child layouts set up correctly
    if (getListView() != null)
    {
      ViewUtil.styleListView(getActivity(),
        getListView(), true);
    }
  }


  /**
   * Control whether the list is being displayed. While it is hidden
   * the progress view is shown instead.
   *
   * @param shown If true, the list view is shown; if false, the progress
   *              view.
   */
  public void setListShown(boolean shown)
  {
    // If either view is missing, for example before onViewCreated has run, the call does nothing.
    if (progressView == null || listView == null)
    {
      return;
    }
    // The list and the progress view are never visible together, and exactly one of them is shown.
    if (!shown)
    {
      listView.setVisibility(View.GONE);
      progressView.setVisibility(View.VISIBLE);
    }
    else
    {
      progressView.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
    }
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState)
  {
    return inflater.inflate(ResourceIds3.layoutList, container, false);
  }


  @Override
  public void onDestroyView()
  {
    super.onDestroyView();

    if (getListView() != null)
    {
      // The adapter is detached so the list view no longer references it after onDestroyView.
      setListAdapter(null);
    }
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    progressView = view.findViewById(ResourceIds2.listProgress);

    // The layout must use android.R.id.list for the list, because getListView looks it up by the
    // same id.
    listView = view.findViewById(android.R.id.list);
  }


  /**
   * The list is looked up again on every call instead of reusing the cached listView, so getView() must
   * not be null here.
   */
  public ListView getListView()
  {
    return (ListView) getView().findViewById(android.R.id.list);
  }

}
