package app.router.scope

import app.router.scope.data.Route
import app.router.scope.data.RoutingContext
import g.a.r
import g.a.v
import g.a.h0.h_2

internal class RouteScope(
        val scopePrefix: String,
        private val pipelines: List<Pipeline>,
        val routes: List<Route>
) : RoutingScope {

    override fun pipe(parent: r<RoutingContext>): r<RoutingContext> {
        // With no pipelines, the parent is returned unchanged.
        return if (pipelines.isEmpty()) {
            parent
        } else {
            r.f0<Pipeline>(pipelines)
                .W(PipelineApplier(parent))
        }
    }

    /**
     * Every pipeline receives the same parent, not the previous pipeline's output.
     */
    private class PipelineApplier(
            val parent: r<RoutingContext>
    ) : h_2<Pipeline, v<out RoutingContext>> {

        override fun apply(pipeline: Pipeline): v<out RoutingContext> {
            return pipeline.pipe(parent)
        }
    }

    companion object {
        val SCOPE_KEY = "scope"
        /**
         * ScopeRouter looks up the matched Route under this key.
         */
        val ROUTE_KEY = "route"
    }
}
