package app.core.modules.matches.recommendations.data.sync;

import app.recommendation.sync.RecommendationMapper;
import app.recommendation.sync.RecommendationsRequestDto;
import io.reactivex.Observable;
import recommendations.app.RecommendationsAppComponent;

/**
 * Syncs the recommendation list: the stored matches of the request's object types, then the fresh
 * ones, limited to the on-now window when that was chosen. The choice is kept for later syncs without options.
 */
public class RecommendationFeed {
    private final RecommendationsAppComponent component;
    private boolean onNow;

    public RecommendationFeed(RecommendationsAppComponent component) {
        this.component = component;
    }

    public Observable<SyncResult> sync(SyncRequest request) {
        Boolean choice = request.getOptions().getOnNow();
        if (choice != null) {
            onNow = choice;
        }
        boolean current = onNow;
        return component.createMatchesUseCase()
                .execute(new RecommendationsRequestDto(request.getFilters(), null, null, !current))
                .map(response -> new SyncResult(new RecommendationMapper().toDtos(response.getItems()),
                        current, component.getSettings().isOnNowEnabled()));
    }
}
