/*
 * Runs the two-step sign-in for a device not yet trusted for the e-mail: the login form posts to
 * token/IsAuthorize, the OTP screen opens, and the code the stub server holds for the user is
 * posted to token with the "2fa" type. The first test checks the bodies of both requests, that the
 * user is stored and the device becomes trusted, and that the next sign-in then goes straight to
 * token. The second covers an empty code refused on its field, a resend that replaces the code,
 * the old code refused by the server, and the new code succeeding.
 */
package com.renvovo.signin;

import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvovo.R;
import com.renvovo.ui.activities.DashboardActivity;
import com.renvovo.ui.activities.OTPActivity;
import com.renvovo.ui.activities.SplashLoginActivity;
import com.renvovo.util.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 3: an untrusted device signs in through token/IsAuthorize, the OTP screen and the code. */
public class SecondFactorSignInTest extends SignInTestBase {

    /**
     * Fills and submits the login form without marking the device trusted, so the form must lead
     * to the OTP screen.
     */
    private OTPActivity openOtpScreen(String typedEmail) {
        SplashLoginActivity login = launchLogin();
        type(login, R.id.edit_text_email, typedEmail);
        type(login, R.id.edit_text_password, PASSWORD);
        click(login, R.id.button_log_in);
        return startedActivity(login, OTPActivity.class);
    }

    private static String message(OTPActivity otp) {
        return ((TextView) otp.findViewById(R.id.tv_otp_message)).getText().toString();
    }

    @Test
    public void codeSignsInAndTrustsTheDevice() {
        // The address is typed with surrounding spaces to check that it is trimmed both in the
        // request and in the on-screen message.
        OTPActivity otp = openOtpScreen("  " + EMAIL + " ");

        JsonObject sent = lastBody("token/IsAuthorize");
        assertEquals(EMAIL, sent.get("username").getAsString());
        // The first step is sent with the "form" type; the code step below uses "2fa".
        assertEquals("form", sent.get("authentication_type").getAsString());
        assertEquals("A verification code has been sent to " + EMAIL + ".", message(otp));

        // The code is read from the server's state rather than fixed, since the resend test shows
        // that it changes.
        String code = server.state().user(EMAIL).Code;
        type(otp, R.id.edit_text_otp, code);
        click(otp, R.id.button_verify);
        startedActivity(otp, DashboardActivity.class);

        sent = lastBody("token");
        assertEquals(EMAIL, sent.get("username").getAsString());
        assertEquals(code, sent.get("password").getAsString());
        assertEquals("2fa", sent.get("authentication_type").getAsString());
        assertEquals("password", sent.get("grant_type").getAsString());
        assertTrue(sent.get("mobile").getAsBoolean());
        // The login response is stored under "userdetail" once the code is accepted.
        assertNotNull(SharedPreferenceHelper.getSharedPreferenceUser(otp, "userdetail", null));
        // An accepted code marks the device trusted for this e-mail, which is what lets the next
        // sign-in skip the second factor.
        assertTrue(SharedPreferenceHelper.isTrustedDevice(RuntimeEnvironment.getApplication(), EMAIL, false));

        // The next sign-in skips the second factor.
        server.requests().clear();
        SplashLoginActivity login = launchLogin();
        type(login, R.id.edit_text_email, EMAIL);
        type(login, R.id.edit_text_password, PASSWORD);
        click(login, R.id.button_log_in);
        startedActivity(login, DashboardActivity.class);
        // Because the request log was cleared, the first recorded path belongs to this new
        // sign-in.
        assertEquals("token", paths().get(0));
        assertFalse(paths().contains("token/IsAuthorize"));
    }

    @Test
    public void emptyWrongAndResentCodes() {
        OTPActivity otp = openOtpScreen(EMAIL);
        // Counted after the OTP screen is open, so only a request sent by the verify click could
        // change it.
        int sentBefore = server.requests().size();
        click(otp, R.id.button_verify);
        assertEquals("Please enter the verification code",
                ((TextInputLayout) otp.findViewById(R.id.text_input_layout_otp)).getError().toString());
        // Idling gives a request time to arrive before the count is compared.
        idle(500);
        assertEquals(sentBefore, server.requests().size());

        String oldCode = server.state().user(EMAIL).Code;
        // A resend must show an alert and update the on-screen message, and the server must then
        // hold a different code.
        click(otp, R.id.text_view_resend_otp);
        String resent = "A new verification code has been sent to " + EMAIL + ".";
        assertEquals(resent, messageOf(waitForAlert()));
        waitForAlert().dismiss();
        assertEquals(resent, message(otp));
        assertEquals(EMAIL, lastBody("token/ResendVarificationCode").get("username").getAsString());
        String newCode = server.state().user(EMAIL).Code;
        assertNotEquals(oldCode, newCode);

        // After a resend the old code is refused, and this failure must leave the device
        // untrusted.
        type(otp, R.id.edit_text_otp, oldCode);
        click(otp, R.id.button_verify);
        assertEquals("The verification code is incorrect.", messageOf(waitForAlert()));
        waitForAlert().dismiss();
        assertFalse(SharedPreferenceHelper.isTrustedDevice(RuntimeEnvironment.getApplication(), EMAIL, false));

        // The latest code still works after a wrong attempt.
        type(otp, R.id.edit_text_otp, newCode);
        click(otp, R.id.button_verify);
        startedActivity(otp, DashboardActivity.class);
    }
}
