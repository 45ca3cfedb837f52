package com.renvovo.util;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks a text field and shows or clears the caller's error message on its TextInputLayout.
 * Text is trimmed before it is checked.
 */
public class ValidationHelper {

    public ValidationHelper(Context context) {
    }

    /**
     * False, with the error shown, when the field is empty or blank.
     */
    public boolean isEditTextFilled(EditText editText, TextInputLayout textInputLayout, String errorMessage) {
        return check(!editText.getText().toString().trim().isEmpty(), textInputLayout, errorMessage);
    }

    /**
     * False, with the error shown, when the field is not an e-mail address.
     */
    public boolean isEditTextEmail(EditText editText, TextInputLayout textInputLayout, String errorMessage) {
        return check(Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches(), textInputLayout, errorMessage);
    }

    private boolean check(boolean valid, TextInputLayout textInputLayout, String errorMessage) {
        textInputLayout.setError(valid ? null : errorMessage);
        return valid;
    }
}
