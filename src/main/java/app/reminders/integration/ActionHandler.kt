/*
 * Plugs reminders into the actions framework through one descriptor keyed by
 * ContentType.ACTION_DATE. The stream reads each object's reminder status from component.store and
 * wraps it in a ReminderAction with no message. The renderer turns that status into a button, and
 * the handler flips the stored status and emits an action that carries a message. Because only
 * handled actions carry a message, only those pass takeOver.shouldHandle and show as a short
 * snackbar. The renderer and the handler share one lazily made repository, semantics, for all
 * their texts.
 */
package app.reminders.integration

import actions.core.ActionDescriptor
import actions.core.ActionItem
import actions.core.ActionKey
import actions.core.ActionStream
import android.app.Activity
import android.content.Context
import app.action.kind.ActionViewKind
import app.action.view.ActionViewFactory
import app.action.view.ActionViewModel
import app.component.shortcut.ObjectIdentifier
import app.core.action.framework.ActionRenderer
import app.core.action.framework.ActionTakeOver
import app.core.reminders.data.model.reminder.ReminderState
import app.core.reminders.data.model.reminder.ReminderStatus
import app.reminders.ReminderComponent
import com.selbero.azimov.PluralIds
import com.selbero.azimov.agenda.MessageBuilder
import com.selbero.azimov.agenda.MessageDuration.SnackbarDuration
import io.reactivex.Observable
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.asObservable
import kotlinx.coroutines.rx2.rxObservable
import shared.actions.core.model.view.ActionViewDefinition
import shared.core.actions.model.ActionViewStyle
import actions.core.ActionHandler as Handler

/** The action types of the reminders module (the key is also the detail-section type). */
enum class ContentType : ActionKey { ACTION_DATE }

/** The reminder state of one object as an action state, with the message its tap gives (null: none). */
data class ReminderAction(override val objectIdentifier: ObjectIdentifier, val status: ReminderStatus?, val message: String? = null) : ActionItem {
    /**
     * Matches the descriptor's key, which ties each item to this handler.
     */
    override val key: ActionKey get() = ContentType.ACTION_DATE
}

/**
 * The reminder action: its states come from the [ReminderComponent]'s store, and handling one
 * turns the reminder on, or off when it is on. A disabled reminder (session about to start) stays
 * as it is.
 */
open class ActionHandler(private val context: Context, private val component: ReminderComponent) : ActionDescriptor {

    override val key: ActionKey get() = ContentType.ACTION_DATE

    /**
     * This is created on first use by the renderer or the handler. It is then reused for every
     * message text.
     */
    private val semantics by lazy { component.createRepository() }

    /** A button with the reminder's state; a disabled reminder's tap only tells that it can't be set. */
    override val renderer = object : ActionRenderer<ReminderAction> {
        override fun render(action: ReminderAction, style: ActionViewStyle): ActionViewDefinition =
            ActionViewFactory.ViewModelFactoryHolder.getDefault().createView(context, action, style, when (action.status) {
                ReminderStatus.ReminderOn -> ActionViewModel(ActionViewKind.registered, semantics.getReminderOnMessage())
                ReminderStatus.ReminderDisabled -> ActionViewModel(ActionViewKind.mandatory, semantics.getReminderOffMessage())
                else -> ActionViewModel(ActionViewKind.neutral, semantics.getReminderOffMessage())
            })
    }

    /** Shows the message of a tap's outcome. */
    override val takeOver = object : ActionTakeOver<ReminderAction> {
        // Stream actions are built without a message, so only the handler's output is taken over.
        override fun shouldHandle(action: ReminderAction) = action.message != null

        override fun takeOver(activity: Activity, action: ReminderAction, callback: (ReminderAction) -> Unit) {
            MessageBuilder.from(activity).setMessage(action.message).setDuration(SnackbarDuration.SHORT).show()
        }
    }

    override val stream: ActionStream<ReminderAction> = object : ActionStream<ReminderAction> {
        // The first list is sent only after the store's observe flow completes, since toList waits
        // for it. States are keyed by identifier, and a later duplicate replaces an earlier one.
        // Each matching update then replaces one entry and resends the whole list, and updated
        // entries keep their place. For example, with [a On, b Off] and an update b On, the stream
        // sends [a On, b On].
        override fun getActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<ReminderAction>> = rxObservable {
            val states = component.store.observe(objectIdentifiers).toList()
                .associate { it.identifier to ReminderAction(it.identifier, it.status) }.toMutableMap()
            send(states.values.toList())
            component.store.updates.filter { it.identifier in objectIdentifiers }.collect {
                states[it.identifier] = ReminderAction(it.identifier, it.status)
                send(states.values.toList())
            }
        }

        // Sends every store update, for any object, one action at a time.
        override fun getActionStream(): Observable<ReminderAction> =
            component.store.updates.map { ReminderAction(it.identifier, it.status) }.asObservable()

        // Blocks the calling thread until the store answers.
        override fun getAction(objectIdentifier: ObjectIdentifier): ReminderAction = runBlocking {
            component.store.getReminder(objectIdentifier).let { ReminderAction(it.identifier, it.status) }
        }

        // Used before any stored state is known: reminder off, no message.
        override fun getDefaultAction(objectIdentifier: ObjectIdentifier) = ReminderAction(objectIdentifier, ReminderStatus.ReminderOff)
    }

    override val handler: Handler = object : Handler {
        // Toggles the stored status: On becomes Off, and Off or null becomes On. Disabled stays
        // Disabled and is not written back. The message follows the status that was saved, so it
        // reflects what the store returned. For On, the success text embeds the plural minutes
        // string. With minutesBefore 15, getQuantityString gets quantity 15 and format argument
        // 15.
        override fun handle(action: ActionItem): Observable<ActionItem> = rxObservable {
            val current = component.store.getReminder(action.objectIdentifier)
            val next = when (current.status) {
                ReminderStatus.ReminderOn -> ReminderStatus.ReminderOff
                ReminderStatus.ReminderDisabled -> ReminderStatus.ReminderDisabled
                else -> ReminderStatus.ReminderOn
            }
            val saved = if (next == current.status) current else component.store.setReminder(ReminderState(current.identifier, next))
            // This is read on every tap, so a changed setting shows in the next message.
            val minutes = component.createStorage().minutesBefore
            val message = when (saved.status) {
                ReminderStatus.ReminderOn -> semantics.getSetSuccessMessage(context.resources.getQuantityString(PluralIds.relative_minutes, minutes, minutes))
                ReminderStatus.ReminderDisabled -> semantics.getReminderDisabledMessage()
                else -> semantics.getReminderRemovedMessage()
            }
            send(ReminderAction(saved.identifier, saved.status, message))
        }
    }
}
