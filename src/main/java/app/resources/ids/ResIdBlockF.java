package app.resources.ids;

/**
 * Resource ID block F.
 */
public final class ResIdBlockF {
    /**
     * Resource ID.
     */
    public static final int resourceId = 0x7f070260;
}
