/*
 * Builds each detail row as a FeedbackViewGroup wired to an AnswerTracker and the inherited
 * feedback options. It fills the row's content view and then registers the row with that tracker
 * so it can receive updates. Binding and all other behaviour come from DetailCursorAdapter.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.answers.AnswerTracker;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Share;
import com.selbero.azimov.view.FeedbackViewGroup;

import org.json.JSONObject;

public class MapAdapter extends DetailCursorAdapter {

    /** The map listener */
    private AnswerTracker mapListener;

    public MapAdapter(FragmentActivity context, Cursor cursor, String groupTitle, Share.ShareChannelType shareChannelType, boolean tagDetails, String controlId, JSONObject feedbackOptions, DataObject dataObject, AnswerTracker mapListener) {
        super(context, cursor, groupTitle, shareChannelType, tagDetails, controlId, feedbackOptions, dataObject);

        // Must be non-null by the time newView runs, since every new view is passed to it and
        // registered with it.
        this.mapListener = mapListener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

        // Get a new feedback view group
        final FeedbackViewGroup view = new FeedbackViewGroup(activity, mapListener, options);
        // setupView runs before the content view is fetched and populated, and registration comes
        // last, once the row is fully built.
        setupView(view);

        // Bind to the requested layout
        final ViewGroup content = (ViewGroup) getContentView(view);

        populateContent(content);

        // Register with the map listener to updates
        mapListener.registerView(view);

        return view;
    }
}
