package app.survey.data

/**
 * Represents an object that a particular answer corresponds to.
 *
 * @property type object type
 * @property id object id
 */
data class LinkedObject(val type: String, val id: String)
