/*
 * Holds the nullable page value passed in, unchanged, behind PageParam.
 */
package com.pritelor.library.feature.schedule.view.parse

open class DefaultPageParam(override val page: String?): PageParam
