/*
 * Reads two login options from Settings under fixed keys, each with a fallback argument; both
 * methods are open, so a subclass can replace either value.
 */
package login.config

import com.selbero.azimov.Settings

/**
 * Configuration - login settings read from Settings
 */
open class LoginConfig {

    open fun isMagicLinkEnabled(): Boolean {
        return Settings.getBoolean("CONFIG_login_magic_link_enabled", false)
    }

    open fun getRecaptchaWebpath(): String {
        return Settings.requireString("CONFIG_login_recaptcha_webpath", "recaptcha")
    }
}
