package com.pritelor.player.service

import android.app.Service
import app.component.Payload

/**
 * The media player component: starts the playback service and tells listeners (the main shell's media
 * controls) when a playback service starts or stops. PlayerServiceManager/PlayerComponent are its other names.
 */
interface PlayerService : Payload {
    interface Listener {
        fun onServiceStarted(serviceClass: Class<out Service>)
        fun onServiceStopped(serviceClass: Class<out Service>)
    }

    /** Starts the playback service, which plays the configured stream (CONFIG_media_player_url). */
    fun startPlayer()

    /** The playback service class while it runs, else null. */
    fun getServiceClass(): Class<out Service>?

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)
}
