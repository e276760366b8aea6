package contactme

/**
 * The screens of the contact-me flow: the request form, the reset while a submit is under way, and
 * the request's result.
 */
enum class ContactMeScreen { Form, Reset, Result }
