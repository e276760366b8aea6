package com.pritelor.core.user

/**
 * The user account.
 */
class UserAccount (
    mAccountProvider : String,
    userId: String,
    expiresAtText: String?,
    providerName: String?,
    expiresAt: Long
) : Credential() {

    /**
     * Fixed when the account is constructed.
     */
    private val accountProvider : String = mAccountProvider

    override fun getProvider(): String? {
        return accountProvider
    }

    init {
        // The user id is stored as the credential token.
        token = userId
        this.expiresAtText = expiresAtText
        this.providerName = providerName
        this.expires = expiresAt
    }
}
