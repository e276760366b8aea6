/*
 * Runs routing contexts through an ordered list of RoutingActions as a reactive stream. Contexts
 * first pass a state check. Each stage then attaches its stage data and hands the context to the
 * action's handler, whose output feeds the next stage. Contexts in a failed state skip the
 * remaining work and are merged back into the output, so failures may arrive out of order with
 * successes.
 */
package app.router.scope

import com.pritelor.router.data.RoutingAction
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingContexts
import com.pritelor.router.data.RoutingState
import com.pritelor.router.data.RoutingState.FailedState
import com.pritelor.router.data.RoutingState.MatchedState
import com.pritelor.router.data.RoutingState.ReadyState
import com.pritelor.router.error.InvalidRoutingContextStateException
import io.reactivex.Observable

open class ValidatingPipeline(pipelineName: String, pipelineStages: List<RoutingAction>) :
    Pipeline {
    open val stages = pipelineStages

    override fun pipe(parent: Observable<RoutingContext>): Observable<RoutingContext> {
        // With no stages the input is returned as is, so the state check below is skipped too.
        if (stages.isEmpty()) {
            return parent
        }

        // autoConnect(2) shares one upstream subscription and starts it only once both filtered
        // branches below have subscribed, which the merge at the end does.
        val branches = validate(parent)
            .publish()
            .autoConnect(2)

        val failedParent = branches
            .filter { it.state is FailedState }

        val validParent = branches
            .filter { it.state !is FailedState }
            .flatMap { initialContext ->
                var chain = Observable.just(initialContext)

                // Whatever a handler emits feeds the next stage. If it emits several contexts, all
                // of them continue; if it emits none, that path ends.
                stages.forEach { action ->
                    val stageBranches = chain
                        .map { context -> runStage(action, context) }
                        .publish()
                        .autoConnect(2)

                    val stageFailures = stageBranches
                        .filter { it.state !in VALID_STATES }

                    val stageSuccesses = stageBranches
                        .filter { it.state in VALID_STATES }
                        .concatMap { action.handler(it) }

                    chain = Observable.merge(stageSuccesses, stageFailures)
                }

                return@flatMap chain
            }

        return Observable.merge(validParent, failedParent)
    }

    private fun validate(routingContext: Observable<RoutingContext>): Observable<RoutingContext> {
        return routingContext.map {
            when (it.state) {
                MatchedState, ReadyState -> it
                else -> RoutingContexts.withError(
                    it,
                    InvalidRoutingContextStateException(
                        "Cannot execute pipeline with RoutingContext in invalid state.",
                        Throwable()
                    )
                )
            }
        }
    }

    /**
     * An already failed context is returned unchanged, so every later stage routes it to its
     * failures branch.
     */
    private fun runStage(action: RoutingAction, context: RoutingContext): RoutingContext {
        return when (context.state) {
            in VALID_STATES -> RoutingContexts.withStageData(
                context,
                action.stageData
            )
            else -> context
        }
    }

    companion object {
        private val VALID_STATES = setOf<RoutingState>(
            MatchedState,
            ReadyState,
        )
    }
}
