/*
 * Checks that ticking keep-me-logged-in lets the next launch of the login screen finish at once
 * and open the dashboard, and that logout from the navigation drawer ends this so the form shows
 * again. The device is marked trusted first, so sign-in goes straight to the dashboard without the
 * code step. Without the box, the next launch shows the form.
 */
package com.renvovo.signin;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.renvovo.R;
import com.renvovo.ui.activities.DashboardActivity;
import com.renvovo.ui.activities.SplashLoginActivity;
import com.renvovo.util.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: "keep me logged in" makes the next start skip the form, until logout. */
public class KeepMeLoggedInTest extends SignInTestBase {

    /**
     * The form counts as shown when the login layout is visible and the screen has started no
     * other activity.
     */
    private static void assertFormShows(SplashLoginActivity login) {
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_login).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void checkedBoxSkipsTheFormUntilLogout() {
        // Trusting the device for this e-mail keeps sign-in on the direct token path, so the
        // dashboard opens without the OTP screen.
        SharedPreferenceHelper.setTrustedDevice(RuntimeEnvironment.getApplication(), EMAIL, true);
        SplashLoginActivity login = launchLogin();
        type(login, R.id.edit_text_email, EMAIL);
        type(login, R.id.edit_text_password, PASSWORD);
        click(login, R.id.check_box_keep_me_login);
        click(login, R.id.button_log_in);
        startedActivity(login, DashboardActivity.class);

        // A fresh launch plays the next app start: with the remembered session it must be
        // finishing and must have opened the dashboard.
        SplashLoginActivity next = launchLogin();
        assertTrue(next.isFinishing());
        DashboardActivity dashboard = startedActivity(next, DashboardActivity.class);

        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        dashboard.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));
        // Logout finishes asynchronously, so the test waits until an activity has been started;
        // peek leaves it queued for the next line to take.
        waitFor("logout", () -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent back = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SplashLoginActivity.class.getName(), back.getComponent().getClassName());
        // Once logged out, a new launch must show the form again.
        assertFormShows(launchLogin());
    }

    @Test
    public void withoutTheBoxTheFormShowsAgain() {
        // A sign-in without ticking the box must not be remembered at the next launch.
        signIn(EMAIL, PASSWORD);
        assertFormShows(launchLogin());
    }
}
