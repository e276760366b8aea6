/*
 * Sends one contact request to a remote API and exposes the outcome as an RxJava Observable. The
 * call runs in a coroutine on the injected scope, and its result or error is pushed into the
 * Observable's emitter.
 */
package app.core.proxy.contactme

import app.ids.ContactMeResult
import contactme.service.ContactMeService
import com.pritelor.proxy.contactme.data.ContactMeInterestData
import com.pritelor.proxy.contactme.data.ProxyContactMeData
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeRequest
import com.pritelor.proxy.retrofit.ProxyApiClientFactory
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ProxyContactMeService(
    private val apiServiceProvider: ProxyApiClientFactory = ProxyApiClientFactory(),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob()),
) : ContactMeService {

    override fun submit(
        objId: String,
        name: String?,
        interest: String?,
        eventCode: String,
        ssoId: String,
        ssoToken: String
    ): Observable<ContactMeResult> {
        // A null name is sent as an empty string.
        val contactMeData = ProxyContactMeData(
            id = objId,
            name = name ?: "",
            interest = ContactMeInterestData(interest)
        )
        val request =
            ProxySubmitContactMeRequest(
                attendeeId = ssoId,
                sMap = ssoToken,
                postData = contactMeData
            )

        // Observable.create runs this block on each subscribe, so every subscriber triggers its
        // own POST; errors thrown by the call reach the handler and are passed on with tryOnError.
        return Observable.create { emitter ->
            coroutineScope.launch(CoroutineExceptionHandler { _, error -> emitter.tryOnError(error) }) {
                val response = async {
                    apiServiceProvider.createApi().postContactMe(request, eventCode)
                }.await()

                // The result is true only when the body is present and its status equals
                // "Success"; a null body or any other status yields false, not an error.
                emitter.onNext(ContactMeResult(response.body()?.status == "Success"))
                emitter.onComplete()
            }
        }
    }
}
