/*
 * Walks through the coach-mark tours on the site list, camera list, recording list and both
 * previews. Each test signs in passing the tours it covers, then steps through the marks with the
 * helpers below, which check the title, description and buttons before pressing. A tour's seen
 * flag is read from shared preferences. Finishing with Done or Skip sets the flag, so the tour
 * stays away on later visits, while Back only hides the mark and leaves the flag false. The
 * preview tours appear only once playback starts, so those screens are opened through playing,
 * which polls the player by reflection.
 */
package com.renvovo.browse;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.renvovo.R;
import com.renvovo.ui.fragments.CameraPreviewFragment;
import com.renvovo.ui.fragments.RecordingListFragment;
import com.renvovo.ui.fragments.RecordingPreviewFragment;
import com.renvovo.ui.fragments.SiteListFragment;
import com.renvovo.util.SharedPreferenceHelper;

import org.junit.Test;
import org.videolan.libvlc.MediaPlayer;

import java.lang.reflect.Field;

import me.toptas.fancyshowcase.FancyShowCaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 22: the coach marks on first visits, Next, Skip / Done and Back. */
public class TourTest extends BrowseBase {

    /** Checks the coach mark on top shows the step, and returns it. */
    private FancyShowCaseView step(String title, String description) {
        FancyShowCaseView mark = coachMark();
        assertNotNull("coach mark " + title, mark);
        assertEquals(title, text(mark, R.id.tv_title));
        // A null description means the step has no text, so its view must be hidden rather than
        // just empty.
        if (description == null)
            assertFalse(mark.findViewById(R.id.tv_description).isShown());
        else
            assertEquals(description, text(mark, R.id.tv_description));
        return mark;
    }

    private void press(FancyShowCaseView mark, int button, String label) {
        // The same next button reads "Next" on inner steps and "Done" on the last one, so its
        // label is checked before it is pressed.
        Button b = mark.findViewById(button);
        assertTrue(b.isShown());
        assertEquals(label, b.getText().toString());
        b.performClick();
    }

    private boolean seen(String tour) {
        // false is the default when the flag was never stored, so an unseen tour reads false.
        return SharedPreferenceHelper.getTourGuidePref(dashboard, tour, false);
    }

    /** Back from the open screen to the site list: its next visit. */
    private void backToSites() {
        dashboard.onBackPressed();
        // Waits for the list to be rebuilt, so the next checks see a fresh visit.
        waitFor("the site list", () -> rows(R.id.recycler_view_site_list) != null);
    }

    @Test
    public void siteListTourStepsThroughAndDoneKeepsItAway() throws Exception {
        signedIn(EMAIL, PASSWORD, SITE_LIST);
        FancyShowCaseView mark = step("Search", "Search your sites by name.");
        // The first step offers no Previous button.
        assertFalse(mark.findViewById(R.id.btn_prev).isShown());
        press(mark, R.id.btn_next, "Next");
        press(step("Sites", "Tap a site to see its cameras and recordings."), R.id.btn_next, "Next");
        mark = step("Quick view", "Cameras pinned to quick view show here. Tap one to watch it live.");
        // The flag is still unset on the last step; it is stored only once Done is pressed.
        assertFalse(seen(SITE_LIST));
        press(mark, R.id.btn_next, "Done");
        assertNull(coachMark());
        assertTrue(seen(SITE_LIST));

        // Visiting another screen and coming back must not bring the finished tour back.
        openSite(HARBOUR);
        backToSites();
        assertNull(coachMark());
    }

    @Test
    public void backHidesTheSiteListTourWhichComesBackOnTheNextVisit() throws Exception {
        signedIn(EMAIL, PASSWORD, SITE_LIST);
        step("Search", "Search your sites by name.");
        // Key down and key up are sent as a pair to the activity, as a hardware Back press sends
        // them.
        dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(coachMark());
        // Back closed only the mark: the activity is not finishing and the site list remains.
        assertFalse(dashboard.isFinishing());
        assertTrue(content() instanceof SiteListFragment);
        assertFalse(seen(SITE_LIST));

        openSite(HARBOUR);
        // No mark on the site's screen; the hidden site-list tour comes back only on the next
        // visit to the site list.
        assertNull(coachMark());
        backToSites();
        step("Search", "Search your sites by name.");
    }

    @Test
    public void cameraAndRecordingListToursStoreTheirFlags() throws Exception {
        signedIn(EMAIL, PASSWORD, CAMERA_LIST, RECORDING_LIST);
        openSite(HARBOUR);
        press(step("Switch layout", "Switch the cameras between a list and a grid."), R.id.btn_next, "Next");
        FancyShowCaseView mark = step("Swipe a camera", "Swipe a camera to the left to open its recordings.");
        // Skip on the second step ends the tour and stores its flag, just as Done does.
        press(mark, R.id.btn_skip, "Skip");
        assertNull(coachMark());
        assertTrue(seen(CAMERA_LIST));

        ((TabLayout) dashboard.findViewById(R.id.tabs)).getTabAt(1).select();
        waitFor("recordings", () -> rows(page(RecordingListFragment.class).getView(), R.id.rv) != null);
        press(step("Filter recordings", "Filter recordings by date, camera, type and lock state."), R.id.btn_next, "Next");
        press(step("Swipe a recording", "Swipe right to delete a recording, left to lock or unlock it. Long press to select several."),
                R.id.btn_next, "Done");
        assertNull(coachMark());
        assertTrue(seen(RECORDING_LIST));

        // Revisiting both lists shows neither tour again.
        backToSites();
        openSite(HARBOUR);
        assertNull(coachMark());
        ((TabLayout) dashboard.findViewById(R.id.tabs)).getTabAt(1).select();
        assertNull(coachMark());
    }

    @Test
    public void previewToursShowOnPlaybackAndStayAwayOnceClosed() throws Exception {
        signedIn(EMAIL, PASSWORD, CAMERA_PREVIEW, RECORDING_PREVIEW);
        playGateEast();
        press(step("Recordings", "See the recordings of this camera."), R.id.btn_next, "Next");
        // The controls step has no description text.
        press(step("Play, pause, sound and full screen", null), R.id.btn_next, "Done");
        assertNull(coachMark());
        assertTrue(seen(CAMERA_PREVIEW));
        backToSites();
        // A second playback of the same camera shows no mark.
        playGateEast();
        assertNull(coachMark());

        backToSites();
        openSite(HARBOUR);
        ((TabLayout) dashboard.findViewById(R.id.tabs)).getTabAt(1).select();
        View recordings = page(RecordingListFragment.class).getView();
        waitFor("recordings", () -> rows(recordings, R.id.rv) != null);
        // Opens the second recording in the list.
        playing(() -> rows(recordings, R.id.rv).findViewHolderForAdapterPosition(1).itemView.performClick(), RecordingPreviewFragment.class);
        FancyShowCaseView mark = step("Download", "Download this recording to your device.");
        // The recording preview tour starts at Download, with no Previous button.
        assertFalse(mark.findViewById(R.id.btn_prev).isShown());
        press(mark, R.id.btn_skip, "Skip");
        assertNull(coachMark());
        assertTrue(seen(RECORDING_PREVIEW));
        dashboard.onBackPressed();
        waitFor("the recordings", () -> rows(recordings, R.id.rv) != null);
        playing(() -> rows(recordings, R.id.rv).findViewHolderForAdapterPosition(1).itemView.performClick(), RecordingPreviewFragment.class);
        assertNull(coachMark());
    }

    /** Taps Gate East in the quick-view strip and waits for its live stream. */
    private void playGateEast() {
        // Child 0 of Harbour Depot's strip is Gate East.
        playing(() -> ((RecyclerView) rows(R.id.recycler_view_site_list).findViewHolderForAdapterPosition(HARBOUR).itemView
                .findViewById(R.id.recycler_view_list)).getChildAt(0).performClick(), CameraPreviewFragment.class);
    }

    /** Taps and waits until the opened preview's player plays: the preview tours start on playback. */
    private void playing(Runnable tap, Class<? extends Fragment> preview) {
        tap.run();
        waitFor("playback", () -> {
            // Until the tapped preview is the content, there is no player to poll.
            if (!preview.isInstance(content()))
                return false;
            try {
                // getDeclaredField looks only at the preview class itself, so mMediaPlayer must be
                // declared there and not in a superclass.
                Field field = preview.getDeclaredField("mMediaPlayer");
                field.setAccessible(true);
                MediaPlayer player = (MediaPlayer) field.get(content());
                return player != null && player.isPlaying();
            } catch (ReflectiveOperationException e) {
                // A missing or unreadable field becomes an assertion failure.
                throw new AssertionError(e);
            }
        });
    }
}
