/*
 * Message-less PersonalTimeValidationException case, told apart from the others only by its type.
 */
package com.pritelor.welrotia.app.domain

class StartTimeAfterEndTimeException : PersonalTimeValidationException()
