package login.manager

import app.component.shortcut.ProductManager
import login.api.LoginService

/**
 * The login set-up built from the product and the service that logs the user in.
 */
open class LoginManagerImpl(private val product: ProductManager, private val authenticator: LoginService) : LoginManager
