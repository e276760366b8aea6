package com.pritelor.router.error

/**
 * Invalid routing context state exception
 */
internal data class InvalidRoutingContextStateException(
    override val message: String,
    override val cause: Throwable? = null
) : Exception(message, cause)
