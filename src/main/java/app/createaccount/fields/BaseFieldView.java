package app.createaccount.fields;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.account.field.validation.FieldValidator;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.InvalidCreateAccountFieldTypeException;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Base view for the fields
 */
public abstract class BaseFieldView<T> extends TextInputLayout implements View.OnFocusChangeListener {

    /**
     * The field
     */
    protected CreateAccountField<T> field;
    /**
     * The validator for the field
     */
    private FieldValidator<T> validator;

    /**
     * Create the view
     *
     * @param context the context
     */
    public BaseFieldView(Context context) {
        super(context);
        // Runs from the constructor before subclass field initializers. Subclass view fields must
        // stay without initializers, or the references set in findViews are reset.
        initView();
    }

    /**
     * Initialize this view
     */
    private void initView() {
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        // The layout is inflated into this view so its children exist when findViews looks them
        // up.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        findViews();
        if (field != null) {
            updateViews();
        }
    }

    /**
     * Bind the field
     *
     * @param field     the model
     * @param validator the validator
     */
    public void bind(CreateAccountField<T> field, FieldValidator<T> validator) {
        this.field = field;
        this.validator = validator;
        // Both the field and the validator must carry this view's type; otherwise this throws
        // before updateViews runs.
        if (!getType().equals(field.getType())) {
            throw new InvalidCreateAccountFieldTypeException(getType(), field.getType());
        }
        if (!getType().equals(validator.getField())) {
            throw new InvalidCreateAccountFieldTypeException(getType(), validator.getField());
        }
        updateViews();
    }

    /**
     * Perform the field validation
     *
     * @return true if the field is valid; false otherwise
     */
    public boolean validate() {
        T value = getValue();
        if (field != null) {
            // The current input is copied into the field first, so the validator checks what is on
            // screen.
            field.setValue(value);
        }
        boolean isValid = field != null && validator.validate(field);
        if (!isValid) {
            setError(validator.getErrorMessage());
        } else {
            // A valid result turns the error display off instead of leaving an empty message.
            setErrorEnabled(false);
        }

        return isValid;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        // No state is kept for this view. Shown values come back from the bound field on the next
        // bind.
        return null;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(null);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is frozen, not its children's. Several field views reuse
        // child ids such as edit_text, so per-id restore would copy one field's text into another.
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchThawSelfOnly(container);
    }

    /**
     * Find the views for the layout
     */
    protected abstract void findViews();

    /**
     * Update any views used by the field
     */
    protected abstract void updateViews();

    /**
     * Get the layout for the field
     *
     * @return the layout res id
     */
    protected abstract int getLayoutId();

    /**
     * Get the field type
     *
     * @return the field type
     */
    protected abstract CreateAccountField.Type getType();

    /**
     * Get the value of the input field
     *
     * @return the value based on what the user entered
     */
    public abstract T getValue();

    /**
     * Get the field
     *
     * @return the field
     */
    public CreateAccountField<T> getField() {
        return field;
    }
}
