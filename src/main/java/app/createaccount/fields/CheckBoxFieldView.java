/*
 * Shows a boolean field as a labelled check box; after bind the box mirrors the field's value, and
 * losing focus copies the checked state into the field and runs the base class validation, which
 * shows or clears the error on this layout.
 */
package app.createaccount.fields;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;

/**
 * View for the check box field type
 */
public class CheckBoxFieldView extends BaseFieldView<Boolean> {

    /**
     * The view for the check box
     */
    private CheckBox checkBox;

    /**
     * Create the field
     *
     * @param context the context
     */
    public CheckBoxFieldView(Context context) {
        super(context);
    }

    @Override
    protected void findViews() {
        checkBox = findViewById(R.id.checkbox_field);
    }

    @Override
    protected void updateViews() {
        // The box is found during construction, but the field only arrives with bind, so the call
        // made from the base constructor does nothing.
        if (checkBox != null && field != null) {
            checkBox.setText(field.getLabel());
            Boolean value = field.getValue();
            // A null value is shown as unchecked.
            checkBox.setChecked(value != null && value);
            checkBox.setOnFocusChangeListener(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_field_checkbox;
    }

    @Override
    protected CreateAccountField.Type getType() {
        return CreateAccountField.Type.bool;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (field != null && checkBox != null) {
                field.setValue(checkBox.isChecked());
                validate();
            }
        }
    }

    @Override
    public Boolean getValue() {
        // Returns false rather than null when the check box is missing from the layout.
        return checkBox != null && checkBox.isChecked();
    }
}
