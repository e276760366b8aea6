package app.search.tabs.helper;

import com.selbero.azimov.events.NavigationRequest;

/**
 * Resolves the request of a search tab.
 */
public interface GeneralHelper {

    /**
     * @return the request the tab shows, or null when the tab is left out.
     */
    NavigationRequest resolve(NavigationRequest request);
}
