package com.pritelor.core.user

/**
 * A role linked to the user: its id and its display name (the "roles_map" of the login reply).
 */
data class RoleNames(val id: String, val name: String) {
    fun toName(): String = name
}

typealias Role = RoleNames
