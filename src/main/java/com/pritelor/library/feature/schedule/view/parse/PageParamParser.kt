/*
 * Turns a Uri into a PageParam; DefaultPageParamParser reads its page query parameter.
 */
package com.pritelor.library.feature.schedule.view.parse

import android.net.Uri

interface PageParamParser {
    fun parse(uri: Uri): PageParam
}
