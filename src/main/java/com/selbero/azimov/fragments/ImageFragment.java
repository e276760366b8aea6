/*
 * Displays one image named by the presenter's resource name and shows a placeholder until loading
 * ends. The views are looked up in onViewCreated, which runs before onActivityCreated.
 * onActivityCreated then builds the loader against the image view and starts it.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.contracts.BooleanCallback;

public class ImageFragment
  extends BaseFragment
{


  private ImageView imageView;
  private View placeholderView;


  @Override
  public void onActivityCreated(Bundle instance)
  {
    super.onActivityCreated(instance);

    String target = getPresenter().getResourceName();
    ImageUtil.ImageLoader loader  = ImageUtil.ImageLoader.createFromString(
      imageView, target);


    // once loaded, we hide the progress view
    loader.setResultCallback(new BooleanCallback()
    {
      @Override
      public void onResult(Boolean content)
      {
        // The placeholder is hidden whatever the Boolean result is, so a failed load also removes
        // it.
        placeholderView.setVisibility(View.GONE);
      }
    });

    loader.load();

  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState)
  {
    return inflater.inflate(ResourceIds3.layoutImage, container, false);
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    // Both fields must be set here, because onActivityCreated uses them afterwards.
    imageView = view.findViewById(ResourceIds2.imageView);
    placeholderView = view.findViewById(ResourceIds2.imageProgress);

  }

}
