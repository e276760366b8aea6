package login.model

import android.net.Uri

/**
 * Authentication configuration
 */
data class AuthConfig(
    val usePasswordlessLogin: Boolean = false,
    val passwordlessLoginRecaptchaUri: String = "",
    val forgotPasswordUri: Uri? = null,
    val forgotPasswordOpenExternal: Boolean = false
)
