package app.router.screens

import com.selbero.azimov.agenda.MessageBuilder
import app.component.shortcut.DebugSettings
import app.router.scope.ValidatingPipeline
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingAction
import com.pritelor.router.data.finished
import io.reactivex.Observable

/**
 * Route which enables showing the coming soon events.
 */
class ComingSoonRoute : PipelineRoute(

        // the path of the scope.
        scopePrefix = "/testing_show_all_pids",

        // the pipeline which enables the coming soon events
        pipelines = listOf(

                // set the show coming soon flag.
                ValidatingPipeline("Show coming soon event pipeline",

                        // create the routing actions
                        listOf(

                                RoutingAction("Set show coming soon to true") { routingContext ->

                                    // show the coming soon events
                                    DebugSettings.getInstance().showComingSoonEvents = true

                                    // show an alert to confirm this has worked.
                                    MessageBuilder.create()

                                            // set the message
                                            .withMessage("Now showing coming soon")

                                            // show the message
                                            .show()

                                    // finish routing.
                                    Observable.just(routingContext.finished())
                                }
                        ))),

        // all paths are permitted to this route.
        route = Route("*", "Route to disable the coming soon restriction") { it }
)
