/*
 * PersonalTimeValidationException subclass carrying no message or data, only its type.
 */
package com.pritelor.welrotia.app.domain

class TimeTooLateException : PersonalTimeValidationException()
