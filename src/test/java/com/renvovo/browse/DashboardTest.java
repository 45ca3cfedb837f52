/*
 * Checks the dashboard drawer after sign-in: its header shows the signed-in user, the first screen
 * is the site list, and logout ends the session on both the server and the device. The header
 * shortcuts and the change-password entry are checked as well. The logout test follows the access
 * token from stored preferences to the server's token table to show the session was really closed
 * there.
 */
package com.renvovo.browse;

import android.support.design.widget.NavigationView;
import android.view.View;

import com.renvovo.R;
import com.renvovo.ui.activities.SplashLoginActivity;
import com.renvovo.ui.fragments.ChangePasswordFragment;
import com.renvovo.ui.fragments.SiteListFragment;
import com.renvovo.util.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the dashboard's drawer, first screen, shortcuts and logout. */
public class DashboardTest extends BrowseBase {

    @Test
    public void drawerShowsTheUserAndLogoutEndsTheSession() throws Exception {
        signedIn(EMAIL, PASSWORD);
        View header = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Lena Kraus", text(header, R.id.tv_full_name));
        assertEquals(EMAIL, text(header, R.id.tv_user_email));
        assertTrue(content() instanceof SiteListFragment);
        assertEquals("Sites", dashboard.getTitle().toString());

        // The access token saved at sign-in; the server must still hold it before logout.
        String token = SharedPreferenceHelper.getSharedPreferenceUser(dashboard, "userdetail", "").getAccess_token();
        assertTrue(server.state().tokens.containsKey(token));
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        // Calls the activity's listener directly, as a tap in the drawer would.
        dashboard.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));
        SplashLoginActivity login = startedActivity(dashboard, SplashLoginActivity.class);

        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("user/Logout?email=" + EMAIL)));
        // The server no longer holds the token, which shows the logout call carried it.
        assertFalse("the bearer token was sent and ended", server.state().tokens.containsKey(token));
        // The stored user is cleared, so nothing signed-in remains on the device.
        assertNull(SharedPreferenceHelper.getSharedPreferenceUser(dashboard, "userdetail", ""));
        assertTrue(dashboard.isFinishing());
        // Gives the login activity six seconds of idle time before its email field is expected on
        // screen.
        idle(6000);
        assertTrue(login.findViewById(R.id.edit_text_email).isShown());
    }

    @Test
    public void shortcutsSayComingSoonAndChangePasswordOpens() throws Exception {
        signedIn(EMAIL, PASSWORD);
        View header = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0);
        for (int id : new int[]{R.id.iv_edit_profile, R.id.iv_chat, R.id.iv_help_guide}) {
            // Reset before each click, so each shortcut is judged by its own toast and not by one
            // left from the previous shortcut.
            ShadowToast.reset();
            header.findViewById(id).performClick();
            assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        }
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        dashboard.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_change_Password));
        // Runs pending tasks so the fragment change is in place before it is checked.
        idle(0);
        assertTrue(content() instanceof ChangePasswordFragment);
        assertEquals("Change password", dashboard.getTitle().toString());
    }
}
