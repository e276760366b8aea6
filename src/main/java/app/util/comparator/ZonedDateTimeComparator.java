package app.util.comparator;

import java.time.ZonedDateTime;

import java.util.Comparator;

public class ZonedDateTimeComparator implements Comparator<ZonedDateTime> {
    /**
     * checks whether the two values are the same
     * returning null as less then a value
     * Two null values are equal
     */
    @Override
    public int compare(ZonedDateTime lhs, ZonedDateTime rhs) {
        if(null == lhs && null == rhs){
            return 0;
        }
        if(null == lhs){
            return -1;
        }
        if(null == rhs){
            return 1;
        }
        // compareTo orders by instant first, then by local date-time and zone, so equal instants
        // in different zones do not give 0.
        return lhs.compareTo(rhs);
    }
}
