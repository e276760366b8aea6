package app.core.screens.search.results;

import com.selbero.azimov.contracts.ScreenHost;

/**
 * A search tab page that shows results for the query typed in the search screen.
 */
public interface SearchResultsTab extends ScreenHost {

    /**
     * Marks the tab as the one currently shown.
     */
    void setActive(boolean active);

    /**
     * Runs the search for the query; an empty query clears the results.
     */
    void setQuery(String query);
}
