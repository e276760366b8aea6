package app.survey.data

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter

/**
 * SQL written over several lines, as one line: indentation dropped, newlines turned into spaces.
 */
fun String.asSqlText(): String = trimIndent().replace('\n', ' ')

fun Boolean.booleanToInt(): Int = if (this) 1 else 0

fun Int.intToBoolean(): Boolean = this != 0

/**
 * A Flowable that runs [source] on each subscription; items are buffered.
 */
fun <T> createObservable(source: (FlowableEmitter<T>) -> Unit): Flowable<T> =
    Flowable.create({ source(it) }, BackpressureStrategy.BUFFER)
