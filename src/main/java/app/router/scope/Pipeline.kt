package app.router.scope

import io.reactivex.Observable
import app.router.scope.data.RoutingContext

internal interface Pipeline {

    /**
     * Takes the upstream context source and returns the one routing continues with.
     */
    fun pipe(parent: Observable<RoutingContext>): Observable<RoutingContext>
}
