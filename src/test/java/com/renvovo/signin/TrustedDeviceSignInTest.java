/*
 * Checks sign-in on a device already trusted for the e-mail. A single request to token carries the
 * username, password, password grant and mobile flag, and token/IsAuthorize is never called. The
 * stored user and the drawer header reflect the server's answer for this account. A refused
 * password shows the server's message, empties both fields, starts no activity and stores no user.
 */
package com.renvovo.signin;

import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvovo.R;
import com.renvovo.model.LoginResponse;
import com.renvovo.ui.activities.DashboardActivity;
import com.renvovo.ui.activities.SplashLoginActivity;
import com.renvovo.util.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: sign-in on a device trusted for the e-mail goes through "token" straight to the dashboard. */
public class TrustedDeviceSignInTest extends SignInTestBase {

    @Test
    public void signInStoresUserAndOpensDashboard() {
        DashboardActivity dashboard = signIn(EMAIL, PASSWORD);

        JsonObject sent = lastBody("token");
        assertEquals(EMAIL, sent.get("username").getAsString());
        assertEquals(PASSWORD, sent.get("password").getAsString());
        assertEquals("password", sent.get("grant_type").getAsString());
        assertTrue(sent.get("mobile").getAsBoolean());
        // On a trusted device the second-factor step is never requested.
        assertFalse(paths().contains("token/IsAuthorize"));

        // The stored user's id and token are those the stub server returns for this account.
        LoginResponse user = SharedPreferenceHelper.getSharedPreferenceUser(RuntimeEnvironment.getApplication(), "userdetail", null);
        assertEquals("31", user.getUserId());
        assertNotNull(user.getAccess_token());
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        // The drawer header shows the signed-in user's full name and e-mail.
        assertEquals("Lena Vogt", ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_full_name)).getText().toString());
        assertEquals(EMAIL, ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_user_email)).getText().toString());
    }

    @Test
    public void refusedPasswordShowsServerErrorAndClearsFields() {
        // The device is trusted so that the wrong password is judged by token instead of leading
        // to the OTP screen.
        SharedPreferenceHelper.setTrustedDevice(RuntimeEnvironment.getApplication(), EMAIL, true);
        SplashLoginActivity login = launchLogin();
        type(login, R.id.edit_text_email, EMAIL);
        type(login, R.id.edit_text_password, "wrong-pass");
        click(login, R.id.button_log_in);

        assertEquals("The user name or password is incorrect.", messageOf(waitForAlert()));
        // Both fields are emptied after the refusal.
        assertEquals("", ((EditText) login.findViewById(R.id.edit_text_email)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.edit_text_password)).getText().toString());
        // No activity is started, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        // Nothing is stored under "userdetail" when sign-in is refused.
        assertNull(SharedPreferenceHelper.getSharedPreferenceUser(login, "userdetail", null));
    }
}
