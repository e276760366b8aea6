/*
 * Builds the field view that matches a create-account field type, giving every view the same
 * context; the returned view stays empty until the caller binds a field and validator of that same
 * type, and bind throws for any other type.
 */
package app.createaccount.fields;

import android.content.Context;

import com.pritelor.screen.createaccount.field.CreateAccountField;

/**
 * Simple field view factory that maps field type -> field view
 */
public class FieldViewFactoryImpl implements FieldViewFactory {

    /**
     * The context
     */
    private final Context context;

    /**
     * Create the field view factory
     *
     * @param context the context
     */
    public FieldViewFactoryImpl(Context context) {
        this.context = context;
    }

    @Override
    public BaseFieldView<?> createView(CreateAccountField.Type type) {
        BaseFieldView<?> view = null;
        // A null type throws NullPointerException here, and a type with no case returns null.
        switch (type) {
            case email:
                view = new EmailFieldView(context);
                break;
            case text:
                view = new TextFieldView(context);
                break;
            case bool:
                view = new CheckBoxFieldView(context);
                break;
            case number:
                view = new NumberFieldView(context);
                break;
            case password:
                view = new PasswordFieldView(context);
                break;

        }
        return view;
    }
}
