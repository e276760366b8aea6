/*
 * Describes a screen to open: a path plus an optional title, unique parameters, URI parameters and
 * tabs. equals checks every field, and hashCode folds the same fields with multiplier 31, counting
 * nulls as 0, so the two stay consistent.
 */
package app.component.shortcut

import org.json.JSONArray
import org.json.JSONObject

data class ScreenItem(
        val path: String,
        val title: String?,
        val uniqueParams: JSONObject?,
        val uriParams: String?,
        val tabs: JSONArray?) {
    override fun equals(other: Any?): Boolean
    {
        if (this === other)
            return true

        if (other !is ScreenItem)
            return false

        if (path != other.path)
            return false
        if (title != other.title)
            return false
        // uniqueParams and tabs are org.json objects, which compare by reference, so identical
        // JSON parsed twice does not match.
        if (uniqueParams != other.uniqueParams)
            return false
        if (uriParams != other.uriParams)
            return false
        if (tabs != other.tabs)
            return false

        return true
    }

    override fun hashCode(): Int
    {
        var result = path.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (uniqueParams?.hashCode() ?: 0)
        result = 31 * result + (uriParams?.hashCode() ?: 0)
        result = 31 * result + (tabs?.hashCode() ?: 0)
        return result
    }
}
