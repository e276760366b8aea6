package app.catalog.sort;

/**
 * Section key for matching event filtering labels to UI partitions.
 */
public class SectionKey implements Comparable<SectionKey> {

    /**
     * Plain-text label to use for the section headers.
     */
    private final String label;

    /**
     * Order in which to compare sections.
     */
    private final int order;

    /**
     * Creates a new section key with a text label
     * @param label text label
     */
    public SectionKey(String label) {
        this.label = label;
        // Order is always 0, so compareTo ranks every pair of keys as equal and never reorders
        // sections by itself.
        this.order = 0;
    }

    @Override
    public int compareTo(SectionKey o) {
        return Integer.compare(order, o.order);
    }

    /**
     * @return text label
     */
    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || SectionKey.class != o.getClass()) {
            return false;
        }
        SectionKey that = (SectionKey) o;
        return order == that.order && label.equals(that.label);
    }

    @Override
    public int hashCode() {
        // Hashes only the label; keys that are equal share a label because order is constant.
        return label != null ? label.hashCode() : 0;
    }
}
