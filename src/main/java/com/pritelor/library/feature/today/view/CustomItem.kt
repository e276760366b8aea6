package com.pritelor.library.feature.today.view

import app.component.shortcut.ObjectIdentifier

/**
 * A session row of the today list: its start and end text, title and subtitle.
 */
data class CustomItem(
    override val id: ObjectIdentifier,
    val times: Pair<String, String>,
    val title: String,
    val subtitle: String?,
) : ListItem
