/*
 * Routes a context to the first child router whose matcher accepts its URI, handing over the
 * matcher's params. If none accepts, the handler gets the context marked with a route-not-found
 * error. dispatchWithParams parses a raw URL first; on a parse failure it reports the error under
 * a fixed error URI instead of dispatching.
 */
package app.router.scope

import app.router.scope.matching.RouteMatcher
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingContexts
import com.pritelor.router.data.RoutingState.FailedState
import com.pritelor.router.error.RouteMatchNotFoundException
import java.net.URI
import java.net.URISyntaxException

open class CompositeRouter(private val routers: Map<RouteMatcher, EventRouter>) : EventRouter {
    companion object {
        private val ERROR_URI = URI("app://error")
    }

    override fun dispatch(routingContext: RoutingContext, handler: (RoutingContext) -> Unit) {
        // Matchers are tried in the map's iteration order, and only the first match dispatches. An
        // empty map always ends in the not-found error.
        routers.forEach { (matcher, router) ->
            val match = matcher.match(routingContext.uri)
            if (match.isMatch) {
                router.dispatch(routingContext.withParams(match.params), handler)
                // forEach is inline, so this returns from dispatch itself and skips the not-found
                // call below.
                return
            }
        }

        handler(
            RoutingContexts.withError(
                routingContext,
                RouteMatchNotFoundException("No router found to process given route.")
            )
        )
    }

    override fun dispatchWithParams(
        url: String,
        contextData: Map<String, Any?>,
        handler: (RoutingContext) -> Unit
    ) {
        val uri = try {
            URI(url)
        } catch (e: URISyntaxException) {
            handler(
                RoutingContext(
                    ERROR_URI,
                    state = FailedState(
                        Throwable("Invalid path")
                    )
                )
            )

            return
        }

        dispatch(
            RoutingContext(
                uri,
                params = contextData
            ), handler
        )
    }
}
