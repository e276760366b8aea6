/*
 * Gives read access to one item's descriptive fields: names, labels, dates, URLs, notes, duration,
 * timestamp, read and completed state, and flags checked by index. It also has mutators that set
 * the active state or stamp a long value against an int flag, plus clear and reset calls.
 */
package com.selbero.azimov.contracts;

import java.util.Date;

public interface ItemDetails {
    int getIndex();

    int getCount();

    String getName();

    String getLabel();

    Date getDate();

    String getSummary();

    String getKey();

    String getCategory();

    String getSubtitle();

    String getUrl();

    String getNote();

    String getDescription();

    long getDuration();

    boolean isRead();

    boolean isCompleted();

    boolean hasFlag(int flagIndex);

    Date getUpdatedDate();

    boolean isEnabled();

    void clear();

    boolean isVisible();

    void setActive(boolean active);

    void setStamp(int flag, long stamp);

    long getTimestamp();


    String getImageUrl();

    void reset();

    String getCode();
}
