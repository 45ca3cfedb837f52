/*
 * Drives the forgot-password screen, reached from the login screen's link, against the sign-in
 * stub server and checks both its accepted and refused paths. The first test checks the up arrow,
 * the trimming of the typed address, the server's confirmation alert and the exact request path,
 * and then that the home item closes the screen. The second checks that a malformed address is
 * refused on its field with nothing sent, and that an unknown address gets the server's refusal
 * and empties the field.
 */
package com.renvovo.signin;

import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.widget.EditText;

import com.renvovo.R;
import com.renvovo.ui.activities.ForgotPasswordActivity;
import com.renvovo.ui.activities.SplashLoginActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: forgot password sends the e-mail to user/forgetpassword and shows the server's answer. */
public class ForgotPasswordTest extends SignInTestBase {

    /**
     * Reaches the screen through the login screen's forgot-password link, so each test also covers
     * that the link opens ForgotPasswordActivity.
     */
    private ForgotPasswordActivity open() {
        SplashLoginActivity login = launchLogin();
        click(login, R.id.text_view_forgot_password);
        return startedActivity(login, ForgotPasswordActivity.class);
    }

    @Test
    public void knownEmailGetsTheServersMessage() {
        ForgotPasswordActivity forgot = open();
        // The up arrow has to be on, because the home item is used at the end of this test to
        // close the screen.
        assertTrue((forgot.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // The leading space must be dropped before sending, since the expected path below holds
        // the bare address.
        type(forgot, R.id.edit_text_fp_email, " " + EMAIL);
        click(forgot, R.id.button_reset_password);
        assertEquals("Instructions to reset your password have been sent to " + EMAIL + ".", messageOf(waitForAlert()));
        // The address travels as a query parameter, and paths() keeps the query, so the whole
        // string is compared.
        assertEquals("user/forgetpassword?email=" + EMAIL, paths().get(0));

        waitForAlert().dismiss();
        // Selecting android.R.id.home must finish the activity.
        forgot.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void malformedAndUnknownEmailsAreRefused() {
        ForgotPasswordActivity forgot = open();
        type(forgot, R.id.edit_text_fp_email, "lena.vogt");
        click(forgot, R.id.button_reset_password);
        assertEquals("Please enter a valid e-mail address",
                ((TextInputLayout) forgot.findViewById(R.id.text_input_layout_fp_email)).getError().toString());
        // Idling half a second gives a request time to arrive, so the empty list shows that none
        // was sent, not merely that none had arrived yet.
        idle(500);
        assertTrue(server.requests().isEmpty());

        type(forgot, R.id.edit_text_fp_email, "nobody@example.com");
        click(forgot, R.id.button_reset_password);
        assertEquals("No account is registered with this e-mail address.", messageOf(waitForAlert()));
        // After the server refuses the address, the field is emptied.
        assertEquals("", ((EditText) forgot.findViewById(R.id.edit_text_fp_email)).getText().toString());
    }
}
