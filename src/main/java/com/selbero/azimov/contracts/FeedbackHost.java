package com.selbero.azimov.contracts;

import org.json.JSONArray;

/**
 * A host component that can react to feedback changes.
 * <p>
 * <ul>
 * <li>checking if feedback is supported</li>
 * <li>toggle visibility of feedback</li>
 * <li>be notified of feedback changes</li>
 * </ul>
 */
public interface FeedbackHost {
    /**
     * Is feedback supported?
     *
     * @return {@code true} if it supports feedback {@code false} otherwise.
     */
    boolean isFeedbackEnabled();

    /**
     * Set feedback visibility.
     *
     * @param visible {@code true} to make the feedback visible {@code false} otherwise.
     */
    void setFeedbackVisible(final boolean visible);

    FeedbackListener getFeedbackChangeListener();

    /**
     * Set feedback changed listener
     *
     * @param listener the listener to set.
     */
    void setFeedbackChangeListener(final FeedbackListener listener);

    /**
     * Is the feedback empty?
     *
     * @return {@code true} if the feedback is empty {@code false} otherwise.
     */
    boolean isFeedbackEmpty();


    /**
     * Listener for feedback changes.
     */
    public interface FeedbackListener {
        /**
         * Called when feedback has changed.
         *
         * @param visible  whether the feedback is visible.
         * @param sections the feedback data.
         */
        void onFeedbackChanged(final boolean visible, final JSONArray sections);
    }
}
