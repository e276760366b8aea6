package app.navigation.store

/**
 * Model that represents a single navigation role.
 */
data class NavigationRole(
    val id: Int,
    val navigationItemId: Int,
    val roleId: Int
)
