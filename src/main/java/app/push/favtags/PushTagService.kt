package app.push.favtags

/**
 * Tag operations used by FavTagSync. Implementations receive the tag strings exactly as built
 * there.
 */
interface PushTagService {
    /**
     * Sets the tags of a tag group. A value of null clears the group.
     */
    fun setTagGroup(group: String, tags: Set<String>?)

    fun setTag(key: String, value: String?)

    fun addTags(tags: Set<String>)

    fun removeTagGroup(group: String?)

    fun removeTag(tag: String)

    fun removeTags(tags: Set<String>)

    fun removeTagsByPrefix(prefix: String)
}
