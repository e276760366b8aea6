package app.callback2

/**
 * A Utility Consumer interface for dealing with two values
 */
fun interface PairConsumer<A, T> {
    /**
     * Takes both values in one call, and can be written as a Kotlin lambda.
     */
    fun accept(a: A, value: T)
}
