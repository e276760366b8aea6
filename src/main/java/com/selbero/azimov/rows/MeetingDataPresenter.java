/*
 * Meeting pages keep every section of DataPresenter unchanged except the header, which
 * createHeader builds as a DetailCell from the same cursor, host and item.
 */
package com.selbero.azimov.rows;

import android.database.Cursor;

import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.section.DetailCell;

import app.detail.DetailFeatureApi;

/**
 * The sections of a meeting's page: its header is a DetailCell.
 */
public class MeetingDataPresenter extends DataPresenter {

    public MeetingDataPresenter(DataObject item, TabHost host, DetailFeatureApi feature) {
        super(item, host, feature);
    }

    @Override
    protected CursorItem createHeader(Cursor c) {
        return new DetailCell(c, host, item);
    }
}
