/*
 * Immutable section title row shown as a header in the settings list.
 */
package app.beacon.settings;

class HeaderItem {

    public final String title;

    HeaderItem(String title) {
        this.title = title;
    }
}
