package com.selbero.azimov.fragments;

/**
 * The feedback tabs. Each tab is a FeedbackListFragment whose arguments carry its TabType under
 * "FeedbackViewPager_Fragment.KEY_TAB_TYPE".
 */
public class FeedbackTabs {

    public enum TabType {
        PENDING,
        COMPLETED
    }
}
