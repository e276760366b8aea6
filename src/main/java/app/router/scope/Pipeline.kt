package app.router.scope

import g.a.r
import app.router.scope.data.RoutingContext

internal interface Pipeline {

    /**
     * Takes the upstream context source and returns the one routing continues with.
     */
    fun pipe(parent: r<RoutingContext>): r<RoutingContext>
}
