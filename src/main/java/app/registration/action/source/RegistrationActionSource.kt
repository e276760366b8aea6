/*
 * Wraps a RegistrationRepository as an ActionStream that pairs each registration result with a
 * RegistrationState. Batch lookups arrive as a Flow, are bridged to an Rx Observable and grouped
 * into lists. Change notifications pass straight through, single lookups block the caller, and
 * defaults skip the repository. Caught failures become FailureState models instead of stream
 * errors.
 */
package app.registration.action.source

import actions.core.ActionStream
import app.component.shortcut.ObjectIdentifier
import app.registration.state.RegistrationState
import com.pritelor.registration.api.RegistrationException
import com.pritelor.registration.api.RegistrationResult
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asObservable
import kotlinx.coroutines.runBlocking
import registration.conflict.RegistrationRepository

open class RegistrationActionSource constructor(
    protected val registrationRepository: RegistrationRepository,
) : ActionStream<RegistrationActionModel> {

    override fun getActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<RegistrationActionModel>> {
        // The request drops duplicate identifiers, but the catch block walks the original list, so
        // a repeated identifier gets repeated failure models. Models emitted before the failure
        // stay in the stream. Results are batched into lists of at most 1,000 or per 400 ms
        // window, whichever fills first, and empty windows are discarded.
        return registrationRepository.getRegistrations(objectIdentifiers.toSet())
            .map { RegistrationActionModel(it, RegistrationState.ResolvedState) }
            .catch { cause ->
                // On failure, report every requested identifier as failed with the cause
                objectIdentifiers
                    .asFlow()
                    .map { RegistrationResult(it) }
                    .map { RegistrationActionModel(it, RegistrationState.FailureState(cause)) }
                    .let { failureStates ->
                        emitAll(failureStates)
                    }
            }
            .asObservable()
            .buffer(400, TimeUnit.MILLISECONDS, 1_000)
            .filter(List<RegistrationActionModel>::isNotEmpty)
    }

    override fun getActionStream(): Observable<RegistrationActionModel> {
        // Consecutive equal models are dropped, so repeated identical change events reach
        // subscribers once.
        return registrationRepository.observeChanges()
            .map { RegistrationActionModel(it, RegistrationState.ResolvedState) }
            .distinctUntilChanged()
    }

    override fun getAction(objectIdentifier: ObjectIdentifier): RegistrationActionModel {
        // runBlocking holds the calling thread until the suspending lookup finishes. Only
        // RegistrationException becomes a failure model; other exceptions propagate.
        return runBlocking {
            try {
                // A null lookup result is reported as a failure with no cause.
                registrationRepository.get(objectIdentifier)?.let { registration ->
                    RegistrationActionModel(
                        registration = registration,
                        state = RegistrationState.ResolvedState
                    )
                } ?: RegistrationActionModel(
                    registration = RegistrationResult(objectIdentifier),
                    state = RegistrationState.FailureState(null),
                )
            } catch (e: RegistrationException) {
                RegistrationActionModel(
                    registration = RegistrationResult(objectIdentifier),
                    state = RegistrationState.FailureState(e),
                )
            }
        }
    }

    override fun getDefaultAction(objectIdentifier: ObjectIdentifier): RegistrationActionModel {
        // Builds an idle placeholder without querying the repository.
        return RegistrationActionModel(
            registration = RegistrationResult(objectIdentifier),
            state = RegistrationState.IdleState,
        )
    }
}
