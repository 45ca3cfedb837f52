/*
 * Exercises the drawer's change-password form. A valid change is stored and followed by a
 * sign-out, and each local check stops the submission with its own alert. A server refusal keeps
 * the old password, and leaving during a failing call keeps the app running. submit fills the
 * three fields in order and taps the reset row; password reads the stored password under the
 * server state's lock.
 */
package com.renvovo.preview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.renvovo.R;
import com.renvovo.stubserver.StubApiServer.Request;
import com.renvovo.ui.activities.DashboardActivity;
import com.renvovo.ui.activities.SplashLoginActivity;
import com.renvovo.ui.fragments.SiteListFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 20: change password from the drawer. */
public class ChangePasswordTest extends SignedInBase {

    /**
     * Differs from PASSWORD and passes the app's pattern check, unlike its lowercase form used
     * below.
     */
    static final String NEW = "Harbour2025Secret";

    private void submit(String old, String next, String confirm) {
        type(dashboard, R.id.et_old_password, old);
        type(dashboard, R.id.et_new_password, next);
        type(dashboard, R.id.et_confirm_password, confirm);
        click(dashboard, R.id.rl_reset_password);
    }

    private String password() {
        synchronized (server.state()) {
            return server.state().user(EMAIL).Password;
        }
    }

    @Test
    public void newPasswordIsSetAndTheUserSignedOut() {
        openChangePassword();
        submit(PASSWORD, NEW, NEW);
        AlertDialog done = waitForAlert();
        assertEquals("Your password has been changed. Please sign in again.", messageOf(done));
        assertEquals(NEW, password());
        // The email goes in the query string, while the new password travels only in the request
        // body.
        assertTrue("the passwords are not in the address", server.requests().stream()
                .anyMatch(r -> r.path().equals("user/changepassword?email=" + EMAIL) && r.body().contains(NEW)));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SplashLoginActivity login = assertSignedOut();

        // After the change, the server refuses the old password and the new one reaches the
        // dashboard.
        type(login, R.id.edit_text_email, EMAIL);
        type(login, R.id.edit_text_password, PASSWORD);
        click(login, R.id.button_log_in);
        assertEquals("The user name or password is incorrect.", messageOf(waitForAlert()));
        type(login, R.id.edit_text_email, EMAIL);
        type(login, R.id.edit_text_password, NEW);
        click(login, R.id.button_log_in);
        startedActivity(login, DashboardActivity.class);
    }

    @Test
    public void eachCheckShowsItsMessageAndSendsNothing() {
        openChangePassword();
        // Each row breaks one rule while meeting the others, in the order old, new, confirmation,
        // expected message. The last row differs from NEW only in the case of one letter, so the
        // confirmation is compared case-sensitively.
        String[][] cases = {
                {"", NEW, NEW, "Please enter your current password."},
                {PASSWORD, "", NEW, "Please enter a new password."},
                {PASSWORD, NEW, "", "Please confirm the new password."},
                {PASSWORD, "harbour2025secret", "harbour2025secret", dashboard.getString(R.string.password_pattern_error)},
                {PASSWORD, PASSWORD, PASSWORD, "The new password must be different from the current password."},
                {PASSWORD, NEW, "Harbour2026Secret", "The new password and its confirmation do not match."},
                {PASSWORD, NEW, "Harbour2025secret", "The new password and its confirmation do not match."}};
        for (String[] c : cases) {
            submit(c[0], c[1], c[2]);
            AlertDialog alert = waitForAlert();
            assertEquals(c[3], messageOf(alert));
            // Dismisses with the negative button so the form stays open for the next case.
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // The wait gives any request time to arrive before the absence of change-password paths is
        // confirmed.
        idle(500);
        for (Request r : server.requests())
            assertFalse(r.path(), r.path().startsWith("user/changepassword"));
        assertEquals(PASSWORD, password());
    }

    @Test
    public void leavingBeforeTheCallFailsKeepsTheAppRunning() {
        openChangePassword();
        // With the server stopped the call can only fail, and the back press comes while it is
        // still running.
        server.stop();
        submit(PASSWORD, NEW, NEW);
        leaveWhileBusy(dashboard, dashboard::onBackPressed);
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SiteListFragment);
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void wrongOldPasswordShowsTheServerError() {
        openChangePassword();
        submit("Mistaken2024Pass", NEW, NEW);
        assertEquals("The old password is incorrect.", messageOf(waitForAlert()));
        assertEquals(PASSWORD, password());
        // The old password field is emptied after the refusal, while the screen stays open.
        assertEquals("", ((EditText) dashboard.findViewById(R.id.et_old_password)).getText().toString());
        assertFalse(dashboard.isFinishing());
    }
}
