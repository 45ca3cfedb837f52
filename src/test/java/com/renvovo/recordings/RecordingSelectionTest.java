/*
 * Robolectric tests of multi-select on the Recordings list: a long press starts it, taps toggle
 * rows, and the toolbar's Delete, Download, Lock and Cancel act on the whole selection. Each test
 * checks the visible menu titles, the comma-joined recording and camera ids sent, the stub
 * server's state, and for downloads the files in the Renvovo folder under Downloads and the
 * notifications posted. Rows come from the base class's row, which scrolls a recording into view,
 * so selection state is read from the drawn row.
 */
package com.renvovo.recordings;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.renvovo.R;
import com.renvovo.ui.fragments.RecordingPreviewFragment;
import com.renvovo.util.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPendingIntent;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 and 19: a long press starts multi-select; lock, delete and download act on every selected row. */
public class RecordingSelectionTest extends RecordingsTestBase {

    private void tap(String recordingId) throws Exception {
        // The idle lets the tap's effect on the selection and the menu settle before it is read.
        row(recordingId).performClick();
        idle(100);
    }

    private boolean selected(String recordingId) throws Exception {
        // A selected row shows its rl_multi_select overlay.
        return row(recordingId).findViewById(R.id.rl_multi_select).getVisibility() == View.VISIBLE;
    }

    private String menuShown() {
        // Idles first so the toolbar menu reflects the latest selection, then joins the visible
        // titles with commas.
        idle(100);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible())
                shown.add(menu.getItem(i).getTitle().toString());
        }
        return String.join(",", shown);
    }

    private static File downloads() {
        // The Renvovo folder under the public Downloads directory, where the zip and single files
        // are saved.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Renvovo");
    }

    private static String notificationText() {
        // The text of the newest notification, or null when none was posted.
        Notification n = lastNotification();
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void longPressSelectsAndTheMenuDownloadsLocksAndDeletesTheSelection() throws Exception {
        openRecordings(0);
        assertEquals("Filter", menuShown());
        row("601").performLongClick();
        assertEquals("Delete,Download,Lock,Cancel", menuShown());
        tap("604");
        tap("605");
        // A second tap on 605 deselects it.
        tap("605");
        assertTrue(selected("601") && selected("604"));
        assertFalse(selected("605"));

        download();
        // Two recordings are saved as one zip named after their ids.
        File zip = new File(downloads(), "recordings_601_604.zip");
        waitFor("the zip", () -> "Download complete".equals(notificationText()));
        // Recording and camera ids are sent as parallel comma-joined lists.
        assertEquals("media/downloadrecording?recordingId=601,604&cameraId=11,11", lastRequest("media/downloadrecording").path());
        List<String> entries = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            file.stream().forEach(e -> entries.add(e.getName()));
        }
        assertEquals(List.of("recording_601.mp4", "recording_604.mp4"), entries);

        menuAction(R.id.action_lock);
        waitForToast("Recordings locked");
        assertEquals("recording/Lockedrecordings?recordingId=601,604&isLock=true&cameraId=11,11", lastRequest("recording/Lockedrecordings").path());
        assertTrue(server.state().recording("601").IsLocked && server.state().recording("604").IsLocked);
        // After locking, the selection ends and the menu shows only Filter again.
        assertEquals("Filter", menuShown());
        assertFalse(selected("601"));
        assertRowsFollowServer(r -> true);

        // every page is loaded first: the pages' fixed offsets would skip rows deleted before them
        waitFor("every recording", () -> {
            // Each poll scrolls to the end and lays out so the next page loads, until all 44
            // non-header rows are there.
            rv.scrollBy(0, 100000);
            layout();
            return !busy() && shownRows().stream().filter(row -> !row.startsWith("# ")).count() == 44;
        });
        row("605").performLongClick();
        tap("608");
        menuAction(R.id.action_delete);
        assertEquals("Do you want to delete the selected recordings?", messageOf(waitForAlert()));
        answer(true);
        waitForToast("Deleted successfully");
        assertNull(server.state().recording("605"));
        assertNull(server.state().recording("608"));
        layout();
        // positionOf gives -1 for a missing recording, so -2 means both rows are gone.
        assertEquals(-2, positionOf("605") + positionOf("608"));
        assertEquals("Filter", menuShown());
        assertRowsFollowServer(r -> true);

        // with the selection gone, a tap opens the recording again
        row("604").performClick();
        // The longer idle lets the fragment change to the preview finish.
        idle(1000);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RecordingPreviewFragment);
    }

    @Test
    public void viewOnlyOrLockedRowsStopTheBatchAndALockedOneTurnsLockIntoUnlock() throws Exception {
        openRecordings(0);
        row("601").performLongClick();
        // 603 is view-only, so mixing it in makes both Lock and Delete refuse.
        tap("603");
        for (int action : new int[]{R.id.action_lock, R.id.action_delete}) {
            menuAction(action);
            assertEquals("You do not have permission to change some of the selected recordings.", messageOf(waitForAlert()));
            answer(false);
        }
        tap("603");
        // With 603 deselected and locked 602 added, Delete refuses and sends nothing.
        tap("602");
        menuAction(R.id.action_delete);
        assertEquals("Locked recordings cannot be deleted. Unlock them or leave them out of the selection.", messageOf(waitForAlert()));
        answer(false);
        assertNull(lastRequest("recording/DeleteRecordings"));

        // Because 602 is locked, Lock unlocks the whole selection: isLock=false for both, with
        // their cameras 11 and 12.
        menuAction(R.id.action_lock);
        waitForToast("Recordings unlocked");
        assertEquals("recording/Lockedrecordings?recordingId=601,602&isLock=false&cameraId=11,12", lastRequest("recording/Lockedrecordings").path());
        assertFalse(server.state().recording("602").IsLocked);

        row("604").performLongClick();
        // While selecting, a swipe to the right opens no delete panel.
        swipe("605", true);
        assertFalse(row("605").findViewById(R.id.rl_delete).getVisibility() == View.VISIBLE);
        menuAction(R.id.action_cancel);
        assertEquals("Filter", menuShown());
        assertFalse(selected("604"));
        assertRowsFollowServer(r -> true);
    }

    @Test
    public void theDownloadLandsInDownloadsAndItsNotificationOpensIt() throws Exception {
        openRecordings(0);
        row("601").performLongClick();
        download();
        waitFor("the download", () -> "Download complete".equals(notificationText()));
        // Fetches the same file straight from the stub server with the stored user's bearer token,
        // to compare bytes.
        HttpURLConnection served = (HttpURLConnection) new URL(server.url() + "media/downloadrecording?recordingId=601&cameraId=11").openConnection();
        served.setRequestProperty("Authorization", "bearer " + SharedPreferenceHelper.getSharedPreferenceUser(
                RuntimeEnvironment.getApplication(), "userdetail", "").getAccess_token());
        byte[] bytes;
        try (InputStream in = served.getInputStream()) {
            bytes = in.readAllBytes();
        }
        assertArrayEquals(bytes, Files.readAllBytes(new File(downloads(), "recording_601.mp4").toPath()));

        ShadowPendingIntent open = shadowOf(lastNotification().contentIntent);
        // The notification's last saved intent is a chooser wrapping a VIEW intent for the saved
        // video through the file provider.
        Intent chooser = open.getSavedIntents()[open.getSavedIntents().length - 1];
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals("content://com.renvovo.fileprovider/downloads/recording_601.mp4", view.getData().toString());
        // Reading through the content URI gives the same bytes as the server sent.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void twoDownloadsInARowEachFinishTheirOwnNotification() throws Exception {
        openRecordings(0);
        row("601").performLongClick();
        idle(100);
        // On Wi-Fi a download starts without asking; both start before the main thread hears of either answer.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Wi-Fi plus the granted permission means a download starts without the mobile-data alert.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The two actions run back to back with no idle between them.
        menu.performIdentifierAction(R.id.action_download, 0);
        menu.performIdentifierAction(R.id.action_download, 0);
        // Polls the server's request log from the test thread until both download requests have
        // arrived.
        while (server.requests().stream().filter(r -> r.path().startsWith("media/downloadrecording")).count() < 2)
            Thread.sleep(10);
        Thread.sleep(300);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications must exist and both must read "Download complete".
        waitFor("both notifications complete", () -> shadowOf(notifications).getAllNotifications().size() == 2
                && shadowOf(notifications).getAllNotifications().stream().allMatch(n -> "Download complete".equals(
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
    }

    @Test
    public void aRefusedDownloadSaysItFailed() throws Exception {
        openRecordings(0);
        row("605").performLongClick();
        // The server's state is changed under its lock; with 605 removed, its download is refused.
        synchronized (server.state()) {
            server.state().Recordings.remove(server.state().recording("605"));
        }
        download();
        waitForToast("Download failed");
        // Nothing is left in the Downloads folder after the refusal.
        assertFalse(downloads().exists() && downloads().list().length > 0);
    }
}
