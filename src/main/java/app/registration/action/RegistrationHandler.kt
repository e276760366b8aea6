/*
 * Bundles the registration action for the action registry: its key, its state stream, renderer and
 * take-over, with this object as the handler. The stream, renderer, take-over and controller are
 * built lazily from the component on first use and then reused.
 */
package app.registration.action

import actions.core.ActionDescriptor
import actions.core.ActionHandler
import actions.core.ActionItem
import actions.core.ActionKey
import actions.core.ActionStream
import android.content.Context
import app.registration.RegistrationComponent
import app.registration.action.source.RegistrationActionModel
import app.registration.action.source.RegistrationActionSource
import app.registration.state.RegistrationState
import app.registration.takeover.LoginTakeOver
import app.registration.takeover.RegistrationActionRenderer
import app.registration.takeover.RegistrationActionTakeOverRender
import io.reactivex.Observable
import kotlinx.coroutines.rx2.rxSingle

/**
 * The registration action as the action registry holds it: its key, the registration states of
 * sessions, and the handler that runs a tap (pending first, then the outcome).
 */
open class RegistrationHandler(
    private val context: Context,
    private val component: RegistrationComponent
) : ActionDescriptor, ActionHandler {

    override val key: ActionKey get() = RegistrationDetails.TYPE

    override val stream: ActionStream<RegistrationActionModel> by lazy { RegistrationActionSource(component.persistenceBridge) }

    override val handler: ActionHandler get() = this

    override val renderer by lazy { RegistrationActionRenderer(context, component.createTextProvider()) }

    override val takeOver by lazy { RegistrationActionTakeOverRender(LoginTakeOver(), component.createRepository()) }

    private val controller by lazy { component.createController() }

    override fun handle(action: ActionItem): Observable<ActionItem> {
        // Only RegistrationActionModel items are handled; any other ActionItem makes this cast
        // throw a ClassCastException.
        val model = action as RegistrationActionModel
        // rxSingle runs the suspending controller call on subscription, and cast widens the result
        // to ActionItem so startWith can put a PendingState copy first. Observers therefore see
        // pending, then the controller's outcome; RegistrationController.handle turns its
        // exceptions into a FailureState.
        return rxSingle { controller.handle(model) }
            .toObservable()
            .cast(ActionItem::class.java)
            .startWith(model.copy(state = RegistrationState.PendingState))
    }
}
