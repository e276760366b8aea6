package app.navigation.store

/**
 * Contract used for the navigation role table.
 */
object NavigationRoleTable {
    val tableName = "navigation_roles"
    val columns = arrayOf(
        "id",
        "navigation_id",
        "role_id"
    )
    /**
     * These indexes must match the positions in columns. Reordering one without the other reads
     * the wrong fields.
     */
    val idIndex = 0
    val navigationIdIndex = 1
    val roleIdIndex = 2
}
