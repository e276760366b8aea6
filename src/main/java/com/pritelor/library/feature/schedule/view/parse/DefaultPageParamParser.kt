/*
 * Reads the decoded "page" query parameter from a Uri, yielding null when it is absent.
 */
package com.pritelor.library.feature.schedule.view.parse

import android.net.Uri

class DefaultPageParamParser: PageParamParser {
    override fun parse(uri: Uri): PageParam {
        return DefaultPageParam(uri.getQueryParameter("page"))
    }
}
