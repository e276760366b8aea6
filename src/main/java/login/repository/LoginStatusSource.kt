/*
 * Source of the auth configuration the login flow observes.
 */
package login.repository

import io.reactivex.Observable
import login.model.AuthConfig

interface LoginStatusSource {

    fun observeLoginStatus(): Observable<AuthConfig>

}
