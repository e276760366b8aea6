package app.schedule;

/** Ids of the styleable attributes the code reads by name. */
public final class StyleableRes {
    public static final int[] ExpandableView = R.styleable.ExpandableView;
    public static final int ExpandableView_titleTextSize = R.styleable.ExpandableView_titleTextSize;
    public static final int ExpandableView_titleTextStyle = R.styleable.ExpandableView_titleTextStyle;
}
