/*
 * Marks types that expose an ObjectIdentifier, a type plus id key.
 */
package app.component.shortcut

interface Identifiable {

    val identifier: ObjectIdentifier
}
