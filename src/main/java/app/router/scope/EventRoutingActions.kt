/*
 * Builds named routing actions. Each action maps a RoutingContext to an Observable that emits
 * either the same context, a context with extra params, or a failure context. The actions pass
 * data through the params map. currentEventAction fills currentEvent from the stored database
 * name, and eventExistsAction looks up eventCode and stores event. Later checks and selection read
 * event, currentActivity, rawPath, token and refresh. deselectEventAction clears currentEvent so
 * that selectEventAction then selects the new event, and loginRequiredAction may set
 * passwordlessLoginRequired, which makes selectEventAction save sync tokens. Several actions also
 * change shared singletons: the AppInfoProvider database name, PrefsCache and Loader.initialized.
 */
package app.router.scope

import com.selbero.azimov.agenda.MessageBuilder
import app.catalog.CatalogProvider
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.Product
import app.component2.AppComponentImpl
import app.config.SemanticStrings
import app.config.SettingsKt.isAttendeeMultiProfileEnabled
import app.extensions.getAppComponent
import app.extensions.productInstance
import e.c.i.navigation.NavigationComponent
import androidx.fragment.app.FragmentActivity
import com.pritelor.multievent.data.EventDTO
import com.pritelor.router.data.RoutingAction
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.RoutingContexts
import com.pritelor.router.error.InvalidRoutingContextStateException
import com.pritelor.router.error.PipelineStageFailedException
import com.pritelor.router.error.PipelineStageFailureCause
import com.selbero.azimov.Loader
import com.selbero.azimov.StringIds
import com.selbero.azimov.agenda.NetworkUtils
import com.selbero.azimov.answers.DialogPresenter
import com.selbero.azimov.contracts.BooleanCallback
import com.selbero.azimov.dialogs.ConfirmDialogFragment
import com.selbero.azimov.model.PrefsCache
import com.selbero.azimov.multievent.MultiEventSelector
import com.selbero.azimov.pending.PendingTracker
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.SyncPrefs
import io.reactivex.Observable
import java.lang.ref.WeakReference

class EventRoutingActions {
    companion object {

        /**
         * Needs event stored by an earlier stage such as eventExistsAction. If it is missing, the
         * stage fails. Otherwise the context passes through only when event.isActive is true; an
         * inactive event fails with cause EventIsNotActive.
         */
        fun comingSoonAction(): RoutingAction {
            return RoutingAction("Check if event is coming soon") { routingContext ->
                if (routingContext.params["event"] == null) {
                    Observable.just(RoutingContexts.failure(routingContext, InvalidRoutingContextStateException("pid key not populated.")))
                } else {
                    val event = routingContext.params["event"] as EventDTO
                    if (event.isActive) {
                        Observable.just(routingContext)
                    } else {
                        Observable.just(
                            RoutingContexts.failure(
                                routingContext,
                                PipelineStageFailedException("Event code is not active.", PipelineStageFailureCause.EventIsNotActive)
                            )
                        )
                    }
                }
            }
        }

        fun currentEventAction(): RoutingAction {
            return RoutingAction("Get currently selected event") { routingContext ->
                val appInfoProvider = Product.getInstance().getAppComponent<AppInfoProvider>()
                // The database name holds the selected event's id, since selectEventAction assigns
                // event.id to it. When it is null or empty, the context is passed on unchanged and
                // currentEvent stays absent.
                val currentId = appInfoProvider.dbName
                val output = if (currentId.isNullOrEmpty()) {
                    routingContext
                } else {
                    routingContext.withParams(mapOf("currentEvent" to currentId))
                }

                Observable.just(output)
            }
        }

        fun deselectEventAction(): RoutingAction {
            return RoutingAction("Deselect current event") { routingContext ->
                val prevId = routingContext.params["currentEvent"]
                val selectedId = routingContext.params["eventCode"]

                // There is nothing to deselect when there is no current event, no requested code,
                // or the requested code is already current. For example, currentEvent "A" with
                // eventCode "A" passes through with currentEvent kept, so selectEventAction later
                // skips selection.
                if (prevId == null || selectedId == null || prevId == selectedId) {
                    Observable.just(routingContext)
                } else {
                    val api = AttendeeApi.getInstance()

                    // A signed-in attendee with multi-profile enabled must confirm a logout first.
                    // Everyone else is switched without being asked.
                    if (api.hasAttendee() && isAttendeeMultiProfileEnabled()) {
                        // Nothing is emitted until the dialog callback runs, so the stage
                        // completes only after the user answers.
                        Observable.create { emitter ->
                            (DialogPresenter.createLogoutDialog(
                                false,
                                SemanticStrings.logoutSwitchEvents(),
                                true
                            ) as ConfirmDialogFragment).apply {
                                setCallback { result ->
                                    if (result == true) {
                                        // Clearing the cache, the database name and
                                        // Loader.initialized together resets the event state.
                                        // Setting currentEvent to null then makes
                                        // selectEventAction select the requested event.
                                        PrefsCache.getInstance().clear()
                                        Product.getInstance().getAppComponent<AppInfoProvider>().dbName = null
                                        Loader.initialized = false
                                        emitter.onNext(routingContext.withParams(mapOf("currentEvent" to null)))
                                    } else {
                                        // Cancelling yields a failure context with a message
                                        // rather than an Observable error.
                                        emitter.onNext(RoutingContexts.failure(routingContext, "User cancelled"))
                                    }

                                    emitter.onComplete()
                                }
                            }
                        }
                    } else {
                        // This is the same reset as the confirmed branch, done immediately because
                        // no confirmation is required.
                        PrefsCache.getInstance().clear()
                        Product.getInstance().getAppComponent<AppInfoProvider>().dbName = null
                        Loader.initialized = false
                        Observable.just(routingContext.withParams(mapOf("currentEvent" to null)))
                    }
                }

            }
        }

        /**
         * Looks up eventCode in a fresh catalog repository and stores the result as event. An
         * empty lookup becomes a failure context with cause EventDoesNotExist, so a missing event
         * is not signalled as a stream error.
         */
        fun eventExistsAction(): RoutingAction {
            return RoutingAction("Check if event exists") { routingContext ->
                if (routingContext.params["eventCode"] == null) {
                    Observable.just(RoutingContexts.failure(routingContext, InvalidRoutingContextStateException("eventCode key not populated.")))
                } else {
                    val eventCode: String = routingContext.params["eventCode"] as String

                    Product.getInstance()
                        .getComponent(CatalogProvider::class.java)
                        .createRepository()
                        .getEventById(eventCode)
                        .map { event -> routingContext.withParams(mapOf("event" to event)) }
                        .defaultIfEmpty(
                            RoutingContexts.failure(
                                routingContext,
                                PipelineStageFailedException(
                                    "Could not find event code specified in deeplink.",
                                    PipelineStageFailureCause.EventDoesNotExist
                                )
                            )
                        )
                        .toObservable()
                }
            }
        }

        fun loginRequiredAction(): RoutingAction {
            return RoutingAction("Check if event requires login and prompt user") { routingContext ->
                if (routingContext.params["event"] == null) {
                    Observable.just(RoutingContexts.failure(routingContext, InvalidRoutingContextStateException("pid key not populated.")))
                } else {
                    Observable.create { emitter ->
                        val activityRef = routingContext.params["currentActivity"] as? WeakReference<*>
                        val activity = activityRef?.get() as FragmentActivity?

                        if (activity == null) {
                            emitter.onNext(
                                RoutingContexts.failure(
                                    routingContext,
                                    InvalidRoutingContextStateException("Reference to activity lost.")
                                )
                            )
                            emitter.onComplete()
                        } else {
                            val event = routingContext.params["event"] as EventDTO

                            // Login is handled only when the event requires it and no sync token
                            // is stored for the event id. Otherwise the context passes unchanged.
                            if (event.isLoginRequired && !SyncPrefs.hasToken(event.id)) {

                                val rawPath = routingContext.params["rawPath"] as String

                                // A magic-link path that carries both token and refresh skips the
                                // prompt. It sets passwordlessLoginRequired so that
                                // selectEventAction can save those tokens.
                                if (rawPath.contains("/magic-link") && routingContext.params.containsKey("token")
                                    && routingContext.params.containsKey("refresh")
                                ) {
                                    emitter.onNext(routingContext.withParams(mapOf("passwordlessLoginRequired" to true)))
                                    emitter.onComplete()
                                } else {
                                    // In every other case the selector handles login, and the
                                    // unchanged context is emitted once its callback runs.
                                    MultiEventSelector.selectEvent(event, activity, true) {
                                        emitter.onNext(routingContext)
                                        emitter.onComplete()
                                    }
                                }
                            } else {
                                emitter.onNext(routingContext)
                                emitter.onComplete()
                            }
                        }
                    }
                }
            }
        }

        /**
         * Takes the first navigation state and asks it for the first section item. It stores that
         * item's uri as the firstScreenUri string; if no item arrives, the context passes through
         * unchanged.
         */
        fun firstScreenAction(): RoutingAction {
            return RoutingAction("Get First Screen for Event") { routingContext ->
                Product.getInstance()
                    .getComponent(NavigationComponent::class.java)
                    .getStateObservable()
                    .firstElement()
                    .flatMap { useCase -> useCase.firstSectionItems() }
                    .map { navMenuItem -> routingContext.withParams(mapOf("firstScreenUri" to navMenuItem.uri.toString())) }
                    .defaultIfEmpty(routingContext)
                    .toObservable()
            }
        }

        fun selectEventRouteAction(): RoutingAction {
            // Exposes the private selectEventAction as a routing stage through a function
            // reference.
            return RoutingAction("Select event", this::selectEventAction)
        }

        /**
         * Works in two phases. First comes a synchronous selection that can fail early, then an
         * Observable that finishes passwordless login when loginRequiredAction requested it.
         */
        private fun selectEventAction(routingContext: RoutingContext): Observable<RoutingContext> {
            val updatedContext: RoutingContext

            // The event is only selected when no event is current yet
            if (routingContext.params["currentEvent"] == null) {
                if (routingContext.params["event"] == null) {
                    return Observable.just(
                        RoutingContexts.failure(
                            routingContext,
                            InvalidRoutingContextStateException("pid key not populated.")
                        )
                    )
                }

                // currentActivity is only checked for presence in this method; its value is not
                // read.
                if (routingContext.params["currentActivity"] == null) {
                    return Observable.just(
                        RoutingContexts.failure(
                            routingContext,
                            InvalidRoutingContextStateException("currentActivity key not populated.")
                        )
                    )
                }

                // markEventAccessed below is subscribed to but not awaited. Its result and errors are not
                // observed by this stage.
                val event = routingContext.params["event"] as EventDTO

                // load multievent db name
                productInstance().getAppComponent<AppInfoProvider>().dbName = event.id

                // save event
                productInstance().getAppComponent<CatalogProvider>()
                    .createRepository()
                    .markEventAccessed(event)
                    .subscribe()

                // reset pending tracker
                PendingTracker.getInstance().reset()

                // Without a cached event code, switching needs a connection
                val cachedEventCode = productInstance().getAppComponent<AppComponentImpl>()
                    .createScheduleStore()
                    .getCurrentDatabase()
                // If the device is offline and no current database is cached, the event cannot be
                // switched to. The dbName assigned above is cleared again so the event is not left
                // half selected.
                if (cachedEventCode == null && !NetworkUtils.isOnline()) {
                    // Show Alert
                    MessageBuilder.create()
                        .setMessage(StringIds.eventUnavailableOffline)
                        .show()


                    // Remove db name
                    Product.getInstance().getAppComponent<AppInfoProvider>().dbName = null

                    // Unlike the earlier checks, this failure carries no
                    // PipelineStageFailureCause.
                    return Observable.just(
                        RoutingContexts.failure(
                            routingContext,
                            PipelineStageFailedException(
                                "Event code is not available offline"
                            )
                        )
                    )
                }

                // Recording the id as currentEvent marks the selection for later stages in the
                // pipeline.
                updatedContext = routingContext.withParams(mapOf("currentEvent" to event.id))
            } else {
                // An event is already current, so selection is skipped, but the passwordless step
                // below still runs.
                updatedContext = routingContext
            }

            // Without passwordlessLoginRequired, the context is emitted right away. With it, token
            // and refresh are read as Strings; loginRequiredAction sets the flag only when both
            // keys are present.
            return Observable.create { emitter ->
                if (!updatedContext.params.containsKey("passwordlessLoginRequired")) {
                    emitter.onNext(updatedContext)
                    emitter.onComplete()
                } else {
                    val token = updatedContext.params["token"] as String
                    val refresh = updatedContext.params["refresh"] as String

                    val api = AttendeeApi.getInstance()
                    // The callback reports a nullable Boolean. Only true counts as success, so
                    // both null and false take the failure branch.
                    api.saveSyncTokens(token, refresh, object : BooleanCallback { override
                        fun onResult(success: Boolean?) {
                        if (success == true) {
                            // passwordlessResult records the successful token save for later
                            // stages.
                            emitter.onNext(updatedContext.withParams(mapOf("passwordlessResult" to success)))
                            emitter.onComplete()
                        } else {
                            // Remove db name
                            Product.getInstance().getAppComponent<AppInfoProvider>().dbName = null

                            // The dbName was cleared just above, so a failed token save does not
                            // leave the event selected. The stage then ends with a failure context
                            // rather than an error.
                            emitter.onNext(
                                RoutingContexts.failure(
                                    updatedContext,
                                    PipelineStageFailedException("Passwordless authentication failed")
                                )
                            )
                            emitter.onComplete()
                        }
                    }
                    })
                }
            }
        }
    }
}
