/*
 * Names an object's type with an optional subtype. Equality and hashCode both use both fields, and
 * a null subtype hashes as 0 and equals only another null.
 */
package app.component.shortcut

data class ObjectType(val type: String, val subtype: String? = null) {
    override fun equals(other: Any?): Boolean
    {
        if (this === other)
            return true

        if (other !is ObjectType)
            return false

        if (type != other.type)
            return false
        if (subtype != other.subtype)
            return false

        return true
    }

    override fun hashCode(): Int
    {
        var result = type.hashCode()
        result = 31 * result + (subtype?.hashCode() ?: 0)
        return result
    }
}
