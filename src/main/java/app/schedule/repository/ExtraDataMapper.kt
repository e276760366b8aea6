package app.schedule.repository

import app.schedule.model2.ExtraData
import com.pritelor.library.feature.schedule.data.source.remote.ExtraDataItem

interface ExtraDataMapper {
    fun map(extraDataItems: List<ExtraDataItem>): List<ExtraData>
    /**
     * getKey may return null, so callers must handle a mapper with no key.
     */
    fun getKey(): String?
}
