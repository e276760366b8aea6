/*
 * Maps a send result to a LoginOutcome. Success is checked first, so a successful result is
 * EmailSent even when marked throttled. An unsuccessful throttled one, such as a 429 reply, is
 * RateLimited, and anything else is Failed.
 */
package login.repository

import io.reactivex.functions.Function
import login.model.SendEmailResult
import login.model2.LoginOutcome

internal class LoginOutcomeMapper private constructor() : Function<SendEmailResult, LoginOutcome> {

    override fun apply(result: SendEmailResult): LoginOutcome {
        return if (result.success) {
            LoginOutcome.EmailSent.instance
        } else if (!result.success && result.requestThrottled) {
            LoginOutcome.RateLimited.instance
        } else {
            LoginOutcome.Failed.instance
        }
    }

    companion object {

        val instance = LoginOutcomeMapper()
    }
}
