/*
 * Result of one field check: the shared Valid singleton, or Invalid with its message.
 */
package login.model2

sealed class InputValidation {

    class Valid private constructor() : InputValidation() {

        companion object {

            val instance = Valid()
        }
    }

    data class Invalid(
        val validationMessage: String
    ) : InputValidation()
}
