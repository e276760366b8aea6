package app.core.account;

import com.pritelor.core.user.UserState;
import com.selbero.azimov.model.UserPreferences;

import app.analytics.AnalyticsComponent;
import app.analytics.AnalyticsTrackUseCase;
import app.component.Payload;
import app.component.shortcut.ProductManager;
import app.core.account.sharing.SharingState;

/**
 * The user's privacy settings: the analytics sharing state, the analytics that records changes
 * to it, and the store that keeps it.
 */
public class ProfileController implements Payload {

    private final SharingState sharingState = new SharingState();

    private final ProfileStore profileStore = new ProfileStore();

    public SharingState getSharingState() {
        return sharingState;
    }

    public AnalyticsTrackUseCase getEventSink() {
        return ProductManager.getInstance().getComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase();
    }

    public ProfileStore getProfileStore() {
        return profileStore;
    }

    /**
     * Keeps the sharing state of the signed-in user.
     */
    public class ProfileStore {
        public void saveState(UserState state) {
            if (state != null) {
                UserPreferences.getDefault().putBoolean(SharingState.KEY_LOCKED, sharingState.isLocked());
            }
        }
    }
}
