package app.filters.value

/**
 * The name forms the preference key; the value is stored and also serves as the load default.
 */
data class FilterValue<T>(val filterName: String, val value: T)
