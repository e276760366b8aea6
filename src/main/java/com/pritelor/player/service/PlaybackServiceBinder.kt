/*
 * Gives bound clients read and control access to the service's current player, falling back to
 * fixed values while there is none.
 */
package com.pritelor.player.service

import android.os.Binder

/** What a bound client (ServiceMediaController) reads and controls of the playback service's player. */
class PlaybackServiceBinder(private val service: PlaybackService) : Binder() {
    fun setPlaybackListener(listener: PlaybackListener?) {
        service.playbackListener = listener
    }

    fun getBufferPercentage(): Int = service.player?.bufferedPercentage ?: 0
    fun getCurrentPosition(): Long = service.player?.currentPosition ?: 0
    fun getDuration(): Long = service.player?.duration ?: -1
    fun getPlayWhenReady(): Boolean = service.player?.playWhenReady ?: false
    /**
     * With no player the state is 1, so isPrepared stays false until a player reports state 4.
     */
    fun getState(): Int = service.player?.state ?: 1
    fun isPrepared(): Boolean = getState() == 4
    fun seekTo(positionMs: Long) { service.player?.seekTo(positionMs) }
    fun setPlayWhenReady(play: Boolean) { service.player?.playWhenReady = play }
    /**
     * Flips the current play-when-ready flag; does nothing without a player.
     */
    fun togglePlayPause() { service.player?.let { it.playWhenReady = !it.playWhenReady } }
    fun getTitle(): String? = service.title
    fun getSubtitle(): String? = service.subtitle
}
