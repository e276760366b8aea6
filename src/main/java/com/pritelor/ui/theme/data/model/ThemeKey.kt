package com.pritelor.ui.theme.data.model

/**
 * The key of a themed value: the four '_'-separated parts of its resource name
 * (prefix_section_element_variant).
 */
data class ThemeKey(val prefix: String, val section: String, val element: String, val variant: String) {

    val resourceName: String
        get() = "${prefix}_${section}_${element}_$variant"
}
