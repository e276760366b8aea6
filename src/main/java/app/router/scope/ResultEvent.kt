package app.router.scope

import app.component.Payload
import app.router.screens.ComingSoonRoute
import app.router.screens.DebugRoute
import app.router.screens.EventGuideRoute
import app.router.screens.FirstScreenRoute
import app.router.screens.PipelineRoute
import com.pritelor.router.data.Route
import com.pritelor.router.data.RoutingContext
import com.pritelor.router.data.withError
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import java.net.URI

/**
 * The router component: routes a link (a deep link, a notification's or an in-app path) through
 * the routing scopes, and calls back with the final context. A finished context carries the
 * in-app path to open under "rawPath".
 */
open class ResultEvent : Payload {

    /** Tried in order; the last one takes any in-app path. */
    open val eventRouter: EventRouter? by lazy {
        ScopeRouter(listOf(DebugRoute(), ComingSoonRoute(), EventGuideRoute(), FirstScreenRoute(), EventLinkRoute(), PathRoute()))
    }

    open fun route(url: String, params: Map<String, Any?>, callback: (RoutingContext) -> Unit) {
        val rawPath = try {
            URI(url).let { uri -> (uri.rawPath ?: "") + (uri.rawQuery?.let { "?$it" } ?: "") }
        } catch (e: Exception) {
            url
        }
        eventRouter?.dispatchWithParams(url, params + ("rawPath" to rawPath), callback)
    }

    /**
     * A link into an event: scheme://event/<event code>/<path>. The event is found, checked and
     * selected (with login when it asks for one) before <path> opens.
     */
    class EventLinkRoute : PipelineRoute(
        scopePrefix = "/",
        pipelines = listOf(
            ValidatingPipeline(
                "Event link pipeline", listOf(
                    EventRoutingActions.currentEventAction(),
                    EventRoutingActions.eventExistsAction(),
                    EventRoutingActions.comingSoonAction(),
                    EventRoutingActions.deselectEventAction(),
                    EventRoutingActions.loginRequiredAction(),
                    EventRoutingActions.selectEventRouteAction()
                )
            )
        ),
        route = Route("*", "Opens a link of an event") { it }
    ) {
        override fun route(routingContext: RoutingContext): RoutingContext {
            val uri = routingContext.uri
            val segments = (uri.path ?: "").split('/').filter { it.isNotEmpty() }
            if (uri.host != "event" || segments.isEmpty()) {
                return routingContext.withError(Throwable("not an event link"))
            }
            val rest = "/" + segments.drop(1).joinToString("/") + (uri.rawQuery?.let { "?$it" } ?: "")
            return super.route(routingContext)
                .withParams(mapOf("eventCode" to segments[0], "rawPath" to rest))
        }
    }

    /** Any other link: the in-app path itself, with its screen under "fragment" (as the first screen's route gives it). */
    class PathRoute : PipelineRoute(scopePrefix = "", route = Route("*", "Opens an in-app path") {
        it.withParams(mapOf("fragment" to FragmentReplaceInfo(NavigationRequest(it.params["rawPath"]?.toString())).fragment))
    }) {
        /** A web page (http, https) is no in-app path: it matches no scope, so its opener sends it out of the app. */
        override fun route(routingContext: RoutingContext): RoutingContext =
            if (routingContext.uri.scheme?.startsWith("http") == true) routingContext.withError(Throwable("a web link"))
            else super.route(routingContext)
    }
}
