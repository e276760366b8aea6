package com.pritelor.library.feature.recommendations.screen.view.model;

import app.recommendation.sync.RatingRequest;
import com.selbero.azimov.model.DataObject;

import java.util.List;

/**
 * One cell of the recommendation list: a match (its rating request and data object), or a filler
 * (no request) that pads a row of its group. span is the share of the row it takes.
 */
public class ItemViewModel {
    private final RatingRequest request;
    private final DataObject dataObject;
    private final int span;

    public ItemViewModel(RatingRequest request, DataObject dataObject, int span) {
        this.request = request;
        this.dataObject = dataObject;
        this.span = span;
    }

    public RatingRequest request() {
        return request;
    }

    public DataObject dataObject() {
        return dataObject;
    }

    public DataObject getDataObject() {
        return dataObject;
    }

    public String getId() {
        return request.getObjectId();
    }

    /** What the object was matched on. */
    public List<String> getTags() {
        return request.getMatches();
    }

    public String getTitle() {
        return dataObject.name();
    }

    public String getSubtitle() {
        return dataObject.getSubtitle();
    }

    public String getPhrase() {
        return request.getRecommendationPhrase();
    }

    /** The object's picture, as its thumbnail is stored (description2). */
    public String getImageUrl() {
        return dataObject.getDescription2();
    }

    public int span() {
        return span;
    }

    public float getWeight() {
        return span;
    }

    /** Matches of one object type share a group. */
    public String groupId() {
        return dataObject == null ? null : dataObject.getTypeCode();
    }

    public boolean isFiller() {
        return request == null;
    }
}
