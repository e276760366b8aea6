/*
 * Authentication contract: login emits Boolean results, logout completes.
 */
package login.repository

import io.reactivex.Completable
import io.reactivex.Observable

interface Authenticator {

    fun logout(): Completable

    fun login(username: String, password: String) : Observable<Boolean>

}
