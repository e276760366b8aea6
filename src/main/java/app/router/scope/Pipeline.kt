package app.router.scope

import io.reactivex.Observable
import com.pritelor.router.data.RoutingContext

interface Pipeline {

    /**
     * Takes the upstream context source and returns the one routing continues with.
     */
    fun pipe(parent: Observable<RoutingContext>): Observable<RoutingContext>
}

/**
 * A pipeline of one path prefix: it matches a context (resolve) before it pipes it.
 */
interface RoutingScope : Pipeline {
    fun resolve(routingContext: RoutingContext): RoutingContext
}
