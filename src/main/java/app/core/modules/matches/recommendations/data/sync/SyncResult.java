package app.core.modules.matches.recommendations.data.sync;

import app.recommendation.sync.RatingRequest;

import java.util.List;

/** The matches of a list sync; loggedIn: only the matches on now are shown; visible: the on-now choice is offered. */
public class SyncResult {
    private final List<RatingRequest> ratingRequests;
    private final boolean loggedIn;
    private final boolean visible;

    public SyncResult(List<RatingRequest> ratingRequests, boolean loggedIn, boolean visible) {
        this.ratingRequests = ratingRequests;
        this.loggedIn = loggedIn;
        this.visible = visible;
    }

    public List<RatingRequest> getRatingRequests() {
        return ratingRequests;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isVisible() {
        return visible;
    }
}
