package com.selbero.azimov.view;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.userdata.FavoriteSync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single choice among the event types linked to the event (the cursor set before bind): the key is
 * the event type serial, the label its title. The cursor is closed once read.
 */
public class EventTypeLinkFeedbackView extends RadioFeedbackView {

    private Cursor cursor;

    public EventTypeLinkFeedbackView(Context context) {
        super(context);
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public void bind(FeedbackQuestion question, FavoriteSync answer, JSONArray savedAnswer) {
        JSONArray choices = new JSONArray();
        try {
            while (cursor != null && cursor.moveToNext()) {
                choices.put(new JSONObject()
                        .put("key", cursor.getString(cursor.getColumnIndexOrThrow("serial")))
                        .put("name", cursor.getString(cursor.getColumnIndexOrThrow("title"))));
            }
            question.getConfig().put("choices", choices);
        } catch (JSONException e) {
            // keys and names are strings
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        super.bind(question, answer, savedAnswer);
    }
}
