/*
 * Adds nothing to ComponentListener; PayloadTask accepts only payloads of this type.
 */
package app.component;

public interface Payload extends ComponentListener {
}
