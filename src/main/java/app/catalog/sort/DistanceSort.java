package app.catalog.sort;

/**
 * Sort by distance from a location.
 */
@Deprecated
public class DistanceSort extends SortKind {

    /**
     * Creates the sort with kind 0.
     */
    protected DistanceSort() {
        // Coordinates start at 0.0, and SortComparators reads these package-private fields
        // directly.
        super(0);
    }

    /**
     * Location latitude.
     */
    double latitude;

    /**
     * Location longitude.
     */
    double longitude;
}
