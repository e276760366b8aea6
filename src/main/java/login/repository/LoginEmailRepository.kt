/*
 * Sends a login email through the remote service on the IO scheduler. It maps the result to a
 * LoginOutcome, emitted as a one-item Observable.
 */
package login.repository

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import login.model2.LoginOutcome
import login.remote.LoginService

open class LoginEmailRepository(private val loginService: LoginService) : LoginEmailUseCase {

    override fun sendLoginEmail(eventCode: String, email: String, token: String?): Observable<LoginOutcome> {
        return loginService.sendLoginEmail(eventCode, email, token)
                .subscribeOn(Schedulers.io())
                .map(LoginOutcomeMapper.instance)
                .toObservable()
    }
}
