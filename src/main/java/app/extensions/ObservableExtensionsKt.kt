package app.extensions

import g.a.r
import java.util.Optional
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.a3.h_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Converts a [Flow] into an Observable
 */
@JvmOverloads
fun <T : Any> Flow<T>.observable(context: CoroutineContext = EmptyCoroutineContext): r<T> {
    // With no context given, the empty coroutine context is used.
    return h_2.d(this, context)
}

/**
 * Converts a [Flow] into an Observable of Optional
 */
@JvmOverloads
fun <T : Any> Flow<T?>.observableOfOptional(context: CoroutineContext = EmptyCoroutineContext): r<Optional<T>> {
    // Nulls become Optional.empty(), so the stream only carries non-null values.
    return h_2.d(map { Optional.ofNullable(it) }, context)
}
