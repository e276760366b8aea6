package com.selbero.azimov.game

/**
 * Thrown when the permissions for a game action are not present
 */
data class GameActionsNoPermissionException(override val message: String? = null) : Exception()
