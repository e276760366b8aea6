/*
 * Body of a login-email request, sent with the Gson field names event_code and email. Two requests
 * are equal when both event code and email match, and the hash mixes the same two fields, so equal
 * requests hash alike.
 */
package login.remote

import com.google.gson.annotations.SerializedName

class LoginEmailRequest(
        @SerializedName("event_code") private val eventCode: String,
        @SerializedName("email") private val email: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is LoginEmailRequest) {
            return false
        }

        val request = other as LoginEmailRequest?

        return if (eventCode != request!!.eventCode) {
            false
        } else {
            email == request.email
        }

    }

    override fun hashCode(): Int {
        var result = eventCode.hashCode()
        result = 31 * result + email.hashCode()
        return result
    }

    override fun toString(): String {
        return "EBSendLoginEmailRequest(event=$eventCode, email=$email)"
    }
}
