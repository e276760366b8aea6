/*
 * Validates login fields synchronously. Each method wraps one result in Observable.just, so
 * subscribers get a single item and then completion. Blank means empty or whitespace only.
 */
package login.repository

import io.reactivex.Observable
import login.config.LoginSemantics
import login.model2.InputValidation

class InputValidatorImpl : InputValidator {

    override fun validateUsername(username: String): Observable<InputValidation> {
        return Observable.just(
                when {
                    username.isBlank() -> InputValidation.Invalid(
                            LoginSemantics.emptyUsernameError
                    )
                    else -> InputValidation.Valid.instance
                }
        )
    }

    override fun validateEmail(email: String): Observable<InputValidation> {
        return Observable.just(
                when {
                    email.isBlank() -> InputValidation.Invalid(
                            LoginSemantics.emptyEmailError
                    )
                    // Runs after the blank check, so an empty email, which also lacks @, gets the
                    // empty-email message. "abc" gets the invalid message and "a@b" passes, since
                    // only the presence of @ is checked.
                    !email.contains("@") -> InputValidation.Invalid(
                            LoginSemantics.invalidEmailError
                    )
                    else -> InputValidation.Valid.instance
                }
        )
    }

    override fun validatePassword(password: String): Observable<InputValidation> {
        return Observable.just(
                when {
                    password.isBlank() -> InputValidation.Invalid(
                            LoginSemantics.emptyPasswordError
                    )
                    else -> InputValidation.Valid.instance
                }
        )
    }

}
