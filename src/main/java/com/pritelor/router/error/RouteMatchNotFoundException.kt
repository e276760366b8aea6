package com.pritelor.router.error

/**
 * Route not found exception
 */
internal data class RouteMatchNotFoundException(
    override val message: String,
    override val cause: Throwable? = null
) : Exception(message, cause)
