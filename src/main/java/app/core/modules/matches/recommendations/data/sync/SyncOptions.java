package app.core.modules.matches.recommendations.data.sync;

/** Options of a list sync: only the matches on now (true) or all of them (false); null keeps the current choice. */
public class SyncOptions {
    private final Boolean onNow;

    public SyncOptions(Boolean onNow) {
        this.onNow = onNow;
    }

    public Boolean getOnNow() {
        return onNow;
    }
}
