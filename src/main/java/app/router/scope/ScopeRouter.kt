/*
 * Routes a RoutingContext to the first scope that matches it and reports the outcome through a
 * handler callback. dispatch rejects contexts that are already finished or failed, then asks
 * scopes in list order to resolve the context. On the first match it runs that scope's pipelines
 * on the computation scheduler. Each piped context goes to continueRouting, which hands failed or
 * initial-state contexts straight back or runs the route's action on the UI thread.
 * dispatchWithParams parses a url into a fresh context first.
 */
package app.router.scope

import com.pritelor.router.error.InvalidRoutingContextStateException
import com.pritelor.router.error.RouteMatchNotFoundException
import com.selbero.azimov.agenda.UiUtils
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingState
import com.pritelor.router.data.complete
import com.pritelor.router.data.prepare
import com.pritelor.router.data.withError
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.net.URI
import java.net.URISyntaxException

internal class ScopeRouter(
        private val scopes: List<RoutingScope>
) : EventRouter {

    override fun dispatch(routingContext: RoutingContext, handler: (RoutingContext) -> Unit) {

        // Ensure user only tries to dispatch a non-used context
        when (routingContext.state) {
            RoutingState.FinishedState -> {
                handler(routingContext.withError(InvalidRoutingContextStateException("Attempted to route with already-finished context")))
                return
            }
            is RoutingState.FailedState -> {
                handler(routingContext.withError(InvalidRoutingContextStateException("Attempted to route with already-failed context")))
                return
            }
            else -> {}
        }

        // A failed resolve only moves on to the next scope, so later scopes are never resolved
        // once one has matched.
        scopes.forEach { scope ->
            val scopeContext = scope.resolve(routingContext)
            when (scopeContext.state) {
                is RoutingState.FailedState -> return@forEach
                is RoutingState.MatchedState -> {
                    // Because piping runs on the computation scheduler, handler may be called on
                    // another thread after dispatch has returned; a throwable that is not an
                    // Exception is wrapped in RuntimeException to fit withError.
                    scope.pipe(Observable.just(scopeContext))
                            .subscribeOn(Schedulers.computation())
                            .subscribe({ pipedContext -> continueRouting(pipedContext, handler) },
                                    { err -> handler(scopeContext.withError(err as? Exception ?: RuntimeException(err))) })
                    // This is a non-local return from dispatch, so the no-match error below is not
                    // sent as well.
                    return
                }
                else -> {
                    // Any state other than Matched or Failed coming out of resolve ends the search
                    // with an error instead of trying further scopes.
                    val err = InvalidRoutingContextStateException("expected RoutingContext in Matched or Failed state")
                    handler(scopeContext.withError(err))
                    return
                }
            }
        }

        // didn't match any scopes
        val err = RouteMatchNotFoundException("could not find matching route")
        handler(routingContext.withError(err))
    }

    override fun dispatchWithParams(url: String, contextData: Map<String, Any?>, handler: (RoutingContext) -> Unit) {
        val uri: URI
        try {
            uri = URI(url)
        } catch (e: URISyntaxException) {
            // A malformed url never reaches dispatch; the handler gets a failed context carrying
            // the fixed errorUri.
            return handler(RoutingContext(
                    uri = errorUri,
                    state = RoutingState.FailedState(IllegalArgumentException("Invalid url"))))
        }

        dispatch(RoutingContext(
                uri = uri,
                params = contextData), handler) // user input params
    }

    private fun continueRouting(context: RoutingContext,
                                handler: ((RoutingContext) -> Unit)) {
        when {
            // Failed contexts and those still in InitialState go back unchanged, without running
            // any route.
            context.state is RoutingState.FailedState || context.state == RoutingState.InitialState -> {
                handler(context)
            }
            context.params.containsKey("route") && context.params["route"] != null && context.params["route"] is Route -> {
                val route = (context.params["route"] as Route)

                UiUtils.runOnUiThread(RouteDispatchTask(handler, route, context))
            }
            else -> throw AssertionError("expected route in RouterContext object")
        }
    }

    private class RouteDispatchTask(
            val handler: (RoutingContext) -> Unit,
            val route: Route,
            val context: RoutingContext
    ) : Runnable {

        override fun run() {
            // The context is prepared before the route action and the action's result is completed
            // afterwards, so the handler receives the completed context on the UI thread.
            handler(route.action(context.prepare()).complete())
        }
    }

    companion object {
        private val errorUri = URI("app://error")
    }
}
