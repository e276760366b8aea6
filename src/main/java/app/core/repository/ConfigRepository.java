package app.core.repository;

import com.pritelor.core.user.UserState;

import app.component.Payload;

/**
 * The configuration component: holds the user state that the configuration of the chosen event is
 * read for (updated when another event is opened).
 */
public class ConfigRepository implements Payload {

    private final UserStateHolder userStateHolder = new UserStateHolder();

    public UserStateHolder getUserStateHolder() {
        return userStateHolder;
    }

    /** The latest user state. */
    public static class UserStateHolder {
        private UserState state;

        public void update(UserState state) {
            this.state = state;
        }

        public UserState get() {
            return state;
        }
    }
}
