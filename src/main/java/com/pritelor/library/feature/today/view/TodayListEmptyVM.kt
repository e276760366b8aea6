package com.pritelor.library.feature.today.view

import com.pritelor.library.feature.schedule.view.session.ScheduleTitledItem
import java.time.ZonedDateTime

/**
 * View model for an empty list row.
 */
data class TodayListEmptyVM(override val title: String, override val day: ZonedDateTime?) :
    ScheduleTitledItem {

    override val subtitle: String = ""
    /**
     * Every empty row shares this key, so list diffing treats any two of them as the same item.
     */
    override val key: Any = Instance

    /**
     * Constant key for this item.
     */
    object Instance
}
