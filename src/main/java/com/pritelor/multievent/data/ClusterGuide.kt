/*
 * Groups three ClusterEvent lists with a string-keyed meta map; `private` is backquoted because it
 * is a Kotlin keyword.
 */
package com.pritelor.multievent.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClusterGuide(
        val featured: List<ClusterEvent>,
        val events: List<ClusterEvent>,
        val `private`: List<ClusterEvent>,
        val meta: Map<String, Any>
)
