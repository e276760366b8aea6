/*
 * Links one object identifier to an optional type and phrase and a list of recommendation ids.
 */
package app.schedule.model2

import app.component.shortcut.ObjectIdentifier

data class ScheduleRecommendation(val objectIdentifier: ObjectIdentifier, val recommendationType: String?, val recommendationPhrase: String?, val recommendationIds: List<String>)
