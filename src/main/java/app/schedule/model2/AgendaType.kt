/*
 * Gives a page its URL type string, with two built-in enum values.
 */
package app.schedule.model2

interface AgendaType {
    val urlType: String

    enum class AgendaTypeValue(override val urlType: String) : AgendaType {
        SCHEDULE("schedule"),
        MY_AGENDA("my_agenda")
    }
}
