/*
 * Dispatches a routing context, or a path plus params, and reports results through a callback.
 */
package app.router.scope

import com.pritelor.router.data.RoutingContext

interface EventRouter {
    fun dispatch(routingContext: RoutingContext, callback: (RoutingContext) -> Unit)
    fun dispatchWithParams(path: String, params: Map<String, Any?>, callback: (RoutingContext) -> Unit)
}
