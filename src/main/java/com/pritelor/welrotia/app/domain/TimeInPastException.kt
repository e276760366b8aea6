/*
 * Unchecked validation failure without a message, matched by type in handlers.
 */
package com.pritelor.welrotia.app.domain

class TimeInPastException : PersonalTimeValidationException()
