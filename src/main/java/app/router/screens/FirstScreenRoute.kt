package app.router.screens

import android.net.Uri
import app.router.scope.EventRoutingActions
import app.router.scope.ValidatingPipeline
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.finished
import com.pritelor.router.data.withError
import com.pritelor.router.error.RouteMatchNotFoundException
import com.selbero.azimov.events.NavigationRequest

/**
 * Route that will display the first screen for the event.
 */
class FirstScreenRoute : PipelineRoute(

        // using the endpoint as the scope.
        scopePrefix = "/first-screen",

        // pick first linked resource.
        pipelines = listOf(firstScreenPipeline),

        // the first screen is any route.
        route = firstScreenRoute

) {

    companion object FirstScreenResolver {

        /**
         * The pipeline action for getting the first screen.
         */
        private val firstScreenPipeline = ValidatingPipeline("Get First Screen Pipeline", listOf(

                // get the first screen action.
                EventRoutingActions.firstScreenAction()
        ))

        /**
         * The first screen route to capture all routes.
         */
        private val firstScreenRoute: Route = Route("*", "First Screen Route", ::firstScreenAction)

        /**
         * The router action for showing what the first screen extra.
         */
        private fun firstScreenAction(routingContext: RoutingContext): RoutingContext = when {

            // first screen uri.
            routingContext.extras.containsKey("firstScreenUri") -> {

                // get the extra data of the first screen uri.
                (routingContext.extras["firstScreenUri"] as String)

                        // get a uri from the extra.
                        .let { uriString -> Uri.parse(uriString) }

                        // convert the nav request to a valid fragment.
                        .let { uri -> NavigationRequest(uri) }

                        // continue route.
                        .fragment?.let { fragment ->

                            // we can proceed.
                            routingContext.withExtras(mapOf<String, Any?>("fragment" to fragment)).finished()
                        }

                        // we have error.
                        ?: routingContext.withError(RouteMatchNotFoundException("Could not find first screen."))

            }

            else -> {

                // no first screen uri was given.
                routingContext.withError(RouteMatchNotFoundException("Could not find first screen."))
            }
        }
    }
}
