package app

/** Properties computed on first read (thread-safe), for delegation with `by`. */
object Lazies {
    fun <T> lazyProperty(initializer: () -> T): Lazy<T> = lazy(initializer)
}
