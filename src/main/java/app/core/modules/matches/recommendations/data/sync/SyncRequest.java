package app.core.modules.matches.recommendations.data.sync;

import app.recommendation.sync.ObjectTypeDto;

import java.util.List;

/** A sync of the recommendation list titled title, of the matches of the object types filters. */
public class SyncRequest {
    private final String title;
    private final List<ObjectTypeDto> filters;
    private final SyncOptions options;

    public SyncRequest(String title, List<ObjectTypeDto> filters, SyncOptions options) {
        this.title = title;
        this.filters = filters;
        this.options = options;
    }

    public String getTitle() {
        return title;
    }

    public List<ObjectTypeDto> getFilters() {
        return filters;
    }

    public SyncOptions getOptions() {
        return options;
    }
}
