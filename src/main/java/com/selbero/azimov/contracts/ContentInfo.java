package com.selbero.azimov.contracts;

import java.util.Date;

/**
 * generic information about a content item.
 *
 */
public interface ContentInfo {

    /**
     * get the content name.
     *
     * @return the content name.
     */
    String getName();

    /**
     * get the content url.
     *
     * @return the content url.
     */
    String getUrl();

    /**
     * get the content date.
     *
     * @return the content date.
     */
    Date getDate();
}
