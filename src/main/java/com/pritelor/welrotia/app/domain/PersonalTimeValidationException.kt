/*
 * Sealed unchecked base for time validation errors, so a when over its subclasses can be
 * exhaustive.
 */
package com.pritelor.welrotia.app.domain

sealed class PersonalTimeValidationException : RuntimeException()
