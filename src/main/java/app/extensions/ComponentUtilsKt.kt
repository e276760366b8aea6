/*
 * Provides Kotlin-friendly ways to fetch components from a Product. Every app-component variant
 * passes a Java Class to getComponent, and the screen variant passes one to getProvider.
 */
package app.extensions

import app.component.Payload
import app.component.shortcut.Product
import app.feature.Feature
import kotlin.reflect.KClass

/**
 * The [Product] instance
 */
val productInstance: Product
    get() = Product.getInstance()

fun productInstance(): Product = Product.getInstance()

fun <T : Payload> Product.getAppComponent(clazz: Class<T>): T = getComponent(clazz)

fun <T : Payload> Product.getAppComponent(kclass: KClass<T>): T = getComponent(kclass.java)

inline fun <reified T : Payload> Product.getAppComponent(): T = getComponent(T::class.java)

/**
 * Without this rename, the top-level function would have the same JVM signature, (Product,
 * KClass), as the extension function two lines above.
 */
@JvmName("getAppComponentOf")
fun <T : Payload> getAppComponent(product: Product, kclass: KClass<T>): T = product.getComponent(kclass.java)

fun <T : Payload> Product.getAppComponent2(kclass: KClass<T>): T = getComponent(kclass.java)

inline fun <reified T : Payload> getAppComponent2(product: Product): T = product.getComponent(T::class.java)

fun <T : Feature> Product.getScreenComponent(clazz: Class<T>): T = getProvider(clazz)

/**
 * Get the [T] app component from the [Product]
 */
operator fun <T : Payload> Product.get(kclass: KClass<T>): T {
    return getAppComponent(kclass.java)
}

/**
 * Get the [T] screen component from the [Product]
 */
@JvmName("getFeature")
operator fun <T : Feature> Product.get(kclass: KClass<T>): T {
    // Both get operators erase to the same JVM signature, so this one is renamed. Kotlin picks
    // between them by whether T extends Payload or Feature.
    return getScreenComponent(kclass.java)
}
