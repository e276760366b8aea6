package app.preferences.store.settings;

/**
 * Values describing the running product (the versions of its modules, ...), handed on to each
 * registered store.
 */
public interface Settings {

    void register(Store store);

    void setValue(String key, String value);

    /**
     * Keeps the values somewhere they can be read later.
     */
    interface Store {
        void setValue(String key, String value);
    }
}
