package app.router.screens

import android.content.Intent
import app.router.scope.ValidatingPipeline
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingAction
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.passThrough
import com.pritelor.router.data.withMessage
import com.selbero.azimov.Controller
import com.selbero.azimov.Loader
import com.selbero.azimov.debug.Debug_Activity
import io.reactivex.Observable

/**
 * A route which navigate to the debug screen.
 */
class DebugRoute : PipelineRoute(

        // the path of the scope is always debug
        scopePrefix = "/debug",

        // the pipeline which opens the debug screen
        pipelines = listOf(

                // create the pipeline to navigate to the debug screen.
                ValidatingPipeline("Debug screen pipeline",

                        // create the routing actions
                        listOf(

                                RoutingAction("Open the full debug screen") { routingContext ->

                                    // create the intent.
                                    val intent = Intent(Controller.getContext(), Debug_Activity::class.java)

                                    // clear the stack.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                                    // start the activity.
                                    Controller.getContext().startActivity(intent)

                                    // finish routing.
                                    Observable.just(routingContext.withMessage("Opened the debug screen"))
                                }
                        )

                )
        ),

        // route everything to the debug screen.
        route = Route("*", "Routes to the debug screen") { it }
) {

    /**
     * Matches the debug scope and passes the result through until the loader flag is set.
     */
    override fun route(routingContext: RoutingContext): RoutingContext =

            super.route(routingContext).let { matched ->

                when (Loader.initialized) {
                    true -> matched
                    else -> matched.passThrough()
                }
            }
}
