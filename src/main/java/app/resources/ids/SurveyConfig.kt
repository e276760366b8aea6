/*
 * Supplies the survey server address and whether surveys are enabled.
 */
package app.resources.ids

interface SurveyConfig {

    fun getServerUrl(): String

    fun isEnabled(): Boolean
}
