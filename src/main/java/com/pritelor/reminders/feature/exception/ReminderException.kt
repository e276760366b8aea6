/*
 * Unchecked reminder error whose message and cause are both optional.
 */
package com.pritelor.reminders.feature.exception

open class ReminderException(
    override val message: String? = null,
    override val cause: Throwable? = null
): RuntimeException() {

}
