package app.createaccount.fields;

import com.pritelor.screen.createaccount.field.CreateAccountField;

/**
 * Interface to define how to create field views
 */
public interface FieldViewFactory {

    /**
     * Create the view for the field
     *
     * @param type the type
     * @return the view
     */
    BaseFieldView<?> createView(CreateAccountField.Type type);
}
