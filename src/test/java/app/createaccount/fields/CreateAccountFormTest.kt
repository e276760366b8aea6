/*
 * Builds real create-account field views from their type, binds each to a required field
 * description and the validator made for the same type, and then types into the view's edit texts
 * to check validate, value and error. The first test types valid input for email, password and
 * plain text. The second walks empty, malformed, too short and mismatched input to refusal, then
 * fixes the confirmation to reach acceptance.
 */
package app.createaccount.fields

import android.view.ContextThemeWrapper
import android.widget.EditText
import app.account.field.validation.DefaultValidatorFactory
import app.account.field.validation.FieldValidator
import com.pritelor.screen.createaccount.field.AccountField.Type
import com.pritelor.screen.createaccount.field.CreateAccountField
import com.selbero.azimov.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The create-account fields, made by type with their validators, check what is typed. */
@RunWith(RobolectricTestRunner::class)
class CreateAccountFormTest {
    /**
     * The casts to BaseFieldView<T> and FieldValidator<T> are unchecked; the tests pass Any, so
     * any value type fits.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(type: Type, minLength: Int = 0): BaseFieldView<T> {
        val view = FieldViewFactoryImpl(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)).createView(type) as BaseFieldView<T>
        // The fourth argument is the required message checked in the second test, "email is
        // required" for the email type; minLength passes straight through, and 6 is used for
        // passwords.
        view.bind(CreateAccountField(type, type.name, true, "${type.name} is required", minLength, 50, ""),
            DefaultValidatorFactory().createValidator(type) as FieldValidator<T>)
        return view
    }

    /**
     * Sets the text of the EditText with the given id inside this field view; each type uses its
     * own ids: email_field, password_field with confirm_password_field, or edit_text.
     */
    private fun BaseFieldView<*>.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test fun typedValuesPassTheirValidators() {
        val email = field<Any>(Type.email).apply { type(R.id.email_field, " attendee@example.com ") }
        val password = field<Any>(Type.password, 6).apply {
            type(R.id.password_field, "secret1"); type(R.id.confirm_password_field, "secret1")
        }
        val name = field<Any>(Type.text).apply { type(R.id.edit_text, "Ada") }
        assertTrue(email.validate() && password.validate() && name.validate())
        // The spaces typed around the address are gone from value, so the email field trims its
        // input.
        assertEquals("attendee@example.com", email.value)
    }

    @Test fun emptyMalformedShortAndMismatchedAreRefused() {
        val email = field<Any>(Type.email)
        assertFalse(email.validate())
        // With nothing typed, validate fails and error holds the required message bound in field.
        assertEquals("email is required", email.error)
        email.type(R.id.email_field, "not-an-address")
        assertFalse(email.validate())
        val password = field<Any>(Type.password, 6).apply { type(R.id.password_field, "abc") }
        assertFalse(password.validate())
        password.type(R.id.password_field, "secret1"); password.type(R.id.confirm_password_field, "secret2")
        // "abc" failed on the minimum length of 6; here "secret1" against "secret2" fails on the
        // mismatch, and a matching confirmation then passes.
        assertFalse(password.validate())
        password.type(R.id.confirm_password_field, "secret1")
        assertTrue(password.validate())
    }
}
