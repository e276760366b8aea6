package com.pritelor.core.user

/**
 * One immutable snapshot of the user held by [UserManager].
 */
class UserState(
    override val serial: Long,
    override val profile: ProfileData?,
    val linkedAccounts: List<RoleNames>,
    override val credentials: Set<Credential>
) : UserAccount2 {
    override val roles: List<RoleNames> get() = linkedAccounts
}
