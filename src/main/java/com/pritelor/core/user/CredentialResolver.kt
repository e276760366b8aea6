/*
 * Finds the first SyncCredential in an account's credentials, or in a UserManager's state, and
 * reads the state's profile. Each lookup returns null when the manager, state or matching
 * credential is absent.
 */
package com.pritelor.core.user

/**
 * Finds the event server (sync) credential and the profile of the current user.
 */
object CredentialResolver {

    /**
     * firstOrNull follows the set's iteration order; a null account or null credentials also give
     * null.
     */
    @JvmStatic
    fun resolve(account: UserAccount2?): SyncCredential? =
        account?.credentials?.firstOrNull { it is SyncCredential } as SyncCredential?

    @JvmStatic
    fun resolve(userManager: UserManager?): SyncCredential? = resolve(userManager?.state)

    @JvmStatic
    fun fromAccount(account: UserAccount2): SyncCredential? = resolve(account)

    @JvmStatic
    fun getCredential(userManager: UserManager?): SyncCredential? = resolve(userManager)

    @JvmStatic
    fun getProfileData(userManager: UserManager?): ProfileData? = userManager?.state?.profile
}

typealias UserCredential = SyncCredential

/**
 * Extension form of resolve(UserManager) for Kotlin callers.
 */
fun UserManager.getCurrentUser(): SyncCredential? = CredentialResolver.resolve(this)
