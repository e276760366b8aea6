/*
 * Turns inbox intents into state changes over a MessageSource. Load follows the source's message
 * stream. OpenItem emits a MessageOpened event for the row at its position, or, with no position,
 * takes one snapshot of the messages. Each Change reduces the previous InboxViewState. Events go
 * out on their own subject, apart from the state stream.
 */
package com.pritelor.push.feature.inbox.model

import app.core.push.inbox.source.MessageSource
import app.core.push.inbox.source.model.Message
import app.mvi.MviViewModel
import app.mvi.StateReducer
import com.pritelor.mvi.view.MviListModel
import com.pritelor.push.feature.inbox.intent.InboxIntent
import com.pritelor.push.feature.inbox.state.InboxEvent
import com.pritelor.push.feature.inbox.state.InboxViewState
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.Date

/** One row of the inbox. */
data class InboxItem(val id: String, val title: String, val description: String?, val sentTime: Date, val isRead: Boolean)

/**
 * The inbox's messages, newest first as the source gives them, kept up to date while the screen
 * lives; opening a row tells [events].
 */
open class InboxViewModel(private val source: MessageSource) :
    MviViewModel<InboxIntent, InboxViewState, InboxViewModel.Change>(), MviListModel<InboxIntent, InboxViewState, InboxEvent> {

    /**
     * Each change rewrites only its own fields of the previous state and keeps the rest.
     */
    sealed class Change : StateReducer<InboxViewState>() {
        object Loading : Change() {
            override fun reduce(previousState: InboxViewState) = previousState.copy(isLoading = true)
        }

        class Loaded(private val items: List<InboxItem>) : Change() {
            override fun reduce(previousState: InboxViewState) = previousState.copy(items = items, error = null, isLoading = false)
        }

        /**
         * The rows already shown are kept, so the error appears over the last list.
         */
        class Failed(private val error: Throwable) : Change() {
            override fun reduce(previousState: InboxViewState) = previousState.copy(error = error, isLoading = false)
        }
    }

    /**
     * A PublishSubject drops events sent while nobody listens, and late subscribers see only later
     * events.
     */
    private val eventSubject = PublishSubject.create<InboxEvent>()

    /**
     * isLoading starts true, so progress shows before the first change arrives.
     */
    override val initialState = InboxViewState(emptyList(), null, true, null)
    override val initialIntent: InboxIntent = InboxIntent.Load

    override fun mapIntent(intent: InboxIntent): Observable<Change> = when (intent) {
        // Load keeps following every later emission of source.messages.
        InboxIntent.Load -> load(source.messages.toObservable())
        is InboxIntent.OpenItem -> intent.position?.let { position ->
            states.value?.items?.getOrNull(position)?.let { eventSubject.onNext(InboxEvent.MessageOpened(it.id)) }
            // An out-of-range position or no state yet sends no event; either way the state is
            // left as it is.
            Observable.empty<Change>()
        } ?: load(source.messages.toObservable().take(1))
    }

    /**
     * Loading comes first; for a source emitting [m1, m2], the next change is Loaded with two
     * rows. An error ends the stream after one Failed change.
     */
    private fun load(messages: Observable<List<Message>>): Observable<Change> =
        messages.map<Change> { list -> Change.Loaded(list.map { InboxItem(it.id, it.title, it.description, it.sentDate, it.isRead) }) }
            .onErrorReturn { Change.Failed(it) }
            .startWith(Change.Loading)

    override fun process(intent: InboxIntent) = sendIntent(intent)

    override fun states(): Observable<InboxViewState> = states

    override fun events(): Observable<InboxEvent> = eventSubject
}
