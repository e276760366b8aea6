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
     * @param name the name used in the request.
     * @param email the email used in the request.
     * @param phone the phone used in the request.
     * @param company the company used in the request.
     * @param message the message of the request.
     * @return if the request was a success or failure.
     */
    fun submit(name: String, email: String, phone: String, company: String, message: String,
               locale: String) : Observable<ContactMeResult>
}
