/*
 * Exposes two compile-time int constants that callers inline, so changes need recompiling them.
 */
package app.ui.res;

public final class ViewIds {
    public final static int firstViewId = 0x7f0a0005;

    public final static int secondViewId = 0x7f0a0039;
}
