package app.matches.feature

/** Texts of the matches screen: bottom bar, empty states, rating dialog and its answers. */
interface ActionStrings {
    val onNow: String
    val showAll: String
    val emptyViewNoResultsTitle: String
    val emptyViewLoginSubtitle: String
    val attendeesPermissionViewSubtitle: String
    val noPermissionAttendeeList: String
    val tagBadgeTitle: String
    val cancelButton: String
    val alertTitle: String
    val alertMessage: String
    val positiveButton: String
    val positiveConfirmationMessage: String
    val negativeButton: String
    val negativeConfirmationMessage: String
    val notSuccessfulResponseMessage: String
    val descriptionMatches: String
}
