/*
 * Exposes one compile-time int constant that callers inline, so changing it means recompiling
 * them.
 */
package app.ui.res;

public final class LayoutIds {
    public final static int layoutId = 0x7f0f000d;
}
