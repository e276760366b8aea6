package recommendations.app

import app.recommendation.sync.SyncDto

/**
 * Config-backed options for matching, the on-now section and sync sources.
 */
interface RecommendationSettings {

    fun respectsPermissions(): Boolean

    fun showAttendeeThumbnail(): Boolean

    /**
     * In milliseconds.
     */
    fun getOnNowShowBeforeStartOffset(): Long

    fun getSyncSources(): Set<SyncDto>

    fun showAddTagsButton(): Boolean

    /**
     * In milliseconds.
     */
    fun getOnNowHideWithTimeRemaining(): Long

    fun isOnNowEnabled(): Boolean

    /**
     * Returns a list of ordered criteria for matching.
     * Possible values: connection, category, tag
     */
    fun getMatchCriteria(): List<String>

    /**
     * Whether filler content is chosen randomly.
     */
    fun isFillerRandom(): Boolean

    /**
     * Maps identifiers in match criteria to custom values for display in the UI.
     */
    fun getMatchMapping(): Map<String, String>
}
