/*
 * Holds one static integer constant that other code can reference by name.
 */
package app.proxy;

public final class LayoutIds {

    public static final int playbackLayoutId = 2131493175;

}
