/*
 * Stand-in for recyclerviewfastscroller's section indicator (xyz.danoz, its Central build needs the old
 * android.support classes): what a fast scroller tells the bubble beside its handle while it is dragged.
 */
package xyz.danoz.recyclerviewfastscroller.sectionindicator;

public interface SectionIndicator<T> {
    /** Where the handle is, 0 (top) to 1 (bottom). */
    void setProgress(float progress);

    /** The adapter's section at the handle. */
    void setSection(T section);
}
