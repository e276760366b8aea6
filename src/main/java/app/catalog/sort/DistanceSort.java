package app.catalog.sort;

/**
 * Sort by distance from a location.
 */
@Deprecated
public class DistanceSort extends SortKind {

    /**
     * Creates the sort with kind 1.
     */
    protected DistanceSort() {
        // Coordinates start at 0.0, and SortComparators reads these package-private fields
        // directly.
        super(1);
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
