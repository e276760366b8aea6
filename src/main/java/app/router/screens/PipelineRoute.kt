package app.router.screens

import app.router.scope.Pipeline
import app.router.scope.RouteScope
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingState
import com.pritelor.router.data.withError

/**
 * A route scope which is a route.
 *
 * @param scopePrefix the scope prefix.
 * @param pipelines a list of pipelines.
 * @param route the route of the scope.
 */
open class PipelineRoute(
        scopePrefix: String,
        pipelines: List<Pipeline> = listOf(),
        route: Route
) : RouteScope(
        scopePrefix = scopePrefix,
        pipelines = pipelines,
        routes = listOf(route)
) {

    override fun route(routingContext: RoutingContext): RoutingContext =

            when {

                // if in the scope.
                routingContext.path.startsWith(scopePrefix, false) -> {

                    // add the scope and routes to the extras.
                    RoutingContext(routingContext, RoutingState.MatchedState, hashMapOf(
                            SCOPE_KEY to this,
                            ROUTE_KEY to routes.first()
                    ))
                }

                else -> {

                    routingContext.withError(Throwable("could not find match for path"))
                }
            }
}
