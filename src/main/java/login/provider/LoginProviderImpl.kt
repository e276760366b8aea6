/*
 * Supplies the login component's settings manager and its authentication service. Every read of
 * authSettings builds a new LoginManagerImpl from the product manager and the current
 * authenticator. The authenticator getter checks AttendeeApi again on each read.
 */
package login.provider

import app.component.shortcut.ProductManager
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.LoginPresenter
import login.LoginComponent
import login.api.LoginService
import login.manager.LoginManager
import login.manager.LoginManagerImpl

open class LoginProviderImpl(private val product: ProductManager) : LoginComponent {

    override fun onReady() {
    }

    override val authSettings: LoginManager
        get() = LoginManagerImpl(product, authenticator)

    open val authenticator: LoginService
        get() {
            // The AttendeeApi instance is used when it implements LoginService; otherwise
            // a fallback is created.
            val authenticator = AttendeeApi.getInstance()
            return if (authenticator is LoginService) {
                authenticator
            } else createFallbackAuthenticator()
        }

    /**
     * Open so subclasses can supply another fallback; this one returns a fresh LoginPresenter on
     * each call.
     */
    protected open fun createFallbackAuthenticator(): LoginPresenter {
        return LoginPresenter()
    }
}
