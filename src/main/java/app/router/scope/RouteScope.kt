/*
 * Base for a path-prefix scope: subclasses supply the matching in route, which resolve simply
 * forwards. pipe then fans a matched context out through the configured pipelines.
 */
package app.router.scope

import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

abstract class RouteScope(
        val scopePrefix: String,
        private val pipelines: List<Pipeline>,
        val routes: List<Route>
) : RoutingScope {

    /**
     * The context matched by this scope (the route and the scope in its params), or a failed one.
     */
    abstract fun route(routingContext: RoutingContext): RoutingContext

    override fun resolve(routingContext: RoutingContext): RoutingContext = route(routingContext)

    override fun pipe(parent: Observable<RoutingContext>): Observable<RoutingContext> {
        return if (pipelines.isEmpty()) {
            parent
        } else {
            // Each pipeline gets the same parent rather than the previous pipeline's output, and
            // flatMap merges what they emit, so one scope context can come out once per pipeline,
            // in no fixed order.
            Observable.fromIterable<Pipeline>(pipelines)
                .flatMap(PipelineApplier(parent))
        }
    }

    private class PipelineApplier(
            val parent: Observable<RoutingContext>
    ) : Function<Pipeline, ObservableSource<out RoutingContext>> {

        override fun apply(pipeline: Pipeline): ObservableSource<out RoutingContext> {
            return pipeline.pipe(parent)
        }
    }

    companion object {
        /**
         * These are the param keys for the matched scope and route; ScopeRouter reads the route by
         * the same literal "route".
         */
        val SCOPE_KEY = "scope"
        val ROUTE_KEY = "route"
    }
}
