package app.callback;

/**
 * Base callback contract.
 */
public interface CallbackBase {
}
