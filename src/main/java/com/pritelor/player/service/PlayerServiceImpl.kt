package com.pritelor.player.service

import android.app.Service
import android.content.Context
import android.content.Intent
import java.util.concurrent.CopyOnWriteArraySet

open class PlayerServiceImpl(private val context: Context) : PlayerService {
    private val listeners = CopyOnWriteArraySet<PlayerService.Listener>()
    private var running: Class<out Service>? = null

    /** Starts the playback service (PlaybackService, by name), which plays the configured stream. */
    override fun startPlayer() {
        context.startService(Intent().setClassName(context, "com.pritelor.player.service.PlaybackService"))
    }

    override fun getServiceClass(): Class<out Service>? = running

    override fun addListener(listener: PlayerService.Listener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: PlayerService.Listener) {
        listeners.remove(listener)
    }

    /** Called by the playback service as it starts (true) and stops (false). */
    open fun onServiceRunning(serviceClass: Class<out Service>, isRunning: Boolean) {
        running = if (isRunning) serviceClass else null
        listeners.forEach { if (isRunning) it.onServiceStarted(serviceClass) else it.onServiceStopped(serviceClass) }
    }
}
