/*
 * Turns coroutine Flows into RxJava 2 Observables, with overloads usable from Java.
 */
@file:JvmName("ObservableExtensionsKt")

package app.extensions

import io.reactivex.Observable
import java.util.Optional
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.rx2.asObservable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Converts a [Flow] into an Observable
 */
@JvmOverloads
fun <T : Any> Flow<T>.observable(context: CoroutineContext = EmptyCoroutineContext): Observable<T> {
    return asObservable(context)
}

/**
 * Converts a [Flow] into an Observable of Optional
 */
@JvmOverloads
fun <T : Any> Flow<T?>.observableOfOptional(context: CoroutineContext = EmptyCoroutineContext): Observable<Optional<T>> {
    // RxJava 2 cannot emit null, so each null value becomes an empty Optional instead of ending
    // the stream with an error.
    return map { Optional.ofNullable(it) }.asObservable(context)
}
