/*
 * Three outcomes of sending a login email. Each has a private constructor and one shared instance,
 * so callers match on type.
 */
package login.model2

sealed class LoginOutcome {

    class EmailSent private constructor() : LoginOutcome() {
        companion object {
            val instance = EmailSent()
        }
    }

    class RateLimited private constructor() : LoginOutcome() {
        companion object {
            val instance = RateLimited()
        }
    }

    class Failed  private constructor() : LoginOutcome() {
        companion object {
            val instance = Failed()
        }
    }
}
