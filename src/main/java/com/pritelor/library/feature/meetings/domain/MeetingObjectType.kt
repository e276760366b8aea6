package com.pritelor.library.feature.meetings.domain

import app.component.shortcut.ObjectType

/** The object type of meetings in object identifiers. */
val objectType = ObjectType("meeting")
