/*
 * Exception carrying a required message and an optional underlying cause, both exposed as
 * overridden properties.
 */
package com.pritelor.library.feature.surveys.view.error

data class SurveyPresentationException(
        override val message: String,
        override val cause: Throwable?
): Exception(message, cause)
