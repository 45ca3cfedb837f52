/*
 * Base class for the preview tests. Before each test it starts the stub server from preview.json,
 * marks the tours seen, signs in and waits for the site list to show the site. Its helpers find
 * rows by text after a forced layout, walk to a site's Recordings tab, open a recording, open the
 * change-password screen and check the sign-out. Server reads take the state lock.
 */
package com.renvovo.preview;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;

import com.renvovo.AppTestBase;
import com.renvovo.R;
import com.renvovo.stubserver.ServerState;
import com.renvovo.ui.activities.DashboardActivity;
import com.renvovo.ui.activities.SplashLoginActivity;
import com.renvovo.ui.fragments.RecordingListFragment;
import com.renvovo.ui.fragments.RecordingPreviewFragment;
import com.renvovo.util.SharedPreferenceHelper;

import org.junit.Before;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signed in as the user of preview.json on the dashboard, tours marked seen; ways into the screens. */
abstract class SignedInBase extends AppTestBase {

    /**
     * The sign-in pair stored in the fixture; ChangePasswordTest relies on PASSWORD being the
     * current password.
     */
    static final String EMAIL = "lena.koch@example.com", PASSWORD = "Preview2024Pass";
    DashboardActivity dashboard;

    @Before
    public void signInToDashboard() throws Exception {
        startServer("preview.json");
        markToursSeen();
        dashboard = signIn(EMAIL, PASSWORD);
        // Polls until a laid-out row shows the site name, because the list fills after a server
        // reply.
        waitFor("the site list", () -> row(dashboard.findViewById(R.id.recycler_view_site_list), "Harbour Depot") != null);
    }

    /** The list's row showing the text, after a layout pass; null if none. */
    View row(RecyclerView list, String text) {
        // Measures and lays out the whole window at 1080 by 1920 first, so the RecyclerView has
        // created child views for the rows on screen; rows off screen are not searched.
        View decor = dashboard.getWindow().getDecorView();
        decor.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // A row matches when any view inside it contains the text; the first matching child is
            // returned.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty())
                return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the site on the site list and its Recordings tab; the list that loads there. */
    RecyclerView openRecordings() {
        RecyclerView sites = dashboard.findViewById(R.id.recycler_view_site_list);
        // A one-element array lets the lambda hand the found row out.
        View[] site = new View[1];
        waitFor("the site", () -> (site[0] = row(sites, "Harbour Depot")) != null);
        site[0].performClick();
        idle(500);
        ((TabLayout) dashboard.findViewById(R.id.tabs)).getTabAt(1).select();
        idle(500);
        return recordingList();
    }

    /** The recording list of the site shown. */
    RecyclerView recordingList() {
        Fragment detail = dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The recording list is a child fragment of the site detail on top; if none is attached,
        // the lookup fails with an AssertionError.
        for (Fragment f : detail.getChildFragmentManager().getFragments()) {
            if (f instanceof RecordingListFragment)
                return f.getView().findViewById(R.id.rv);
        }
        throw new AssertionError("no recording list");
    }

    RecordingPreviewFragment openRecording(String camera) {
        return tapRecording(openRecordings(), camera);
    }

    /** Taps the camera's recording in the list; the preview it opens. */
    RecordingPreviewFragment tapRecording(RecyclerView list, String camera) {
        View[] row = new View[1];
        waitFor("the recording of " + camera, () -> (row[0] = row(list, camera)) != null);
        row[0].performClick();
        // After a fixed 1 s idle, the fragment on top is cast to the preview, so a slower
        // navigation fails with a ClassCastException.
        idle(1000);
        return (RecordingPreviewFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    void openChangePassword() {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_change_Password, 0);
        idle(500);
    }

    /** The dashboard has opened the login screen (returned, splash run) and ended; the stored user is gone. */
    SplashLoginActivity assertSignedOut() {
        SplashLoginActivity login = startedActivity(dashboard, SplashLoginActivity.class);
        // The 6 s idle lets the splash run before the finish and the cleared user detail are
        // checked.
        idle(6000);
        assertTrue(dashboard.isFinishing());
        assertNull(SharedPreferenceHelper.getSharedPreferenceString(dashboard, "userdetail", null));
        return login;
    }

    ServerState.Recording recording(String id) {
        synchronized (server.state()) {
            return server.state().recording(id);
        }
    }

    static void assertIcon(int drawable, View root, int id) {
        assertEquals(drawable, shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId());
    }
}
