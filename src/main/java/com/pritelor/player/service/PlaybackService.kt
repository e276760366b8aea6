/*
 * Builds a player for a stream uri when started, forwards its state changes and errors to the
 * bound PlaybackListener, and releases the player on destroy. Clients bind to get
 * PlaybackServiceBinder, which reads player, title and subtitle and sets playbackListener. The
 * player component is told through onServiceRunning when a player starts and when the service is
 * destroyed.
 */
package com.pritelor.player.service

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import app.component.shortcut.ProductManager
import app.player.DefaultPlayerFactory
import app.player.Player
import com.selbero.azimov.Settings

/**
 * Plays one audio stream (the intent's uri, else setting CONFIG_media_player_url) with the app's player and serves it to bound clients; it
 * tells the player component when it starts and stops.
 */
class PlaybackService : Service(), Player.Listener {
    var player: Player? = null
        private set
    var playbackListener: PlaybackListener? = null
    var title: String? = null
        private set
    var subtitle: String? = null
        private set
    private val binder = PlaybackServiceBinder(this)

    private fun component() = ProductManager.getInstance().getComponent(PlayerService::class.java) as? PlayerServiceImpl

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val uri = intent?.getStringExtra(EXTRA_URI) ?: Settings.getString("CONFIG_media_player_url", null)
        // Without a uri from the intent or settings, nothing is played and the component is not
        // told of a start.
        if (uri.isNullOrEmpty()) return START_NOT_STICKY
        // Each start command replaces any current player, releasing the old one first.
        player?.release()
        title = intent?.getStringExtra(EXTRA_TITLE) ?: Settings.getString("SEMANTICS_media_player_title", "")
        subtitle = intent?.getStringExtra(EXTRA_SUBTITLE) ?: Settings.getString("SEMANTICS_media_player_subtitle", "")
        player = DefaultPlayerFactory().createPlayer(this, Uri.parse(uri), 0).also {
            it.setListener(this)
            it.prepare()
            it.playWhenReady = true
        }
        component()?.onServiceRunning(PlaybackService::class.java, true)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // The player gives playWhenReady and then state, and the listener takes them in the other
        // order.
        playbackListener?.onPlaybackStateChanged(playbackState, playWhenReady)
    }

    override fun onError(error: Exception) {
        playbackListener?.onPlaybackError(error)
        // Stopping leads to onDestroy, which releases the player and reports the service as
        // stopped.
        stopSelf()
    }

    override fun onDestroy() {
        player?.release()
        player = null
        component()?.onServiceRunning(PlaybackService::class.java, false)
        super.onDestroy()
    }

    companion object {
        const val EXTRA_URI = "uri"
        const val EXTRA_TITLE = "title"
        const val EXTRA_SUBTITLE = "subtitle"
    }
}
