/*
 * Exposes a nullable page value; PageParamParser.parse returns this type.
 */
package com.pritelor.library.feature.schedule.view.parse

interface PageParam {
    val page: String?
}
