package app.search.tabs.helper;

import com.selbero.azimov.events.NavigationRequest;

/**
 * Keeps every search tab as configured.
 */
public class DefaultGeneralHelper implements GeneralHelper {

    @Override
    public NavigationRequest resolve(NavigationRequest request) {
        return request;
    }
}
