package com.selbero.azimov.view;

import android.view.Gravity;
import android.view.View;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.Ellipsizable;
import com.selbero.azimov.events.AttendeeTag;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.DataObject;

/**
 * Tag container for the ellipsed items
 */
@Deprecated
public class EllipseTagView extends TagView implements Ellipsizable {

    /**
     * The count of hidden items shown in the tag text.
     */
    private int ellipseSize;
    private DataObject dataObject;

    /**
     * A constructor of the TagView
     *
     * @param dataObject   Data object
     * @param numOthers    Number of others
     * @param navigationRequest Navigation request
     */
    public EllipseTagView(DataObject dataObject, int numOthers,
                          NavigationRequest navigationRequest) {
        // The tag is keyed by the data object's serial as a string.
        super(new AttendeeTag("" + dataObject.getSerial()), navigationRequest, null);
        this.ellipseSize = numOthers;
        // ellipseSize must already be set here because getTagText reads it; dataObject is not
        // needed for the text.
        bindText();
        this.dataObject = dataObject;
    }

    /**
     * Sets the data object for load operations
     *
     * @param dataObject Data object to set
     */
    public void setDataObject(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setEllipseSize(int size) {
        this.ellipseSize = size;
        // The text is rebuilt immediately so the shown count follows the new size.
        bindText();
    }

    @Override
    protected void openTagList() {
        // A tap loads the data object asynchronously instead of opening a list.
        dataObject.loadAsync();
    }

    @Override
    protected void applyStyle() {
        setBackgroundResource(ResourceIds.ELLIPSE_TAG_BACKGROUND);
        // Equal 4dp padding on all sides, converted to pixels.
        final int padding = UiUtils.dpToPx(4);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected String getTagText() {
        // The hidden count is formatted into the localized string.
        return getContext().getString(StringIds2.ELLIPSE_TAG_FORMAT, ellipseSize);
    }
}
