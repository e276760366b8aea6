/*
 * A SurfaceView that plays videoSrc on a loop, scaled to fill the view with cropping, and shows
 * videoPlaceholderBackground until playback is prepared or after an error. Setting videoSrc or an
 * ON_RESUME event registers a SurfaceCallback, which builds the MediaPlayer when the surface is
 * created. ON_PAUSE and surface destruction both release that player through stopVideo.
 */
package com.pritelor.ui

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import java.io.IOException

/**
 * This class creates a view that presents an image while loading a video. The state of the video
 * is linked to the lifecycle, so if the app goes into the background, the video will stop and
 * resume when re-opened.
 */
class CenterCropVideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), LifecycleObserver {

    var videoSrc: Uri? = null
        set(src) {
            // Assigning the same Uri again does nothing, so the callback is not torn down and
            // re-added.
            if (src != field) {
                field = src
                attachSurfaceCallback()
            }
        }

    var videoPlaceholderBackground: Drawable? = null

    private var mediaPlayer: MediaPlayer? = null

    private var surfaceCallback: SurfaceHolder.Callback? = null

    private fun attachSurfaceCallback() {
        holder.setFormat(PixelFormat.TRANSPARENT)
        // Removing the old callback first keeps at most one SurfaceCallback on the holder, so a
        // replaced Uri cannot start a second player.
        surfaceCallback?.let { holder.removeCallback(it) }
        surfaceCallback = null
        val uri = videoSrc
        if (uri != null) {
            val callback = SurfaceCallback(uri, this)
            surfaceCallback = callback
            holder.addCallback(callback)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun startVideo() {
        attachSurfaceCallback()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun stopVideo() {
        // Clearing the field after release makes a second call do nothing. This covers ON_PAUSE
        // followed by surfaceDestroyed.
        val mp = mediaPlayer
        if (mp != null) {
            mp.stop()
            mp.release()
            mediaPlayer = null
        }
    }

    private class SurfaceCallback(private val uri: Uri, private val player: CenterCropVideoPlayer) : SurfaceHolder.Callback {

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            player.stopVideo()
        }

        override fun surfaceCreated(holder: SurfaceHolder) {
            try {
                val mp = MediaPlayer().apply {
                    setDataSource(player.context, uri)

                    // The placeholder is set only after setDataSource succeeds, and it stays until
                    // onPrepared clears it.
                    player.background = player.videoPlaceholderBackground
                    setDisplay(holder)
                    setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)

                    // Returning true marks the error as handled, so MediaPlayer will not treat it
                    // as a completion. The placeholder comes back and the player is freed.
                    setOnErrorListener { mp, _, _ ->
                        player.background = player.videoPlaceholderBackground
                        mp.release()
                        player.mediaPlayer = null
                        true
                    }

                    setOnPreparedListener {
                        player.background = null
                        it.start()
                    }

                    isLooping = true

                    // Preparation runs asynchronously, and playback starts only in the prepared
                    // listener.
                    prepareAsync()
                }

                player.mediaPlayer = mp
            } catch (e: IllegalStateException) {
                // When setup throws, mediaPlayer stays null, so stopVideo has nothing to stop.
                player.mediaPlayer = null
            } catch (e: IOException) {
                player.mediaPlayer = null
            }
        }
    }
}
