/*
 * Adapts the login.api service, imported under another name, to Authenticator. Logout clears the
 * session, and login passes username then password to sendLoginEmail.
 */
package login.repository

import io.reactivex.Completable
import io.reactivex.Observable
import login.api.LoginService as AuthenticationService

open class DelegatingAuthenticator(private val authenticator: AuthenticationService) : Authenticator {

    override fun logout(): Completable {
        return this.authenticator.clearSession()
    }

    override fun login(username: String, password: String): Observable<Boolean> {
        return this.authenticator.sendLoginEmail(username, password)
    }
}
