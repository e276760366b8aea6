package login

import app.component.Payload
import login.manager.LoginManager

/**
 * Login Component - provides the login manager for the authentication module
 */
interface LoginComponent : Payload {
    /**
     * Login manager for authentication
     */
    val authSettings: LoginManager
}
