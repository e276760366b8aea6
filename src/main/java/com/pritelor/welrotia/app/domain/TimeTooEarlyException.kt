/*
 * Another message-less PersonalTimeValidationException subclass, identified solely by its class.
 */
package com.pritelor.welrotia.app.domain

class TimeTooEarlyException : PersonalTimeValidationException()
