/*
 * Turns any error from the email request into an unsuccessful result, so the stream emits a value
 * instead of failing.
 */
package login.remote

import io.reactivex.functions.Function
import login.model.SendEmailResult

internal class LoginErrorMapper private constructor(): Function<Throwable, SendEmailResult> {

    override fun apply(throwable: Throwable): SendEmailResult {
        return SendEmailResult(false)
    }

    companion object {

        val instance = LoginErrorMapper()
    }
}
