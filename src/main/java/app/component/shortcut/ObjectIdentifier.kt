/*
 * Keys an object by type string and id. Equality and hashing ignore the subtype, so
 * ObjectType("event", "a") and ObjectType("event", "b") with the same id compare equal.
 */
package app.component.shortcut

data class ObjectIdentifier(
        val objectType: ObjectType,
        val id: String) {
    override fun equals(other: Any?): Boolean
    {
        if (this === other)
            return true

        if (other !is ObjectIdentifier)
            return false

        return when (objectType.type) {
            other.objectType.type -> return id == other.id
            else -> false
        }
    }

    override fun hashCode(): Int
    {
        var result = objectType.type.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }
}
