package com.selbero.azimov.format;

import android.text.format.DateUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.PluralIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.ArrayUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The relative time formatter will format times relative to a supplied reference time
 */
public class RelativeTimeFormatter {

    /**
     * The relative units
     */
    public enum RelativeUnit {
        // must be in order


        NOW(0l, PluralIds.relative_now),

        MINUTES(DateUtils.MINUTE_IN_MILLIS, PluralIds.relative_minutes),

        HOURS(DateUtils.HOUR_IN_MILLIS, PluralIds.relative_hours),

        DAYS(DateUtils.DAY_IN_MILLIS, PluralIds.relative_days),

        /**
         * TIMESTAMP carries no span or plural; format returns the timestamp before these -1 values
         * could reach formatUnit.
         */
        TIMESTAMP(-1l, -1);

        private final long timeInMillis;
        private final int pluralString;

        RelativeUnit(long timeInMillis, int pluralString) {
            this.timeInMillis = timeInMillis;
            this.pluralString = pluralString;
        }
    }

    /**
     * Builder class
     */
    public static class Builder {

        /**
         * When this stays null, the formatter falls back to every unit in declaration order.
         */
        private RelativeUnit[] units;
        /**
         * This must be set before formatting, because pickUnit reads its span for every call.
         */
        private RelativeUnit reference;
        private DateFormat dateFormat;
        /**
         * Left at 0 unless set, so differences are then measured from the epoch.
         */
        private long referenceTime;

        /**
         * Build the formatter
         * @return the formatter
         */
        public RelativeTimeFormatter build() {
            return new RelativeTimeFormatter(this);
        }

        /**
         * Set the reference
         * @param reference the unit from which on differences are shown as a timestamp
         * @return the builder
         */
        public Builder setReference(RelativeUnit reference) {
            this.reference = reference;
            return this;
        }

        /**
         * Set the reference time
         * @param time the reference time
         * @return the builder
         */
        public Builder setReferenceTime(long time) {
            this.referenceTime = time;
            return this;
        }

        /**
         * Set the date format to use
         * @param format the format
         * @return the builder
         */
        public Builder setDateFormat(DateFormat format) {
            this.dateFormat = format;
            return this;
        }

    }

    // the units are sorted
    private RelativeUnit[] units;

    // differences at or beyond this unit are shown as a timestamp
    private RelativeUnit reference;

    // the date format
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    // the reference point
    private  long referenceTime = 0;

    /**
     * Create the formatter from the builder
     * @param builder the builder
     */
    RelativeTimeFormatter(Builder builder) {
        units = builder.units;
        reference = builder.reference;
        // Without a builder format, the default "yyyy-MM-dd HH:mm:ss" US format is kept.
        if (builder.dateFormat != null) {
            dateFormat = builder.dateFormat;
        }
        referenceTime = builder.referenceTime;

        if (units == null) {
            units = RelativeUnit.values();
        }
    }

    /**
     * Format the unit
     * @param count the unit count
     * @param unit the unit
     * @return the formatted unit string
     */
    private String formatUnit(int count, RelativeUnit unit) {

        // get the plural
        String plural = Controller.getContext().getResources().getQuantityString(
                unit.pluralString,
                count,
                count < 0 ? -count : count);


        // The absolute count fills the format argument, so direction shows only through a prefix
        // (time before the reference) or a suffix (time after it). NOW gets neither.
        if (unit != RelativeUnit.NOW) {
            if (count < 0) {
                plural = Controller.getContext().getString(StringIds2.relative_prefix) + " " + plural;
            } else {
                plural = plural + " " + Controller.getContext().getString(StringIds2.relative_suffix);
            }
        }

        return plural;
    }

    /**
     * Format a timestamp
     * @return the reference time formatted with the date format
     */
    private String formatTimestamp() {
        // format with the formatter
        return dateFormat.format(new Date(referenceTime));
    }

    /**
     * Pick the relative unit
     * @param diff the difference
     * @return the value
     */
    private RelativeUnit pickUnit(long diff) {
        // NOW is returned when no larger unit fits at least twice.
        RelativeUnit ret = RelativeUnit.NOW;

        // always pick positive
        if (diff < 0) {
            diff = -diff;
        }

        // Spans at or past the reference unit become a timestamp. With reference DAYS, a 25 hour
        // difference gives TIMESTAMP.
        if (diff >= reference.timeInMillis) {
            return RelativeUnit.TIMESTAMP;
        }

        RelativeUnit[] visit = units;
        if (diff > 0) {
            // forward in time
            visit = units;
        } else {
            // no difference: visit the units in reverse
            visit = units.clone();
            ArrayUtils.reverse(visit);
        }

        // loop through all but now
        for(RelativeUnit unit : visit) {

            // now or timestamp shouldn't be selectable as units
            if (unit == RelativeUnit.NOW || unit == RelativeUnit.TIMESTAMP) {
                continue;
            }

            // This relies on ascending unit order. A unit is kept only while the difference holds
            // at least two of it. 90,000 ms / 60,000 = 1 stops at NOW. 150,000 ms gives 2, so
            // MINUTES; HOURS then gives 0 and ends the loop.
            if ((diff / unit.timeInMillis) <= 1) {
                break;
            }

            ret = unit;

        }

        return ret;
    }

    /**
     * Get the unit count
     * @param diff the diff
     * @param unit the unit
     * @return the count of the unit
     */
    private long unitCount(long diff, RelativeUnit unit) {
        if (unit == null) {
            return -1;
        }

        if (unit == RelativeUnit.NOW) {
            // this is forward or backwards in time - doesn't matter
            return 0;
        }

        // Integer division truncates toward zero and keeps the sign: -150,000 ms in MINUTES gives
        // -2.
        return diff / unit.timeInMillis;
    }

    /**
     * Format the actual time
     * @param time the time
     */
    public String format(long time) {
        // A positive difference means the time lies after the reference time.
        long diff = time - referenceTime;
        RelativeUnit unit = pickUnit(diff);

        if (unit == RelativeUnit.TIMESTAMP) {
            return formatTimestamp();
        }

        // The difference is below the reference span here, so the count stays small enough for an
        // int.
        int count = (int) unitCount(diff, unit);



        return formatUnit(count, unit);
    }
}
