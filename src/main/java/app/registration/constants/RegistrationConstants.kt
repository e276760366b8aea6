package app.registration.constants

object RegistrationConstants {
    /** The object type of private sessions (UserDataRegistrationSource reads registrations of it). */
    const val sessionTypePrivate = "private_session"
}
