/*
 * Checked exception for API failures, with an optional message that defaults to null.
 */
package com.pritelor.welrotia.app.data

class WelroTiaApiException(message: String? = null) : Exception(message)
