/*
 * Holds a component, the KClass it is listed under, and an optional PayloadRunnable for it.
 */
package app.component

import kotlin.reflect.KClass

data class ComponentBundle<T : ComponentListener>(
    val kClass: KClass<T>,
    val component: T,
    val lazyInitializer: PayloadRunnable<T>? = null)
