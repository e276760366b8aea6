package app.beacon.settings;

/**
 * One row of the beacon diagnostics screen: a title, its value and whether the check passes.
 */
public class SettingsItem {

    public final String title;
    public final String value;
    public final boolean enabled;

    public SettingsItem(String title, String value, boolean enabled) {
        this.title = title;
        this.value = value;
        this.enabled = enabled;
    }
}
