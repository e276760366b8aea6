package com.pritelor.core.user

import app.push.favtags.PushTagService
import io.reactivex.Flowable

/**
 * Replaces the stored roles of the user with a new list and tags the device with their ids.
 */
class KeyedRecord(private val repository: UserRoleStore, private val pushTagService: PushTagService?) {

    fun updateRoles(serial: Long, roles: List<RoleNames>): Flowable<RoleNames> =
        repository.clearRoles()
            .flatMapPublisher { repository.saveRoles(roles) }
            .doOnComplete { pushTagService?.setTagGroup("roles", roles.map { it.id }.toSet()) }
}
