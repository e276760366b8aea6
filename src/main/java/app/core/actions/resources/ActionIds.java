package app.core.actions.resources;

/** Ids of the views the code reads by name. */
public final class ActionIds {
    public static final int position = R.id.position;
}
