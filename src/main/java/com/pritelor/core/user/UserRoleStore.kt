package com.pritelor.core.user

import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Saves and reads the roles linked to the user.
 */
interface UserRoleStore {
    fun clearRoles(): Single<Boolean>
    fun getRoles(): Flowable<Role>
    fun saveRoles(roleList: List<Role>): Flowable<Role>
    fun observeRoles(): Flowable<RoleNames> = getRoles()
}
