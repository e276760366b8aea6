package com.selbero.azimov.section;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.adapter.DetailCursorAdapter;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Editable section which can read the edited value from a data extension adapter
 */
public class EditableDataExtensionSection extends UrlSection implements FormValuesSource {

    /**
     * Creates the data extension section
     *
     * @param section  the section row
     * @param tabHost  the tab host owning this section
     * @param dataType the type of data item
     */
    public EditableDataExtensionSection(Cursor section, TabHost tabHost, DataObject dataType) {
        super(section, tabHost, dataType);
    }

    /**
     * Tries to read a radio group answer, returns the default if not available
     *
     * @param source the source
     * @param value  the default value
     * @return the value
     */
    private String readRadioAnswer(DetailCursorAdapter source, String value) {
        // Without an answer group the default comes back unchanged.
        RadioGroup group = source.getAnswerGroup();
        if (null != group) {
            try {
                // A missing "answers" array, or an index outside it, throws JSONException, which
                // is logged; the default is then kept.
                JSONArray strings = styleOptions.getJSONArray("answers");
                // When no button is checked the id is -1 (View.NO_ID), and findViewById returns
                // null for it, so the default stands.
                View answer = group.findViewById(group.getCheckedRadioButtonId());
                if (null != answer) {
                    // The tag holds the button's index into "answers". A negative index keeps the
                    // default.
                    int id = (int) answer.getTag(R.id.user_feedback_radio_button);
                    if (id >= 0) {
                        value = strings.getString(id);
                    }
                }
            } catch (JSONException ex) {
                LogUtil.logDebugWithError("EditableDataExtensionSection", "JSON ERROR", ex);
            }
        }
        return value;
    }

    /**
     * Tries to read a text field, returns the default if not available
     *
     * @param source the source adapter
     * @param value  the default value
     * @return the value to use
     */
    private String readTextValue(DetailCursorAdapter source, String value) {
        TextView view = source.getInputView();
        if (null != view) {
            // Any present input view wins, even when its text is empty. getValue relies on that
            // empty text to fall back to the radio group.
            value = view.getText().toString();
        }
        return value;
    }

    /**
     * Ensures the entered value is in the expected format.
     *
     * @param value the value
     * @return the sanitized value
     */
    private String sanitizeLink(String value) {
        // Only link-type headers are passed through UiUtils.ensureHttps. Every other header returns
        // the value as entered.
        switch (header) {
            case ACTION_WEB:
            case ACTION_LINKEDIN:
            case ACTION_FACEBOOK:
            case ACTION_TWITTER:
                value = UiUtils.ensureHttps(value);
                break;
        }
        return value;
    }

    /**
     * Replaces the data in the adapter with a single empty row when nothing was loaded
     *
     * @param loader   the cursor loader
     * @param newData  the loaded data
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor newData) {
        // Non-empty results take the normal path. Only an empty result is replaced.
        if (newData.getCount() > 0) {
            super.onLoadFinished(loader, newData);
        } else {
            // One blank row keeps an editable field on screen when nothing was stored. Its ids are
            // -1 and its text columns are empty strings.
            MatrixCursor replacement = new MatrixCursor(new String[]{"_id", "value", "title", "subtitle", "link", "picture_url", "table_name", "serial_ref"}, 1);
            replacement.addRow(new Object[]{-1, "", "", "", "", "", "", -1
            });

            // The adapter can be null, but rebuild still runs so the section refreshes either way.
            if (null != adapter) {
                adapter.swapCursor(replacement);
            }
            rebuild();
        }
    }

    /**
     * Returns a name and value for the current model
     *
     * @return the map with one value
     */
    @Override
    public Map<? extends String, ? extends String> getFormValues() {
        String name = getKey3();
        String value = getValue();
        Map<String, String> values = new HashMap<>();

        // A null or empty key gives an empty map. An empty value is still submitted under its key.
        if (UiUtils.isNotEmpty(name) && null != value) {
            values.put(name, sanitizeLink(value));
        }
        return values;
    }

    /**
     * Makes the adapter editable if it is not null
     *
     * @return the detail cursor adapter
     */
    @Override
    protected CursorAdapter2 createAdapter() {
        // The cast requires the parent adapter to be a DetailCursorAdapter.
        DetailCursorAdapter adapter = (DetailCursorAdapter) super.createAdapter();
        if (null != adapter) {
            adapter.enableEditing();
        }
        return adapter;
    }

    /**
     * Always visible, even when nothing was loaded, because an empty result still yields the blank
     * row.
     */
    @Override
    public CursorItem.Visibility getStatus() {
        return CursorItem.Visibility.VISIBLE;
    }

    /**
     * Returns the key to use in the map
     *
     * @return the key
     */
    public String getKey3() {
        return sectionKey;
    }

    /**
     * Returns the value to submit
     *
     * @return the value
     */
    public String getValue() {
        DetailCursorAdapter adapter = (DetailCursorAdapter) this.adapter;
        // The text input has priority. The radio group is read only when the text is empty.
        String value = readTextValue(adapter, "");

        //  try to find the value from a radio group
        if (TextUtils.isEmpty(value)) {
            value = readRadioAnswer(adapter, value);
        }
        return value;
    }


}
