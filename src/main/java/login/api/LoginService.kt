/*
 * Declares two login operations as RxJava streams: one that only completes, and one that emits
 * Booleans for a username and password.
 */
package login.api

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Service interface for login operations
 */
interface LoginService {

    fun clearSession(): Completable

    fun sendLoginEmail(
        username: String,
        password: String
    ): Observable<Boolean>
}
