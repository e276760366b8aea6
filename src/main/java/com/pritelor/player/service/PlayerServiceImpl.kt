package com.pritelor.player.service

import android.content.Context

/**
 * The default player service.
 */
open class PlayerServiceImpl(private val context: Context) : PlayerService
