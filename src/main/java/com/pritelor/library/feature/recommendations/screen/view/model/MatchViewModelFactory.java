package com.pritelor.library.feature.recommendations.screen.view.model;

import app.recommendation.sync.RatingRequest;
import com.selbero.azimov.model.DataObject;

import java.util.ArrayList;
import java.util.List;

/** Turns rating requests into list cells (one slot each) and back; makes the fillers of a row. */
public class MatchViewModelFactory {

    public List<ItemViewModel> createItem(List<RatingRequest> requests) {
        List<ItemViewModel> items = new ArrayList<>();
        for (RatingRequest request : requests) {
            DataObject object = DataObject.createFromShortType(request.getObjectType().getCode(),
                    Long.parseLong(request.getObjectId()));
            items.add(new ItemViewModel(request, object, 1));
        }
        return items;
    }

    /** A filler of the match's group, as wide as the match. */
    public ItemViewModel nextFiller(ItemViewModel match) {
        return new ItemViewModel(null, match.dataObject(), match.span());
    }

    public RatingRequest toRatingRequest(ItemViewModel item) {
        return item.request();
    }

    public List<RatingRequest> toDomain(List<ItemViewModel> items) {
        List<RatingRequest> requests = new ArrayList<>();
        for (ItemViewModel item : items) {
            if (!item.isFiller()) {
                requests.add(item.request());
            }
        }
        return requests;
    }
}
