/*
 * A Credential that carries a provider name along with a user id, tokens and an expiry. The init
 * block copies these into Credential's properties, and getProvider returns the provider given to
 * the constructor.
 */
package com.pritelor.core.user

/**
 * The user account.
 */
class UserAccount (
    mAccountProvider : String,
    userId: String,
    token: String?,
    refreshToken: String?,
    expiresAt: Long
) : Credential() {

    private val accountProvider : String = mAccountProvider

    override fun getProvider(): String? {
        return accountProvider
    }

    init {
        this.userId = userId
        this.token = token
        this.refreshToken = refreshToken
        this.expiresAt = expiresAt
    }
}
