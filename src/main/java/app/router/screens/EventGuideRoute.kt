package app.router.screens

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.extensions.getAppComponent
import app.extensions.productInstance
import app.component.shortcut.AppInfoProvider
import app.config.CONFIG
import app.router.scope.ValidatingPipeline
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingAction
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.withMessage
import com.selbero.azimov.Controller
import com.selbero.azimov.Loader
import com.selbero.azimov.answers.DialogPresenter
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.model.PrefsCache
import com.selbero.azimov.services.AttendeeApi
import io.reactivex.Observable
import java.lang.ref.WeakReference

/**
 * A route which navigate to the event guide.
 */
class EventGuideRoute : PipelineRoute(

        // the path of the scope is always events
        scopePrefix = "/event_guide",

        // the pipeline specific to return the to the event guide
        pipelines = listOf(

                // return the to the event guide and clear all the data for the current event.
                ValidatingPipeline("Event Guide pipeline",

                        // create the routing actions
                        listOf(

                                RoutingAction("Open the Event Guide screen") { routingContext ->

                                    Observable.create<RoutingContext> { emitter ->

                                        // get the attendee api.
                                        val attendeeApi = AttendeeApi.getInstance()

                                        // if multi profile is enabled and there is an active attendee.
                                        if (attendeeApi.hasAttendee() && CONFIG.isAttendeeMultiProfileEnabled()) {

                                            // show the logout dialog.
                                            DialogPresenter.showLogoutDialog(true)

                                        } else {

                                            // find the current activity, if any.
                                            val currentActivity = routingContext
                                                    .extras["currentActivity"]
                                                    ?.let { activity -> activity as? WeakReference<*> }
                                                    ?.get()
                                                    ?.let { activity -> activity as? Activity }

                                            // pick the context and the activity class to start.
                                            val (context, jClass: java.lang.Class<*>) = when (val activity = currentActivity) {

                                                // when there is no activity.
                                                !is Activity -> {

                                                    // returns the application context and the loader class.
                                                    Controller.getContext() to Loader.getMainActivityClass()
                                                }

                                                else -> {

                                                    // returns the activity and the picker class.
                                                    activity to CONFIG.multieventPickerClass()
                                                }
                                            }

                                            // create a URI to attempt to determine if it is a valid event.
                                            val navigationRequest = NavigationRequest(Uri.parse(routingContext.uri.toString()))

                                            when (navigationRequest.isValid) {

                                                // we need to clear the current event
                                                false -> {

                                                    // clear out the caches.
                                                    PrefsCache.getInstance().clear()

                                                    // reset the database name
                                                    productInstance().getAppComponent(AppInfoProvider::class).dbName = null
                                                }
                                                true -> {}
                                            }

                                            // create the intent.
                                            val intent = Intent(context, jClass).apply {

                                                // set the new task flag.
                                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                                                // bring an existing instance to the front.
                                                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                            }

                                            // start the activity.
                                            context.startActivity(intent)
                                        }

                                        // finish routing.
                                        emitter.onNext(routingContext.withMessage("Opened the Event Guide screen"))

                                        // complete the chain.
                                        emitter.onComplete()
                                    }
                                })

                )
        ),

        // route everything to the event guide.
        route = Route("*", "Routes to the Event Guide") { it }
)
