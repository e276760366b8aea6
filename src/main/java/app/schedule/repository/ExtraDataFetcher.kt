package app.schedule.repository

import com.pritelor.component.shortcut.ObjectIdentifier
import app.schedule.model2.ExtraData
import g.a.r

interface ExtraDataFetcher {
    /**
     * Each returned ExtraData carries its own id, so results can be matched back to requested
     * identifiers.
     */
    fun fetchExtraData(objectIdentifiers: List<ObjectIdentifier>): r<List<ExtraData>>
}
