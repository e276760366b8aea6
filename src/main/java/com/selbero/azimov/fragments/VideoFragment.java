/*
 * Plays one video in a VideoView with a MediaController and shows a progress view until the player
 * is prepared. onViewCreated resolves the source: a raw resource named by the presenter, or else
 * the presenter's video path. setupVideo then wires the controller, the listeners and the URI, and
 * onPause and onResume pause and restart playback.
 */
package com.selbero.azimov.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;

public class VideoFragment
  extends BaseFragment
{
  private VideoView videoView;
  private String videoUrl;
  private MediaPlayer.OnCompletionListener completionListener;

  /**
   * Show or hide the progress view.
   */
  private void setProgressVisible(boolean visible)
  {
    View v = getView();
    // When getView() returns null there is nothing to toggle, so the call has no effect.
    if (v != null)
    {
      View progress = v.findViewById(ResourceIds2.videoProgress);
      progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState)
  {
    return inflater.inflate(ResourceIds3.layoutVideo, container, false);
  }


  @Override
  public void onPause()
  {
    super.onPause();
    // videoView is null until onViewCreated has run, hence the checks here and in onResume.
    if (videoView != null)
    {
      videoView.pause();
    }
  }


  @Override
  public void onResume()
  {
    super.onResume();
    if (videoView != null)
    {
      videoView.start();
    }
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    videoView = view.findViewById(ResourceIds2.videoView);

    if (!TextUtils.isEmpty(getPresenter().getResourceName()))
    {
      videoUrl = "android.resource://"
        + Controller.getAppContext().getPackageName()
        + "/raw/"
        + getPresenter().getResourceName();

    }
    else
    {
      // a "video" link (as ActionDispatcher reads it) plays from where it is
      videoUrl = getPresenter().getVideoPath();
    }

    /// now play video
    setupVideo();
  }


  protected void setupVideo()
  {
    // videoUrl must be set before this runs; onViewCreated assigns it just before calling here.
    Uri videoUri = Uri.parse(videoUrl);
    MediaController controller = new MediaController(videoView.getContext());
    controller.setAnchorView(videoView);
    videoView.setMediaController(controller);
    videoView.setVideoURI(videoUri);

    // VideoView prepares asynchronously, so this callback runs after setupVideo has shown the
    // progress view at its end, and then hides it.
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
    {
      @Override
      public void onPrepared(MediaPlayer mp)
      {
        setProgressVisible(false);
      }
    });
    videoView.requestFocus();

    // set up completion listener
    if (getActivity() instanceof MediaPlayer.OnCompletionListener)
    {
      videoView.setOnCompletionListener(
        (MediaPlayer.OnCompletionListener) getActivity());
    }
    else if (completionListener != null)
    {
      videoView.setOnCompletionListener(completionListener);
    }

    setProgressVisible(true);
  }


  protected boolean usesCustomToolbar()
  {
    return false;
  }
}
