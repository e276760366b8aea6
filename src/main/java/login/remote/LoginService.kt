/*
 * Contract for sending an event's login email with an optional token.
 */
package login.remote

import io.reactivex.Single
import login.model.SendEmailResult

interface LoginService {

    fun sendLoginEmail(eventCode: String, email: String, token: String?): Single<SendEmailResult>

}
