package com.pritelor.player.service

import app.component.Payload

/**
 * The media player service of the app.
 */
interface PlayerService : Payload
