package app.router.scope.matching

import java.net.URI

/**
 * Decides whether a router takes a uri, and the params the match gives.
 */
fun interface RouteMatcher {
    fun match(uri: URI): RouteMatch
}

class RouteMatch(val isMatch: Boolean, val params: Map<String, Any?> = emptyMap())
