package app.schedule;

/** Ids of the drawables the code reads by name. */
public final class ResDrawable {
    public static final int carouselDivider = R.drawable.carouselDivider;
}
