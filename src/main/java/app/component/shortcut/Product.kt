package app.component.shortcut

/**
 * The name Kotlin callers use for the [ProductManager].
 */
typealias Product = ProductManager
