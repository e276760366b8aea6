/*
 * Declares the survey screens' texts as read-only strings for the login prompt, error and empty
 * states, details section and submit outcome.
 */
package app.resources.ids

/**
 * Texts of the survey screens.
 */
interface SurveyStrings {
    val loginTitle: String
    val loginSubtitle: String
    val loginCallToAction: String
    val errorTitle: String
    val errorSubtitle: String
    val emptyTitle: String
    val emptySubtitle: String
    val detailsSectionTitle: String
    val detailsSectionSubtitle: String
    val submitButtonTitle: String
    val submittedTitle: String
}
