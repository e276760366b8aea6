package app.schedule.repository

import com.pritelor.component.shortcut.ObjectIdentifier
import app.schedule.model2.ScheduleRecommendation
import g.a.r

interface RecommendationFetcher {
    /**
     * Each result carries its objectIdentifier, so it can be matched to a requested identifier.
     */
    fun fetchRecommendations(objectIdentifiers: List<ObjectIdentifier>): r<List<ScheduleRecommendation>>
}
