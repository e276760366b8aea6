/*
 * Loads the tags for an id off the main thread and hands them to the attached TagsView on the UI
 * thread. requestTags optionally calls onSubscribe, then runs loadTags on the disk executor.
 * loadTags posts either reportError or deliverTags, and both drop the result when no view is
 * attached.
 */
package com.pritelor.core.fragment.tags;

import com.platform.core.presenter.BasePresenter;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.answers.TagsControllerImpl;
import com.selbero.azimov.contracts.SelectableItem;
import com.selbero.azimov.services.AppExecutors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TagsPresenter extends BasePresenter<TagsView> {

    private void loadTags(String id) {
        // A null, empty or blank id (for example "  ", which trims to length 0) is reported as an
        // error and nothing is loaded.
        if (id == null || id.trim().length() <= 0) {
            UiUtils.runOnUiThread(() -> reportError());
            return;
        }
        List<Tag> tags = new ArrayList<>();
        TagsControllerImpl tagsController = new TagsControllerImpl(id);
        Collection<SelectableItem> selectableTags = tagsController.getItems();
        // A null or empty item collection leaves the list empty, so the view still receives onNext
        // with no tags, then onComplete.
        if (selectableTags != null && !selectableTags.isEmpty()) {
            for (SelectableItem selectableItem : selectableTags) {
                tags.add(new Tag(selectableItem.getId(), selectableItem.getName()));
            }
        }
        UiUtils.runOnUiThread(() -> deliverTags(tags));
    }

    public void requestTags(String id, final boolean triggerSubscription) {
        final TagsView view = getView();

        if(triggerSubscription && view != null) {
            view.onSubscribe();
        }

        // Move the execution to background thread
        AppExecutors.getDisk().execute(() -> loadTags(id));
    }

    /**
     * The error sent is a new NullPointerException, and no onComplete follows it.
     */
    private void reportError(){
        final TagsView view = getView();

        // Means the view is attached and is ready to be used
        if(view != null) {
            // Dispatch the error
            view.onError(new NullPointerException());
        }
    }

    private void deliverTags(List<Tag> tags) {
        final TagsView view = getView();

        // Means the view is attached and is ready to be used
        if(view != null) {
            // Dispatch the result then complete
            view.onNext(tags);
            // onComplete always follows onNext here.
            view.onComplete();
        }
    }
}
