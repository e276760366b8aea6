/*
 * Use case for requesting a login email, with the outcome reported as an observable.
 */
package login.repository

import io.reactivex.Observable
import login.model2.LoginOutcome

interface LoginEmailUseCase {

    fun sendLoginEmail(
            eventCode: String,
            email: String,
            token: String?
    ): Observable<LoginOutcome>
}
