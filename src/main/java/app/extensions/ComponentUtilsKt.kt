package app.extensions

import app.component.Payload
import app.component.shortcut.Product
import app.screen.Feature
import kotlin.reflect.KClass

/**
 * The [Product] instance
 */
val productInstance: Product
    get() = Product.getInstance()

/**
 * Get the [T] app component from the [Product]
 */
fun <T : Payload> Product.get(kclass: KClass<T>): T {
    // This overload is chosen when T is a Payload and resolves an app component.
    return getAppComponent(kclass.java)
}

/**
 * Get the [T] screen component from the [Product]
 */
fun <T : Feature> Product.get(kclass: KClass<T>): T {
    // This overload is chosen when T is a Feature and resolves a screen component.
    return getScreenComponent(kclass.java)
}
