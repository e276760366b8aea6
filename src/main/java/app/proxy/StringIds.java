/*
 * Holds two static integer constants that other code can reference by name.
 */
package app.proxy;

/**
 * Ids
 */
public final class StringIds {

    public static final int titleTextId = 2131296747;
    public static final int subtitleTextId = 2131297271;

}
