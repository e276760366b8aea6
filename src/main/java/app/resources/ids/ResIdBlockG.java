package app.resources.ids;

/**
 * Resource ID block G.
 */
public final class ResIdBlockG {
    /**
     * Resource ID.
     */
    public static final int firstResourceId = 0x7f08018c;
    /**
     * Resource ID.
     */
    public static final int secondResourceId = 0x7f08018d;
}
