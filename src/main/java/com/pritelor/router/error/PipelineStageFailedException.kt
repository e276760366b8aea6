package com.pritelor.router.error

/**
 * Pipeline failed exception
 */
internal data class PipelineStageFailedException(
    override val message: String,
    override val cause: Throwable? = null
) : Exception(message, cause)
