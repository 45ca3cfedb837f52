/*
 * Checks that a revoked token brings up the expired-session alert and that its OK signs the user
 * out. This is tested both on a list load and on a lock switch whose screen otherwise reports
 * errors as toasts.
 */
package com.renvovo.preview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.renvovo.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 21: a 401 from the server ends the session through the "token expired" alert. */
public class SessionExpiryTest extends SignedInBase {

    static final String EXPIRED = "Your session has expired. Please log in again.";

    /** The server forgets the session's token, as a logout elsewhere does. */
    private void revokeToken() {
        // Clearing every token makes the next request fail as unauthenticated.
        synchronized (server.state()) {
            server.state().tokens.clear();
        }
    }

    @Test
    public void revokedTokenShowsTheAlertAndOkSignsOut() {
        // The token is revoked before the list loads, so that load itself gets the refusal.
        revokeToken();
        openRecordings();
        AlertDialog alert = waitForAlert();
        assertEquals(EXPIRED, messageOf(alert));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertSignedOut();
    }

    @Test
    public void screenThatShowsErrorsAsToastsStillAlertsOnExpiry() {
        View v = openRecording("Front Gate").getView();
        revokeToken();
        v.findViewById(R.id.sw_lock).performClick();
        AlertDialog alert = waitForAlert();
        assertEquals(EXPIRED, messageOf(alert));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertSignedOut();
    }
}
