/*
 * Checks the live camera preview: the details it shows, the stream URL, and playback with mute and
 * play/pause. It also covers the full-screen player, the recordings shortcut that lands on a
 * filtered Recordings tab, and the pin switch, which changes both the server flag and the site
 * list's quick-view strip. Helpers from the camera test base open a preview and return its player.
 * The private helpers here read texts from list rows and go back to the site list, counting
 * site-list requests to tell when it has reloaded.
 */
package com.renvovo.camera;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovo.R;
import com.renvovo.ui.activities.CameraFullScreenActivity;
import com.renvovo.ui.fragments.CameraPreviewFragment;
import com.renvovo.ui.fragments.RecordingListFragment;
import com.renvovo.ui.fragments.SiteDetailFragment;

import org.junit.Test;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the camera preview's details, live stream, full screen, recordings menu and pin. */
public class CameraPreviewTest extends CameraTestBase {

    @Test
    public void previewShowsTheDetailsAndPlaysTheLiveStream() throws Exception {
        CameraPreviewFragment preview = openPreview(0);
        View v = preview.getView();

        // The title is the camera's name, Gate.
        assertEquals("Gate", dashboard.getTitle().toString());
        assertEquals("Harbour Depot", text(v, R.id.tv_site_name));
        assertEquals("V5.6.01 build 190412", text(v, R.id.tv_firmware));
        assertEquals("CONNECTED", text(v, R.id.tv_status));
        assertEquals(R.drawable.ic_connected, icon(v, R.id.iv_camera_status));
        assertEquals("Always Record", text(v, R.id.tv_record_mode));
        assertEquals("High", text(v, R.id.tv_record_resolution));
        // This field shows Yes or No, following the pin switch.
        assertEquals("No", text(v, R.id.tv_pint_to_site_list));

        // Camera 501 is the previewed camera, and its stream URL was fetched from the server.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().startsWith("camera/getstreamurl?cameraId=501")));
        MediaPlayer player = player(preview);
        assertEquals("rtmp://127.0.0.1:1935/live/camera_501", player.getMedia().getUri().toString());
        // Three seconds of idle time must move the playback clock forward by at least three
        // seconds, which shows the stream is advancing.
        long time = player.getTime();
        idle(3000);
        assertTrue(player.getTime() >= time + 3000);

        v.findViewById(R.id.iv_audio).performClick();
        // Mute sets the volume to 0 and swaps in the mute icon.
        assertEquals(0, player.getVolume());
        assertEquals(R.drawable.ic_mute, icon(v, R.id.iv_audio));
        v.findViewById(R.id.iv_play_pause).performClick();
        // A short idle lets the pause take effect before the player is checked.
        idle(100);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play, icon(v, R.id.iv_play_pause));
        v.findViewById(R.id.iv_play_pause).performClick();
        playing();
        assertEquals(R.drawable.ic_pause, icon(v, R.id.iv_play_pause));
        // Resuming fetched the stream URL again, so there are two requests in total.
        assertEquals(2, server.requests().stream().filter(r -> r.path().startsWith("camera/getstreamurl")).count());
        assertEquals("the Playing event keeps the mute", 0, player(preview).getVolume());
        v.findViewById(R.id.iv_audio).performClick();
        // Unmuting restores the volume to 100.
        assertEquals(100, player(preview).getVolume());
        assertEquals(R.drawable.ic_volume, icon(v, R.id.iv_audio));
    }

    @Test
    public void fullScreenPlaysTheSameStreamAndTheMenuOpensTheCamerasRecordings() throws Exception {
        CameraPreviewFragment preview = openPreview(0);
        preview.getView().findViewById(R.id.iv_crop).performClick();
        // The crop icon starts the full-screen activity.
        CameraFullScreenActivity full = startedActivity(dashboard, CameraFullScreenActivity.class);
        waitFor("full-screen playback", () -> player(full) != null && player(full).isPlaying());
        assertEquals("rtmp://127.0.0.1:1935/live/camera_501", player(full).getMedia().getUri().toString());
        // The full-screen activity is finished, so the next step acts on the dashboard's toolbar.
        full.finish();

        Toolbar toolbar = dashboard.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_recording, 0);
        // The recordings menu opens the site detail screen with its pager on page 1, the
        // Recordings tab.
        waitFor("the recordings tab", () -> top() instanceof SiteDetailFragment
                && ((ViewPager) top().getView().findViewById(R.id.viewpager)).getCurrentItem() == 1);
        // The recordings list is a child fragment of the site screen and is found by its type.
        RecordingListFragment recordings = (RecordingListFragment) top().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecordingListFragment).findFirst().get();
        RecyclerView list = recordings.getView().findViewById(R.id.rv);
        // Waits both for the request filtered to camera 501 and for the list to show Gate's two
        // recordings.
        waitFor("only Gate's recordings", () -> server.requests().stream().anyMatch(r -> r.path().equals("recording/GetRecordingListFilter")
                && r.body().contains("\"CameraId\":\"501\"")) && titles(list, R.id.title_camera).equals(Arrays.asList("Gate", "Gate")));
        assertEquals("1 filter applied", text(recordings.getView(), R.id.tv_no_of_filter));
    }

    @Test
    public void pinSwitchChangesTheServerAndTheQuickViewStrip() throws Exception {
        View v = openPreview(0).getView();
        v.findViewById(R.id.sw_pin_to_site_list).performClick();
        // Waits until the server flag and the Yes label have both changed.
        waitFor("the pin", () -> server.state().camera("501").IsPinToQuickView && text(v, R.id.tv_pint_to_site_list).equals("Yes"));
        // Back on the site list, Gate has joined Yard in the first site's strip.
        assertEquals(Arrays.asList("Gate", "Yard"), quickViewAfterBack());

        RecyclerView strip = row(siteRows(), 0).findViewById(R.id.recycler_view_list);
        row(strip, 0).performClick();
        View gate = playing().getView();
        assertEquals("Yes", text(gate, R.id.tv_pint_to_site_list));
        gate.findViewById(R.id.sw_pin_to_site_list).performClick();
        // Unpinning clears the server flag and sets the label back to No.
        waitFor("the unpin", () -> !server.state().camera("501").IsPinToQuickView && text(gate, R.id.tv_pint_to_site_list).equals("No"));
        // Only Yard remains in the strip.
        assertEquals(Arrays.asList("Yard"), quickViewAfterBack());
    }

    /** Goes back to the site list and reads the names in its first row's quick-view strip. */
    private List<String> quickViewAfterBack() {
        // Counts site-list requests first, so the wait below passes only after a fresh load that
        // happens from this point on.
        long loads = siteListLoads();
        // Pops screens until one back-stack entry is left, idling after each press so each pop
        // completes.
        while (dashboard.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            dashboard.onBackPressed();
            idle(100);
        }
        waitFor("the site list again", () -> siteListLoads() > loads);
        return titles(row(siteRows(), 0).findViewById(R.id.recycler_view_list), R.id.tvTitle);
    }

    private long siteListLoads() {
        return server.requests().stream().filter(r -> r.path().equals("customer/GetSiteList")).count();
    }

    private RecyclerView siteRows() {
        return (RecyclerView) waitForView(() -> top().getView(), R.id.recycler_view_site_list);
    }

    /** The texts of the given view in every row of the list that has one. */
    private List<String> titles(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // An adapter that is not set yet gives an empty result instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            TextView t = row(list, i).findViewById(id);
            // Rows without a view of that id are skipped.
            if (t != null)
                texts.add(t.getText().toString());
        }
        return texts;
    }

    private static int icon(View root, int id) {
        // Compares icons by the resource id their drawable was created from, read through
        // Robolectric's shadow, so no pixel comparison is needed.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
