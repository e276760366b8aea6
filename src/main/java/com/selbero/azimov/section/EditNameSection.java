package com.selbero.azimov.section;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selbero.azimov.R;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.types.HeaderType;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.ThemeUtils.ColorBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * A header for editing an attendee first and last name
 */
public class EditNameSection extends HeaderSection implements FormValuesSource {
    /**
     * Both fields are assigned only in bindHeader. getFormValues needs bindHeader to have run
     * first.
     */
    private EditText firstNameField, lastNameField;

    /**
     * Creates the view, with the given header type
     *
     * @param section  the section config
     * @param tabHost  the tab host
     * @param dataType the type of data being used
     */
    public EditNameSection(Cursor section, TabHost tabHost, DataObject dataType) {
        super(section, tabHost, dataType);
    }

    @Override
    protected View bindHeader(HeaderType type, View container, int alignment) {
        View header = View.inflate(container.getContext(), R.layout.attendee_edit_header, null);
        firstNameField = header.findViewById(R.id.detail_first_name);
        firstNameField.setText(getFirstName());
        // The first name field takes focus as soon as the header is built.
        firstNameField.requestFocus();

        lastNameField = header.findViewById(R.id.detail_last_name);
        lastNameField.setText(getLastName());

        ColorBuilder colorBuilder = ColorBuilder.of(getContext());
        colorBuilder.setColor(StringIds.headerTextColor);
        // A null color means none is configured, so both fields keep the layout's text color.
        Integer color = colorBuilder.getColor();

        if (null != color) {
            firstNameField.setTextColor(color);
            lastNameField.setTextColor(color);
        }

        // A TITLE header shows no image. headerImage is cleared and the image container is removed
        // from layout.
        if (getHeaderType() == HeaderType.TITLE) {
            headerImage = null;
            header.findViewById(R.id.image_container).setVisibility(View.GONE);
        } else {
            headerImage = header.findViewById(R.id.header_image);
        }

        // This runs for both header types, including the one where headerImage was set to null.
        loadHeaderImage(false);
        return header;
    }

    /**
     * Returns the first name of the stored attendee
     *
     * @return a string for the first name
     */
    protected String getFirstName() {
        // The cast requires the item to be an Attendee, otherwise it throws ClassCastException.
        return ((Attendee) item).getFirstName();
    }

    /**
     * Returns the last name
     *
     * @return the last name
     */
    public String getLastName() {
        return ((Attendee) item).getLastName();
    }

    @Override
    protected View createContent(ViewGroup container) {
        // No header type is passed here, and the alignment is looked up for a null type as well.
        return bindHeader(null, container, getTextAlignment(null));
    }

    @Override
    protected boolean shouldDecorate() {
        return false;
    }

    /**
     * Returns the form values
     *
     * @return the values
     */
    @Override
    public Map<? extends String, ? extends String> getFormValues() {
        Map<String, String> values = new HashMap<>();
        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();

        // Empty fields are left out of the map instead of being sent as empty strings.
        if (!TextUtils.isEmpty(firstName)) {
            values.put("first_name", firstName);
        }

        if (!TextUtils.isEmpty(lastName)) {
            values.put("last_name", lastName);
        }

        return values;
    }
}
