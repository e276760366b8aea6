/*
 * Immutable survey record holding a display title, a completion flag and its URL.
 */
package e.c.websurveys.model

data class WebSurvey(
        val title: String,
        val isComplete: Boolean,
        val url: String
)
