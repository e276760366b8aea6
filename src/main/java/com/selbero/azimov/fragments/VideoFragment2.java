package com.selbero.azimov.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.model.ThemeUtils;

public class VideoFragment2 extends ContentFragment {

    private VideoView videoView;
    private String videoExtension = ".mp4";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds3.videoFragmentLayout, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = view.findViewById(ResourceIds2.videoView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String videoUrl = content.getUrl();
        Uri video;

        // A URL or path ending in the extension, in any case, is played directly. Anything else,
        // including a bare file name, is treated as the name of a bundled raw resource.
        if (videoUrl.toLowerCase().endsWith(videoExtension) && videoUrl.contains("/")) {
            video = Uri.parse(videoUrl);
        } else {
            // Look up the bundled raw resource by its file name
            videoUrl = ThemeUtils.getFileName(videoUrl)
                    .replaceFirst("(?i)" + videoExtension, "");

            String pkg = getActivity().getPackageName();
            // getIdentifier returns 0 when no raw resource has that name.
            int id = getResources().getIdentifier(videoUrl, "raw", pkg);
            video = Uri.parse("android.resource://" + pkg + "/" + id);

        }

        // The android video view
        videoView.setVideoURI(video);

        // Open new details when done playing
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback finishes, openCurrentItem() is called.
                openCurrentItem();
            }
        });
        videoView.start();
    }
}
