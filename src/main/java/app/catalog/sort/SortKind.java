package app.catalog.sort;

/**
 * Sort type for multi-event catalog events.
 */
public class SortKind {

    /**
     * Codes 1 to 3 pick comparators and 0 or 2 pick sectioning; any other code gets the defaults.
     */
    private final int kind;

    /**
     * Default constructor to set the sort.
     *
     * @param kind sort parameter
     */
    public SortKind(int kind) {
        this.kind = kind;
    }

    /**
     * Returns the sort kind.
     *
     * @return sort key
     */
    public int getKind() {
        return kind;
    }
}
