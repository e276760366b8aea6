/*
 * Maps the app's push tag service onto Airship channel tags. A group is emulated by prefix: group
 * "p" owns every channel tag starting with "p/", and setTagGroup replaces that whole set, with
 * setTag as its single-value case. Each edit runs inside a UAirship.shared callback, so it waits
 * for Airship to be ready, and is committed through the channel tag editor's apply. removeTagGroup
 * assigns the named user instead of editing tags.
 */
package com.pritelor.push.urbanairship.service

import app.component.shortcut.ProductManager
import app.config.SettingsKt.isUrbanAirshipNamedUserEnabled
import app.notifications.AppComponent
import app.push.favtags.PushTagService
import com.urbanairship.UAirship

/**
 * Airship tag manager.
 */
class AirshipTagManager : PushTagService {

    /**
     * Adds a unique tag to a group.
     */
    override fun setTag(prefix: String, value: String?) {
        // A null value yields a null set, which only clears the group; setTag("team", "a") leaves
        // just "team/a".
        setTagGroup(prefix, value?.let {
            setOf(value)
        })
    }

    /**
     * Removes specific tags.
     */
    override fun removeTags(tags: Set<String>) {
        UAirship.shared {
            it.channel.editTags()
                    .apply {
                        // Inside apply the editor is the receiver, so these calls hit the tag
                        // editor, not this service.
                        removeTags(tags)
                        apply()
                    }
        }
    }

    /**
     * Removes all tags that start with the given prefix.
     */
    override fun removeTagsByPrefix(tag: String) {
        UAirship.shared {
            it.channel.editTags()
                    .apply {
                        // The prefix is matched without a slash, so "team" also removes
                        // "teammate".
                        removeTags(it.channel.tags.filter { t -> t.startsWith(tag) }.toSet())
                        apply()
                    }
        }
    }

    /**
     * Sets group tags.
     */
    override fun setTagGroup(prefix: String, tags: Set<String>?) {
        UAirship.shared {
            val channel = it.channel

            // With prefix "color" and channel tags {color/red, size/m}, this yields {color/red}.
            val tagsToDelete = channel.tags
                    .filter { it.startsWith("$prefix/") }.toSet()

            // Tags {"blue"} become {"color/blue"}; a null set stays null.
            val tagsToAdd = tags?.map { "$prefix/$it" }?.toSet()

            // Skips the edit when the group already matches, e.g. existing {color/blue} for
            // requested {"blue"}.
            if (tagsToDelete != tagsToAdd) {
                it.channel.editTags()
                        .apply {
                            removeTags(tagsToDelete)

                            // A null or empty request only clears the group.
                            if (tagsToAdd != null
                                    && tagsToAdd.isNotEmpty()) {
                                addTags(tagsToAdd)
                            }

                            // Removal and addition are committed together in one apply.
                            apply()
                        }
            }
        }
    }

    /**
     * Adds tags to the Airship API.
     */
    override fun addTags(tags: Set<String>) {
        UAirship.shared {
            it.channel.editTags()
                    .apply {
                        addTags(tags)
                        apply()
                    }
        }
    }

    /**
     * Removes a tag group.
     */
    override fun removeTagGroup(group: String?) {
        // Does nothing unless both the tags feature and the named-user setting are on.
        if(isTagsFeatureEnabled && isUrbanAirshipNamedUserEnabled()) {
            UAirship.shared {
                it.namedUser.id = group
            }
        }
    }

    /**
     * Returns if the 'tags' feature is enabled.
     */
    val isTagsFeatureEnabled: Boolean
        get() {
            // Read afresh from the product component on every access.
            return ProductManager.getInstance().getComponent(AppComponent::class.java).tagsFeature().isEnabled
        }

    /**
     * Removes a specific tag.
     */
    override fun removeTag(tag: String) {
        UAirship.shared {
            it.channel.editTags()
                    .apply {
                        removeTag(tag)
                        apply()
                    }
        }
    }
}
