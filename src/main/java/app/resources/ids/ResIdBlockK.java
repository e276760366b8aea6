package app.resources.ids;

/**
 * Resource ID block K.
 */
public final class ResIdBlockK {
    /**
     * Resource ID.
     */
    public static final int resourceId = 0x7f12018c;
}
