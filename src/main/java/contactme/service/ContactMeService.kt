package contactme.service

import app.ids.ContactMeResult
import io.reactivex.Observable

/**
 * A contact me service.
 */
interface ContactMeService{
    /**
     * Submit a contact request.
     *
     * @param objId the id of the object the request is about.
     * @param name the name (subtype) used in the request.
     * @param interest the reason of the request.
     * @param eventCode the code of the event.
     * @param ssoId the id of the signed-in user.
     * @param ssoToken the token of the signed-in user.
     * @return if the request was a success or failure.
     */
    fun submit(objId: String, name: String?, interest: String?, eventCode: String, ssoId: String,
               ssoToken: String) : Observable<ContactMeResult>
}
