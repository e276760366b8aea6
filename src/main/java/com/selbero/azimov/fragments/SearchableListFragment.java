/*
 * Base for search-result tabs whose results come from a cursor loader. setQuery wraps the text in
 * a SearchQuery, and onQueryChanged ignores a repeat of lastQuery. performSearch turns text that
 * is too short into a null query, puts it in a Bundle and passes it to the subclass's
 * restartLoader. onCreateLoader reads the query back under the same key and hands it to
 * createSearchLoader. Subclasses fill the shared MergeAdapter in addSections.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;

import com.selbero.azimov.PluralIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.SqlCursorLoader;

import app.core.screens.search.results.SearchResultsTab;

/**
 * Support for all-backed-by-Cursor-Loader list fragments with search bar.
 */
public abstract class SearchableListFragment extends BaseDataFragment implements SearchResultsTab {

    /**
     * Starts null, so the first query always differs and triggers a search.
     */
    protected String lastQuery = null;

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Must match the key performSearch writes. The value is null when the typed text was
        // shorter than the minimum.
        String query = bundle.getString("com.selbero.azimov.fragments.Se.LOADER_ARG_TEXT");
        return createSearchLoader(id, query);
    }

    protected abstract SqlCursorLoader createSearchLoader(int id, String query);

    @Override
    protected void setupContent() {

        // The subclass adds its sections before the adapter is attached to the list.
        com.commonsware.cwac.merge.MergeAdapter adapter = new com.commonsware.cwac.merge.MergeAdapter();

        addSections(adapter);

        setListAdapter(adapter);
        getListView().setFastScrollEnabled(false);
        setEmptyText(getString(StringIds2.noSearchResults));
        setHasOptionsMenu(true);
    }

    protected abstract void addSections(com.commonsware.cwac.merge.MergeAdapter adapter);

    /**
     * Returns the search title
     */
    protected String formatSectionTitle(int total, String query) {
        // With 3 results and query "jazz", the title is the plural text for 3, then the separator,
        // then "jazz", all upper-cased.
        String title = getResources().getQuantityString(PluralIds.searchResults,
                total, total);

        title += getString(
                StringIds2.searchTitleSeparator);

        title += query;

        return title.toUpperCase();
    }

    protected abstract int getMinQueryLength();

    protected abstract void restartLoader(Bundle args);

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
    }

    protected void onQueryChanged(SearchQuery query) {
        String currentQuery = query.text;

        // Calling setQuery twice with "abc" searches only once; only a change of text restarts the
        // loader.
        if (!currentQuery.equals(lastQuery)) {
            lastQuery = currentQuery;
            performSearch(currentQuery);
        }
    }

    public void performSearch(String query) {

        // Length is checked on the trimmed text, but the untrimmed text is what gets stored. With
        // a minimum of 3, " ab " becomes null while " abc" is kept as is.
        query = query.trim().length() < getMinQueryLength() ? null : query;

        Bundle args = new Bundle();
        args.putString("com.selbero.azimov.fragments.Se.LOADER_ARG_TEXT", query);
        restartLoader(args);
    }

    @Override
    public void setActive(boolean active) {
        // Only options-menu visibility follows the active flag.
        setMenuVisibility(active);
    }

    @Override
    public void setQuery(String query) {
        onQueryChanged(new SearchQuery(query));
    }

    public static class SearchQuery {
        public String text;

        public SearchQuery(String text) {
            this.text = text;
        }
    }
}
