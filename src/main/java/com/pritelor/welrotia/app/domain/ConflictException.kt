/*
 * Message-less validation failure, one subclass of sealed PersonalTimeValidationException.
 */
package com.pritelor.welrotia.app.domain

class ConflictException : PersonalTimeValidationException()
