package com.pritelor.router.error

/**
 * Why a pipeline stage stopped routing (the cause of its PipelineStageFailedException).
 */
sealed class PipelineStageFailureCause : Throwable() {
    object EventIsNotActive : PipelineStageFailureCause()
    object EventDoesNotExist : PipelineStageFailureCause()
}
