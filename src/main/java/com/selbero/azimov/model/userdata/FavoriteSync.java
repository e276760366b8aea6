package com.selbero.azimov.model.userdata;

import android.text.TextUtils;

import com.selbero.azimov.agenda.DateUtil;

import app.component.shortcut.ProductManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One feedback answer of an object (event serial, type code, question set, question), kept in
 * {@link DataExtensions}; set and question -1 make the object's marker row.
 */
public class FavoriteSync {

    private final String objectId;
    private final String type;
    private final long setId;
    private final long questionId;
    private final String storedJson;
    private final boolean sent;
    private JSONArray values;
    private boolean synced;
    private Runnable callback;

    public FavoriteSync(String objectId, String type, long setId, long questionId) {
        this.objectId = objectId;
        this.type = type;
        this.setId = setId;
        this.questionId = questionId;
        storedJson = DataExtensions.getAnswer(objectId, type, setId, questionId);
        sent = DataExtensions.isSynced(objectId, type, setId, questionId);
        try {
            values = TextUtils.isEmpty(storedJson) ? null : new JSONArray(storedJson);
        } catch (JSONException e) {
            values = null;
        }
    }

    /** An answer already sent can no longer be changed. */
    public boolean isRequired() {
        return sent;
    }

    public String getAnswerJson() {
        return storedJson;
    }

    public JSONArray getValues() {
        return values;
    }

    public void setValues(JSONArray values) {
        this.values = values;
    }

    public JSONArray getAnswer() {
        return values;
    }

    public void setAnswer(JSONArray values) {
        this.values = values;
    }

    public JSONArray toJsonArray() {
        return values == null ? new JSONArray() : values;
    }

    public void markDeclined() {
        values = new JSONArray().put("-1");
    }

    public void markSkipped() {
        values = new JSONArray().put("0");
    }

    /** Queues the object for feedback; execute() stores it and runs the callback. */
    public void queue(Runnable callback) {
        values = new JSONArray().put("1");
        this.callback = callback;
    }

    /** Queues the object as already known to the server (injected favorites): it is stored as sent. */
    public void queueExternal() {
        values = new JSONArray().put("1");
        synced = true;
    }

    public void execute() {
        DataExtensions.saveAnswer(objectId, type, questionId, setId, values,
                DateUtil.DateValue.now().toUtcDateTime(), synced);
        if (callback != null) {
            callback.run();
        }
    }

    public void save() {
        DataExtensions.saveAnswer(objectId, type, questionId, setId, values,
                DateUtil.DateValue.now().toUtcDateTime(), false);
    }

    /** Stores the answer and sends the pending answers now. */
    public void submit() {
        save();
        ProductManager.getInstance().getDefaultTracker().syncFeedback(null);
    }
}
