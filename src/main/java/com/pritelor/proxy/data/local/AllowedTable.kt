package com.pritelor.proxy.data.local

import com.selbero.azimov.types.FavoriteStatus

/** The Allowed table (AccessRestrictionUpdater): the allowed value of the events that stay hidden. */
object AllowedTable {
    @JvmStatic
    fun deniedValue(): Int = FavoriteStatus.invisible.columnValue
}
