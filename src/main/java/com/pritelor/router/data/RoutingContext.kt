package com.pritelor.router.data

import com.pritelor.router.error.RouteMatchNotFoundException
import io.reactivex.Observable
import java.net.URI

/**
 * Where a routing step is: started, ready to run, matched by a scope, finished, or failed.
 */
sealed class RoutingState {
    object InitialState : RoutingState()
    object ReadyState : RoutingState()
    object MatchedState : RoutingState()
    object FinishedState : RoutingState()
    class FailedState(val error: Throwable) : RoutingState()
}

/**
 * One step of routing a uri: its state and the params gathered so far (given by the caller, the
 * matched scope and the pipeline stages). Each step is a new context made from its parent.
 */
class RoutingContext(
    val uri: URI,
    val state: RoutingState = RoutingState.InitialState,
    val params: Map<String, Any?> = emptyMap(),
    val parent: RoutingContext? = null
) {
    /** The context after parent, in the state, with more params. */
    constructor(parent: RoutingContext, state: RoutingState, params: Map<String, Any?>) :
            this(parent.uri, state, parent.params + params, parent)

    /** The params under their other name. */
    val extras: Map<String, Any?>
        get() = params

    val path: String
        get() = uri.path ?: ""

    fun withParams(more: Map<String, Any?>) = RoutingContext(this, state, more)

    fun withExtras(more: Map<String, Any?>) = withParams(more)
}

/**
 * A route: the pattern of paths it takes and what it does with a matched context.
 */
class Route(val pattern: String, val description: String, val action: (RoutingContext) -> RoutingContext)

/**
 * A pipeline stage: it receives the context (with the stage's data) and emits the next one.
 */
class RoutingAction(
    val name: String,
    val stageData: Map<String, Any?> = emptyMap(),
    val handler: (RoutingContext) -> Observable<RoutingContext>
) {
    constructor(name: String, handler: (RoutingContext) -> Observable<RoutingContext>) : this(name, emptyMap(), handler)
}

object RoutingContexts {
    @JvmStatic
    fun withError(context: RoutingContext, error: Throwable) = context.withError(error)

    @JvmStatic
    fun failure(context: RoutingContext, error: Throwable) = context.withError(error)

    @JvmStatic
    fun failure(context: RoutingContext, message: String) = context.withError(Throwable(message))

    @JvmStatic
    fun withStageData(context: RoutingContext, stageData: Map<String, Any?>) = context.withParams(stageData)
}

fun RoutingContext.withError(error: Throwable) = RoutingContext(this, RoutingState.FailedState(error), emptyMap())

fun RoutingContext.finished() = RoutingContext(this, RoutingState.FinishedState, emptyMap())

fun RoutingContext.withMessage(message: String) = RoutingContext(this, RoutingState.FinishedState, mapOf("message" to message))

/** Ready for the route's action. */
fun RoutingContext.prepare() = RoutingContext(this, RoutingState.ReadyState, emptyMap())

/** Finished, unless the action failed or finished it already. */
fun RoutingContext.complete() = when (state) {
    is RoutingState.FailedState, RoutingState.FinishedState -> this
    else -> finished()
}

/** Not taken by this scope: the next scope may take it. */
fun RoutingContext.passThrough() = withError(RouteMatchNotFoundException("passed through $path"))
