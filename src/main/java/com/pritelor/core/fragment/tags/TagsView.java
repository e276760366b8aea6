package com.pritelor.core.fragment.tags;

import app.callback.ResultObserver;

import java.util.Collection;

/**
 * Receives tag lists from TagsPresenter and handles taps on a tag.
 */
public interface TagsView extends ResultObserver<Collection<Tag>> {

    /**
     * Navigates to a tag list.
     * @param tagId the tag id
     */
    void showTagList(final String tagId);
}
