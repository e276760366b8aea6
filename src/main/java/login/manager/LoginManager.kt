package login.manager

/**
 * The login set-up of the product.
 */
interface LoginManager
