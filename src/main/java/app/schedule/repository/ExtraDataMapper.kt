/*
 * Converts API ExtraDataItem lists into ExtraData; getKey gives an optional key string.
 */
package app.schedule.repository

import app.schedule.model2.ExtraData
import app.schedule.api.data.model.ExtraDataItem

interface ExtraDataMapper {
    fun map(extraDataItems: List<ExtraDataItem>): List<ExtraData>
    fun getKey(): String?
}
