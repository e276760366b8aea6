package e.c.websurveys.ui

import java.io.Serializable

/**
 * One tab: its title and surveys; [completed] tells which empty state the tab shows.
 */
data class WebSurveysListViewModel(
    val title: String,
    val surveys: List<SurveyList.Item>,
    val completed: Boolean
) : Serializable {

    object SurveyList {
        data class Item(val title: String, val url: String) : Serializable
    }
}
