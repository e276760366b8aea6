/*
 * Converts an HTTP response into a send result: success means a 2xx code, and throttled is set
 * only for 429. A 429 reply yields success false, throttled true.
 */
package login.remote

import io.reactivex.functions.Function
import login.model.SendEmailResult
import retrofit2.Response

internal class LoginResponseMapper private constructor() : Function<Response<Void?>, SendEmailResult> {

    override fun apply(response: Response<Void?>): SendEmailResult {
        return SendEmailResult(response.isSuccessful, response.code() == 429)
    }

    companion object {

        val instance = LoginResponseMapper()
    }
}
