package app.resources.ids;

/**
 * Resource ID block E.
 */
public final class ResIdBlockE {
    /**
     * Resource ID.
     */
    public static final int resourceId = 0x7f040138;
}
