/*
 * Opens a site's recording from its list and checks the preview: the detail fields, playback of
 * the media URL, and the seek bar, play, mute and speed controls. It also covers lock and delete
 * against the stub server, full screen playback and the download menu. SignedInBase supplies
 * sign-in, navigation and the recording lookup.
 */
package com.renvovo.preview;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import com.renvovo.R;
import com.renvovo.stubserver.StubApiServer.Request;
import com.renvovo.ui.activities.RecordingFullScreenActivity;
import com.renvovo.ui.fragments.RecordingPreviewFragment;
import com.renvovo.ui.fragments.SiteDetailFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: the recording preview opened by tapping a recording of the site's list. */
public class RecordingPreviewTest extends SignedInBase {

    /**
     * The media URL the player must load for recording 7001 of camera 501, in both the preview and
     * full screen.
     */
    static final String URL = "https://media.example/media/playrecording?cameraId=501&recordingId=7001";

    @Test
    public void previewShowsPlaysLocksAndDeletes() throws Exception {
        RecordingPreviewFragment preview = openRecording("Front Gate");
        View v = preview.getView();
        assertEquals("Front Gate", text(v, R.id.tv_camera_name_value));
        assertEquals("Harbour Depot", text(v, R.id.tv_site_value));
        assertEquals("15", text(v, R.id.tv_duration_value));
        assertEquals("Fulltime", text(v, R.id.tv_type_value));
        assertEquals("No", text(v, R.id.tv_lock_value));

        MediaPlayer player = player(preview);
        assertEquals(URL, player.getMedia().getUri().toString());
        assertTrue(player.isPlaying());
        idle(5000);
        SeekBar seekBar = v.findViewById(R.id.seekbar);
        // A 60-second recording gives a seek bar max of 60, one step per second; after 5 s of idle
        // the progress is at least 5.
        assertEquals(60, seekBar.getMax());
        assertTrue(seekBar.getProgress() >= 5);
        // The label shows minutes and zero-padded seconds, so a progress of 7 reads "00:07".
        assertEquals(String.format("00:%02d", seekBar.getProgress()), text(v, R.id.tv_actual_time));

        Switch lock = v.findViewById(R.id.sw_lock);
        lock.performClick();
        // Also waits for busy() to clear, so the toast and label checked next come from the
        // finished lock call.
        waitFor("the lock", () -> recording("7001").IsLocked && !busy());
        assertEquals("Recording locked", ShadowToast.getTextOfLatestToast());
        assertEquals("Yes", text(v, R.id.tv_lock_value));
        lock.performClick();
        waitFor("the unlock", () -> "Recording unlocked".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(recording("7001").IsLocked);

        v.findViewById(R.id.rl_bottom_strip).performClick();
        AlertDialog ask = waitForAlert();
        assertEquals("Do you want to delete this recording?", messageOf(ask));
        // Confirming removes the recording on the server, then closes the preview and returns to
        // the site detail.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> recording("7001") == null);
        waitFor("the list again", () -> !preview.isAdded());
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SiteDetailFragment);
    }

    @Test
    public void controlsSeekPauseMuteAndSetTheSpeed() throws Exception {
        RecordingPreviewFragment preview = openRecording("Front Gate");
        View v = preview.getView();
        MediaPlayer player = player(preview);
        idle(3000);
        SeekBar seekBar = v.findViewById(R.id.seekbar);
        int at = seekBar.getProgress();
        seekBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(seekBar.getProgress() > at);
        // A right key moves the bar one step, and the player follows in milliseconds: a progress
        // of 4 gives a time of 4000.
        assertEquals(seekBar.getProgress() * 1000L, player.getTime());

        v.findViewById(R.id.iv_play_pause).performClick();
        idle(100);
        assertFalse(player.isPlaying());
        assertIcon(R.drawable.ic_play, v, R.id.iv_play_pause);
        v.findViewById(R.id.iv_play_pause).performClick();
        idle(100);
        assertTrue(player.isPlaying());
        assertIcon(R.drawable.ic_pause, v, R.id.iv_play_pause);

        v.findViewById(R.id.iv_volume).performClick();
        assertEquals(0, player.getVolume());
        assertIcon(R.drawable.ic_mute, v, R.id.iv_volume);
        v.findViewById(R.id.iv_volume).performClick();
        assertEquals(100, player.getVolume());
        assertIcon(R.drawable.ic_volume, v, R.id.iv_volume);

        v.findViewById(R.id.iv_setting).performClick();
        idle(100);
        Dialog sheet = ShadowDialog.getLatestDialog();
        View content = sheet.getWindow().getDecorView();
        // The sheet is measured and laid out at 1080 wide so that its RecyclerView creates item
        // views to inspect.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 1080, content.getMeasuredHeight());
        RecyclerView speeds = content.findViewById(R.id.recyclerview);
        String[] labels = {"Normal", "1.5x", "2.0x", "3.0x", "4.0x", "8.0x"};
        assertEquals(labels.length, speeds.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            View item = speeds.getChildAt(i);
            assertEquals(labels[i], text(item, R.id.tv_playback_speed_value));
            // Only Normal, the current speed, shows its check mark; the others are invisible
            // rather than gone.
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, item.findViewById(R.id.iv_check).getVisibility());
        }
        // Position 3 is the 3.0x item; picking it closes the sheet and sets the rate to 3.
        speeds.getChildAt(3).performClick();
        assertFalse(sheet.isShowing());
        assertEquals(3f, player.getRate(), 0f);
    }

    @Test
    public void fullScreenPlaysTheSameRecording() throws Exception {
        RecordingPreviewFragment preview = openRecording("Front Gate");
        preview.getView().findViewById(R.id.iv_maximize).performClick();
        RecordingFullScreenActivity full = startedActivity(dashboard, RecordingFullScreenActivity.class);
        idle(2500);
        MediaPlayer player = player(full);
        assertEquals(URL, player.getMedia().getUri().toString());
        assertTrue(player.isPlaying());
        // After 2.5 s of idle the label shows whole seconds only, so it reads 00:02.
        assertEquals("00:02", text(full.getWindow().getDecorView(), R.id.tv_actual_time));
    }

    @Test
    public void leavingWhilePlayingStopsTheTimeCounting() throws Exception {
        RecordingPreviewFragment preview = openRecording("Front Gate");
        assertTrue(player(preview).isPlaying());
        dashboard.onBackPressed();
        idle(1500);
        assertFalse(preview.isAdded());
        // The fragment's handler and tick runnable are private, so reflection reads them; the tick
        // must not stay queued after the fragment is removed.
        Field handler = RecordingPreviewFragment.class.getDeclaredField("mHandler"), tick = RecordingPreviewFragment.class.getDeclaredField("mTimeTick");
        handler.setAccessible(true);
        tick.setAccessible(true);
        assertFalse(((Handler) handler.get(preview)).hasCallbacks((Runnable) tick.get(preview)));
    }

    @Test
    public void lockedRecordingIsNotDeletedAndViewOnlyHasNoLockOrDelete() {
        // The fixture's Loading Bay recording is locked, so the delete strip gives a refusal
        // instead of a question.
        View v = openRecording("Loading Bay").getView();
        assertEquals("Yes", text(v, R.id.tv_lock_value));
        assertTrue(((Switch) v.findViewById(R.id.sw_lock)).isChecked());
        v.findViewById(R.id.rl_bottom_strip).performClick();
        AlertDialog refused = waitForAlert();
        assertEquals("A locked recording cannot be deleted. Unlock it first.", messageOf(refused));
        assertNotNull(recording("7002"));
        for (Request r : server.requests())
            assertFalse(r.path(), r.path().toLowerCase().startsWith("recording/deleterecordings"));

        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        dashboard.onBackPressed();
        idle(500);
        // The Lobby recording is view-only here, so the lock row and the delete strip are gone.
        v = tapRecording(recordingList(), "Lobby").getView();
        assertEquals("Lobby", text(v, R.id.tv_camera_name_value));
        assertEquals(View.GONE, v.findViewById(R.id.rl_lock).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.rl_bottom_strip).getVisibility());
    }

    @Test
    public void downloadMenuSavesTheRecording() throws Exception {
        // The permission is granted up front so the download can write to shared storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openRecording("Front Gate");
        ((Toolbar) dashboard.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_download, 0);
        AlertDialog mobileData = waitForAlert();
        assertTrue(messageOf(mobileData).startsWith("You are not on Wi-Fi."));
        // Confirming the mobile-data question starts the download.
        mobileData.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file goes into a folder under the public Downloads directory, named after the
        // recording id.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Renvovo/recording_7001.mp4");
        waitFor("the file", () -> file.length() > 0);
        // The saved bytes must begin with the body expected for recording 7001.
        assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("Stand-in video of recording 7001, Front Gate"));
    }
}
