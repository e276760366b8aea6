/*
 * Plugs interests into the action framework under the interests key. The stream turns the
 * interactor's records into InterestActionItem lists and single updates, and the handler toggles
 * an object's interest through the interactor.
 */
package app.interests.actions

import actions.core.ActionDescriptor
import actions.core.ActionHandler
import actions.core.ActionItem
import actions.core.ActionKey
import actions.core.ActionStream
import android.content.Context
import app.component.shortcut.ObjectIdentifier
import app.interests.InterestsComponent
import app.interests.actions.items.InterestActionItem
import app.interests.data.InterestRecord
import app.interests.data.InterestState
import io.reactivex.Observable
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.rx2.rxObservable
import kotlinx.coroutines.runBlocking

/**
 * The interest action: its states come from the component's interactor, and handling an action
 * toggles the object's interest.
 */
open class InterestsActions(private val context: Context, private val component: InterestsComponent) : ActionDescriptor {

    /**
     * Lazy, so the component's interactor is read only when an action is first streamed or
     * handled.
     */
    private val interactor by lazy { component.interestsInteractor }

    override val key: ActionKey = InterestsActionType

    override val stream: ActionStream<InterestActionItem> = object : ActionStream<InterestActionItem> {
        override fun getActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<InterestActionItem>> = rxObservable {
            // Keyed by object, so a later record for the same object replaces the earlier one
            // while the objects keep the order in which they were first seen.
            val states = LinkedHashMap<ObjectIdentifier, InterestActionItem>()
            interactor.getInterests(objectIdentifiers).collect {
                states[it.objectIdentifier] = InterestActionItem(it)
                // Sends the whole list built so far after each record, so subscribers see it grow,
                // for example one item and then two.
                send(states.values.toList())
            }
        }

        override fun getActionStream(): Observable<InterestActionItem> = Observable.create { emitter ->
            val job = interactor.onUpdate { emitter.onNext(InterestActionItem(it)) }
            emitter.setCancellable { job.cancel() }
        }

        // Blocks the calling thread until the source answers; objects without a record get the
        // default action.
        override fun getAction(objectIdentifier: ObjectIdentifier): InterestActionItem =
            runBlocking { interactor.getInterest(objectIdentifier) }?.let { InterestActionItem(it) }
                ?: getDefaultAction(objectIdentifier)

        override fun getDefaultAction(objectIdentifier: ObjectIdentifier) =
            InterestActionItem(InterestRecord(objectIdentifier, InterestState.NotInterested))
    }

    override val handler: ActionHandler = object : ActionHandler {
        override fun handle(action: ActionItem): Observable<ActionItem> = rxObservable {
            // When toggle returns null (an unknown object or a state that cannot change), the
            // observable completes without emitting.
            interactor.toggle(action.objectIdentifier)?.let { send(InterestActionItem(it)) }
        }
    }
}
