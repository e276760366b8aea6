package app.analytics.events.search.results

import app.analytics.tracking.EventSink

/**
 * Analytics record for the results of a search in one section (session, venue, entity, attendee).
 */
class SearchResultsEvent(query: String, category: String, count: Int) : EventSink {

    override val name = "search_results.v1"

    override val parameters: Map<String, Any> = mapOf("query" to query, "category" to category, "count" to count)
}
