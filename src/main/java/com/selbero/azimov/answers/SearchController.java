package com.selbero.azimov.answers;

import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.listeners.ResultListener;
import com.selbero.azimov.services.AppExecutors;
import com.selbero.azimov.services.MessageSyncManager;
import com.selbero.azimov.database.SocialMessageStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the invoking of the service and filling the adapter
 */
public class SearchController {

    // the loaded messages
    List<Message2> items = new ArrayList<>();

    // the last known count of messages
    private int lastVersion = -1;

    // the query
    private String query = null;

    // The search service that will provide the callback with the
    // latest parsed data.
    private final MessageSyncManager searchService;
    /**
     * Bound once, so every fetch hands the service the same callback instance.
     */
    private final MessageSyncManager.MessagesCallback resultListener =
            SearchController.this::onServiceUpdate;

    // The message store
    private final SocialMessageStore repository;

    /**
     * Notified when the items change
     */
    private final ResultListener observer;

    /**
     * Create a controller reporting to the given listener
     */
    public SearchController(final ResultListener observer) {
        this.observer = observer;
        this.searchService = MessageSyncManager.getInstance();
        this.repository = new SocialMessageStore();
    }

    /**
     * Update the results
     */
    private void onServiceUpdate(List items) {
        // The list from the service is ignored; the store is re-read through onDataChanged on the
        // UI thread.
        UiUtils.runOnUiThread(SearchController.this::onDataChanged);
    }

    /**
     * Update the items
     */
    private void setItems(List<Message2> list) {
        items = list;
        observer.onResultsChanged();
    }

    /**
     * Load the items; runs in a background thread.
     */
    private void loadItems() {
        // Runs on the disk executor. items is replaced and observers notified only on the UI
        // thread.
        final List<Message2> list = repository.getTopLevelMessages();
        UiUtils.runOnUiThread(() -> setItems(list));
    }

    /**
     * Get the items
     */
    public List<Message2> getItems() {
        return items;
    }

    /**
     * Empty?
     */
    public boolean hasItems() {
        return !items.isEmpty();
    }

    /**
     * Invoke the search service
     */
    public void refresh() {
        searchService.fetchMessageList(resultListener, query, null);
    }

    /**
     * Invoke the search service
     */
    public void search(String spec) {
        // Unlike refresh, which passes a null spec, this sends both the query and spec.
        searchService.fetchMessageList(resultListener, query, spec);
    }

    /**
     * Set the query for the store
     */
    public void setQuery(String query) {
        this.query = query;
        // Also narrows the store, so loaded items follow the same query.
        repository.setFilterUuid(query);
        lastVersion = -1;
    }

    /**
     * Respond to data changed
     */
    public void onDataChanged() {
        // lastVersion holds the last pending count, and starts at -1 so the first call always
        // loads. An unchanged count skips the reload.
        if (repository.getPendingCount() != lastVersion) {
            lastVersion = repository.getPendingCount();
            AppExecutors.getDisk().execute(SearchController.this::loadItems);
        }
    }
}
