package app.beacon;

import android.os.Parcelable;

/**
 * Priorities can be compared and passed in a Parcel.
 */
public interface Prioritized extends Comparable<Prioritized>, Parcelable {

    /**
     * Get the numeric priority value of the object
     *
     * @return an integer
     */
    int getPriority();
}
