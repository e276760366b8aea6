package app.schedule.model

/** A session the filters leave alone (private sessions): always shown, never counted as filterable. */
interface ExcludedFilterable : FilteredSessionItem
