/*
 * Checks the login form's local input checks in three steps: both fields empty, a malformed
 * address with a password, and a valid address with an empty password. Each click must show the
 * error on the matching field, and the server must receive no request at all.
 */
package com.renvovo.signin;

import android.support.design.widget.TextInputLayout;

import com.renvovo.R;
import com.renvovo.ui.activities.SplashLoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 4: an empty or malformed e-mail and an empty password are refused on their fields, nothing is sent. */
public class LoginChecksTest extends SignInTestBase {

    /**
     * Returns the layout's error as text, or null when none is set, so a cleared error can be
     * checked with assertNull.
     */
    private static String error(SplashLoginActivity login, int layoutId) {
        CharSequence error = ((TextInputLayout) login.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void badInputShowsFieldErrorsAndSendsNothing() {
        SplashLoginActivity login = launchLogin();
        String emailError = "Please enter a valid e-mail address";

        // With nothing typed, the first click flags the e-mail field.
        click(login, R.id.button_log_in);
        assertEquals(emailError, error(login, R.id.text_input_layout_email));

        // An address without a top-level domain is refused even when a password is present.
        type(login, R.id.edit_text_email, "lena.vogt@example");
        type(login, R.id.edit_text_password, PASSWORD);
        click(login, R.id.button_log_in);
        assertEquals(emailError, error(login, R.id.text_input_layout_email));

        type(login, R.id.edit_text_email, EMAIL);
        type(login, R.id.edit_text_password, "");
        click(login, R.id.button_log_in);
        // Once the address is valid its error is cleared and only the password error remains.
        assertNull(error(login, R.id.text_input_layout_email));
        assertEquals("Please enter your password", error(login, R.id.text_input_layout_password));

        // Idling gives a request time to arrive, so the empty list shows that none of the three
        // clicks sent one.
        idle(500);
        assertTrue(server.requests().isEmpty());
    }
}
