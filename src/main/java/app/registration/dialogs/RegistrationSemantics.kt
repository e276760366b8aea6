package app.registration.dialogs

/**
 * Texts of the registration dialogs (drop/swap confirmation, local conflict alerts).
 */
interface RegistrationSemantics {
    val dropswapConfirmationTitle: String
    val dropswapConfirmationMessage: String
    val dropswapConfirmButton: String
    val dropswapCancelButton: String
    val conflictLockAlertTitle: String
    val conflictLockAlertMessage: String
    val conflictLockAlertConfirmButton: String
    val conflictMandatoryAlertMessage: String
}
