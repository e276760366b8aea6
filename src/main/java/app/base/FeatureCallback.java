package app.base;

/**
 * A friend of the social feature (row of the Friends table): id, name and picture urls; the
 * FeatureGate request and the friend rows carry it.
 */
public class FeatureCallback {

    public final String id;
    public final String name;
    public final String thumbUrl;
    public final String pictureUrl;

    public FeatureCallback(String id, String name, String thumbUrl, String pictureUrl) {
        this.id = id;
        this.name = name;
        this.thumbUrl = thumbUrl;
        this.pictureUrl = pictureUrl;
    }
}
