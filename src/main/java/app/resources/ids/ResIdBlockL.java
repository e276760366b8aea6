package app.resources.ids;

/**
 * Resource ID block L.
 */
public final class ResIdBlockL {
    /**
     * Index into {@link #resourceIds}.
     */
    public static final int indexFirst = 0;
    /**
     * Index into {@link #resourceIds}.
     */
    public static final int indexSecond = 1;
    /**
     * Index into {@link #resourceIds}.
     */
    public static final int indexThird = 2;

    /**
     * Resource IDs.
     */
    public static final int[] resourceIds = { 0x7f040165, 0x7f040166, 0x7f040167 };
}
