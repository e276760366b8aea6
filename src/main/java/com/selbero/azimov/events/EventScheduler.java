/*
 * Hides the data object of a navigation request when it is not selectable; requests without a data
 * object are ignored.
 */
package com.selbero.azimov.events;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;

public class EventScheduler {

    public void addToSchedule(final NavigationRequest nr) {
        final DataObject dataObject = nr.getDataObject();
        if (dataObject != null && !dataObject.isSelectable()) {
            dataObject.onHide(Controller.getAppContext());
        }
    }
}
