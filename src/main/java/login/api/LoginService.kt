package login.api

import g.a.b_2
import g.a.r

/**
 * Service interface for login operations
 */
interface LoginService {

    fun clearSession(): b_2

    /**
     * Both credentials go with the email request, and the reply carries a Boolean.
     */
    fun sendLoginEmail(
        username: String,
        password: String
    ): r<Boolean>
}
