package com.renvovo.recordings;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvovo.AppTestBase;
import com.renvovo.R;
import com.renvovo.model.RecordItem;
import com.renvovo.stubserver.ServerState.Recording;
import com.renvovo.stubserver.StubApiServer.Request;
import com.renvovo.ui.activities.DashboardActivity;
import com.renvovo.ui.fragments.RecordingListFragment;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens a site's Recordings tab from a signed-in start against recordings.json (site 1: 44
 * recordings of Gate 11 and Yard 12 with edit and Office 13 with view permission, one every 9 h;
 * site 2: none) and reads the list as it is drawn.
 */
public abstract class RecordingsTestBase extends AppTestBase {

    protected DashboardActivity activity;
    protected RecordingListFragment list;
    protected RecyclerView rv;

    @Before
    public void newStorage() {
        // Robolectric keeps Downloads apart from the external storage root; a device has it below
        Path storage = RuntimeEnvironment.getTempDirectory().create("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }

    /** Signs in, taps the site at this position of the site list and selects its Recordings tab. */
    protected void openRecordings(int site) throws Exception {
        startServer("recordings.json");
        markToursSeen();
        activity = signIn("rita.vos@example.com", "Recordings2024");
        RecyclerView sites = activity.findViewById(R.id.recycler_view_site_list);
        waitFor("the site list", () -> sites.getAdapter() != null && sites.getAdapter().getItemCount() == 2);
        layout();
        sites.findViewHolderForAdapterPosition(site).itemView.performClick();
        idle(500);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        idle(500);
        list = RecordingListFragment.createInstance();
        rv = list.getView().findViewById(R.id.rv);
        waitFor("the recordings", () -> rv.getAdapter() != null || list.getView().findViewById(R.id.empty_view).isShown());
        layout();
    }

    /** A 1080 x 1280 screen: the first page is taller than it, so no page loads before a scroll. */
    protected void layout() {
        idle(100);
        View d = activity.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 1280);
        idle(100);
    }

    /** Every loaded row as the adapter draws it: "# date" for a header, else "camera time, N min [locked]". */
    protected List<String> shownRows() {
        RecyclerView.Adapter a = rv.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            rows.add(describe(h.itemView));
        }
        return rows;
    }

    protected static String describe(View row) {
        TextView header = row.findViewById(R.id.tv_recording_header);
        if (header != null)
            return "# " + header.getText();
        return ((TextView) row.findViewById(R.id.title_camera)).getText() + " " + ((TextView) row.findViewById(R.id.tv_date_time)).getText()
                + (row.findViewById(R.id.iv_lock).getVisibility() == View.VISIBLE ? " locked" : "");
    }

    /** The first `limit` of site 1's recordings on the server that `keep` accepts, newest first, as shownRows gives them. */
    protected List<String> expectedRows(Predicate<Recording> keep, int limit) {
        List<Recording> recordings = new ArrayList<>(server.state().Recordings);
        recordings.removeIf(r -> r.SiteId != 1 || !keep.test(r));
        recordings.sort(Comparator.comparingLong((Recording r) -> r.RecordingStartDateTime).reversed());
        List<String> rows = new ArrayList<>();
        String day = null;
        for (Recording r : recordings.subList(0, Math.min(limit, recordings.size()))) {
            String date = DateFormat.format("dd MMM yyyy", r.RecordingStartDateTime).toString();
            if (!date.equals(day))
                rows.add("# " + date);
            day = date;
            rows.add(r.CameraName + " " + DateFormat.format("HH:mm", r.RecordingStartDateTime) + ", " + r.recordingDuration + " min"
                    + (r.IsLocked ? " locked" : ""));
        }
        return rows;
    }

    /** The loaded rows are the server's first recordings that `keep` accepts. */
    protected void assertRowsFollowServer(Predicate<Recording> keep) {
        List<String> shown = shownRows();
        assertEquals(expectedRows(keep, (int) shown.stream().filter(s -> !s.startsWith("# ")).count()), shown);
    }

    /** The adapter position of a recording, from the fragment's rows. */
    protected int positionOf(String recordingId) throws Exception {
        Field f = RecordingListFragment.class.getDeclaredField("mbRecordingListItems");
        f.setAccessible(true);
        List<?> items = (List<?>) f.get(list);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof RecordItem && ((RecordItem) items.get(i)).getRecord().getRecordingId().equals(recordingId))
                return i;
        }
        return -1;
    }

    /** The drawn row of a recording, scrolled into view. */
    protected View row(String recordingId) throws Exception {
        int position = positionOf(recordingId);
        rv.scrollToPosition(position);
        layout();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags a finger across a recording's row, to the right or to the left. */
    protected void swipe(String recordingId, boolean toRight) throws Exception {
        View row = row(recordingId);
        float y = row.getTop() + row.getHeight() / 2f, from = toRight ? 60 : 1020, to = toRight ? 1020 : 60;
        long down = SystemClock.uptimeMillis();
        for (int k = 0; k <= 11; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, down + 10 * k, action, from + (to - from) * Math.min(k, 10) / 10, y, 0);
            rv.dispatchTouchEvent(e);
            e.recycle();
        }
        idle(1000);
        layout();
    }

    protected void menuAction(int id) {
        idle(100);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle(100);
    }

    /** Downloads the selection with the storage permission granted, over mobile data as Robolectric's network is. */
    protected void download() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menuAction(R.id.action_download);
        AlertDialog mobileData = waitForAlert();
        assertEquals("You are not on Wi-Fi. Downloading recordings may use mobile data. Do you want to continue?", messageOf(mobileData));
        mobileData.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    protected static Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    protected static void waitForToast(String text) {
        waitFor("the message " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Answers the alert on top with its positive or negative button. */
    protected static void answer(boolean yes) {
        waitForAlert().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    /** The last request to this path (query left out), or null. */
    protected Request lastRequest(String path) {
        Request last = null;
        for (Request r : server.requests()) {
            if (r.path().split("\\?")[0].equalsIgnoreCase(path))
                last = r;
        }
        return last;
    }
}
