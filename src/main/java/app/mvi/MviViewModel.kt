/*
 * Base view model for a one-way data flow. sendIntent pushes intents into a subject, each intent
 * is mapped to an Observable of partial states, and scan folds those into full states starting
 * from initialState. The resulting states are published through the states subject, and the
 * pipeline's subscription is disposed in onCleared.
 */
package app.mvi

import androidx.lifecycle.ViewModel
import app.mvi.intent.MviIntent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

abstract class MviViewModel<I : MviIntent, S : ViewState, PS : StateReducer<S>>
    : ViewModel() {

    protected open val intents: BehaviorSubject<I> = BehaviorSubject.create<I>()

    private val disposables = CompositeDisposable()

    /**
     * The pipeline is built on the first read of states, so initialState and initialIntent must be
     * ready by then. Because intents is a BehaviorSubject, only the latest intent sent before that
     * read is replayed, right after initialIntent.
     */
    val states: BehaviorSubject<S> by lazy {
        BehaviorSubject.create<S>().also { state ->
            intents.startWith(initialIntent)
                .flatMap(::mapIntent)
                .scan(initialState) { previousState, currentState ->
                    currentState.reduce(previousState)
                }
                .subscribeOn(Schedulers.io())
                .subscribe(state::onNext, state::onError, state::onComplete)
                .also { disposables.add(it) }
        }
    }

    protected abstract fun mapIntent(intent: I): Observable<PS>

    fun sendIntent(intent: I) {
        intents.onNext(intent)
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    protected abstract val initialState: S
    protected abstract val initialIntent: I
}
