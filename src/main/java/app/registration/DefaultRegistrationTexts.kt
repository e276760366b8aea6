package app.registration

import app.registration.strings.RegistrationMessages

/**
 * Default implementation for registration texts.
 */
class DefaultRegistrationTexts : RegistrationMessages
