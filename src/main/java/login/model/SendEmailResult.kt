package login.model

/**
 * Result of sending a passwordless login email.
 *
 * @property success True if the email was sent successfully.
 * @property requestThrottled True if the request was throttled.
 */
data class SendEmailResult(
    val success: Boolean,
    val requestThrottled: Boolean = false
)
