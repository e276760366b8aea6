package com.pritelor.player.service

/** Told of the playback service's player state (ExoPlayer states: 2 preparing, 3 buffering, 4 ready) and errors. */
interface PlaybackListener {
    fun onPlaybackStateChanged(playbackState: Int, playWhenReady: Boolean)
    fun onPlaybackError(error: Exception)
}
