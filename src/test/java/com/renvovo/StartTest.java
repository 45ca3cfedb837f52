/*
 * Launches the splash through launchLogin, which also lets six seconds pass on the main looper.
 * Then it checks that the login form is fully shown, with its email and password fields and the
 * version label.
 */
package com.renvovo;

import android.view.View;
import android.widget.TextView;

import com.renvovo.ui.activities.SplashLoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the launcher opens the splash, which ends on the login form. */
public class StartTest extends AppTestBase {

    @Test
    public void splashEndsOnTheLoginForm() {
        SplashLoginActivity activity = launchLogin();

        View form = activity.findViewById(R.id.rl_login);
        assertEquals(View.VISIBLE, form.getVisibility());
        // An alpha near 1 shows the form's fade-in has finished, not just that the form is
        // visible.
        assertEquals(1f, form.getAlpha(), 0.01f);
        assertTrue(activity.findViewById(R.id.edit_text_email).isShown());
        assertTrue(activity.findViewById(R.id.edit_text_password).isShown());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
    }
}
