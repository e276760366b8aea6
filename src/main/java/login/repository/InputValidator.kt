/*
 * Checks login form fields one at a time, each emitting an observable validation result.
 */
package login.repository

import io.reactivex.Observable
import login.model2.InputValidation

interface InputValidator {

    fun validateUsername(username: String): Observable<InputValidation>

    fun validateEmail(email: String): Observable<InputValidation>

    fun validatePassword(password: String): Observable<InputValidation>

}
