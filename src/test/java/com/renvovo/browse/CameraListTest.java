/*
 * Drives the camera list of one site through the signed-in dashboard and checks it against the
 * test server's data. It covers row texts and status colours, the tap that opens a preview, the
 * one- and two-column switch, name search with its empty view, and the swipe that reveals a
 * recordings action. Each test signs in and opens Harbour Depot first, then reads rows through the
 * small lookups below. Those lookups find the list again on every call, so they follow a view the
 * fragment rebuilds. Gestures are sent as raw motion events to the window, so the swipe layout
 * sees a real drag.
 */
package com.renvovo.browse;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvovo.R;
import com.renvovo.ui.fragments.CameraListFragment;
import com.renvovo.ui.fragments.CameraPreviewFragment;
import com.renvovo.ui.fragments.RecordingListFragment;
import com.renvovo.ui.view.SwipeRevealLayout;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 10: the camera list of a site. */
public class CameraListTest extends BrowseBase {

    /**
     * Looks the list up afresh from the fragment's view each time, so callers get the current
     * RecyclerView even after a filter or a layout switch.
     */
    private RecyclerView cameras() {
        return rows(page(CameraListFragment.class).getView(), R.id.rv);
    }

    /**
     * Index of the selected pager page: 0 is the Cameras tab and 1 the Recordings tab, as the
     * swipe test relies on.
     */
    private int tab() {
        return ((ViewPager) dashboard.findViewById(R.id.viewpager)).getCurrentItem();
    }

    private View row(int position) {
        // Only rows laid out on screen have a view holder; for a position that is not laid out,
        // findViewHolderForAdapterPosition returns null and this line throws.
        return cameras().findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void rowsShowNameStatusAndLastRecordingAndATapOpensThePreview() throws Exception {
        signedIn(EMAIL, PASSWORD);
        openSite(HARBOUR);
        // Counts the children that are laid out, not the adapter's items, so all three cameras of
        // the site must fit on screen.
        assertEquals(3, cameras().getChildCount());
        // The expected text is built from the server's own start time for camera 301, using the
        // same pattern the row is checked against, so the check does not depend on the clock of
        // the run.
        String lastRecording = DateFormat.format("dd/MM/yyyy - HH:mm", server.state().camera("301").LastRecordingStartTime).toString();
        assertEquals("Gate East", text(row(0), R.id.title_big));
        assertEquals("Last recording: " + lastRecording, text(row(0), R.id.tv_info));
        TextView connected = row(0).findViewById(R.id.tv_camera_status);
        assertEquals("CONNECTED", connected.getText().toString());
        assertEquals(dashboard.getColor(R.color.connected_color), connected.getCurrentTextColor());
        assertEquals("Fuel Store", text(row(2), R.id.title_big));
        // The third camera has no last recording, so its row shows N/A; below it, the status reads
        // disconnected.
        assertEquals("Last recording: N/A", text(row(2), R.id.tv_info));
        TextView disconnected = row(2).findViewById(R.id.tv_camera_status);
        assertEquals("DISCONNECTED", disconnected.getText().toString());
        assertEquals(dashboard.getColor(R.color.disconnected_color), disconnected.getCurrentTextColor());

        // The tap goes to the front layout of the swipeable row, the part that covers the hidden
        // action.
        row(1).findViewById(R.id.front_layout).performClick();
        waitFor("the camera preview", () -> content() instanceof CameraPreviewFragment);
        // Camera 302 is the second row, Crane Deck; the request shows the preview was asked for
        // from the server.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("camera/GetCameraPreview?cameraId=302")));
        assertEquals("302", ((CameraPreviewFragment) content()).getCameraId());
    }

    @Test
    public void switchLayoutTogglesOneAndTwoColumns() throws Exception {
        signedIn(EMAIL, PASSWORD);
        openSite(HARBOUR);
        // The layout manager is fetched once, and later checks read the span count of this same
        // instance, so the switch must change its span rather than replace it.
        GridLayoutManager grid = (GridLayoutManager) cameras().getLayoutManager();
        assertEquals(1, grid.getSpanCount());
        dashboard.findViewById(R.id.menu_switch_layout).performClick();
        // Lays the views out again, so the new span and row positions are in place before they are
        // measured.
        layout();
        assertEquals(2, grid.getSpanCount());
        // In grid mode the names sit in title_small, so they are read from there; after switching
        // back they are read from title_big.
        assertEquals(Arrays.asList("Gate East", "Crane Deck", "Fuel Store"), column(cameras(), R.id.title_small));
        // With two columns, the first two cameras share a row, so their tops are equal.
        assertEquals(row(0).getTop(), row(1).getTop());
        dashboard.findViewById(R.id.menu_switch_layout).performClick();
        layout();
        assertEquals(1, grid.getSpanCount());
        assertEquals(3, column(cameras(), R.id.title_big).size());
    }

    @Test
    public void searchFiltersCamerasByNameAndSaysWhenNoneMatch() throws Exception {
        signedIn(EMAIL, PASSWORD);
        openSite(HARBOUR);
        SearchView search = (SearchView) menuItem(R.id.menu_camera_search_view).getActionView();
        // An upper-case query still finds "Crane Deck", so the match ignores case; false sets the
        // text without submitting it.
        search.setQuery("DECK", false);
        // The null check covers the moment while the list is being rebuilt.
        waitFor("one camera", () -> cameras() != null && cameras().getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList("Crane Deck"), column(cameras(), R.id.title_big));
        search.setQuery("Till", false);
        // The empty view is fetched once; waitFor then polls its visibility.
        View empty = page(CameraListFragment.class).getView().findViewById(R.id.empty_view);
        waitFor("no results", empty::isShown);
        assertEquals("No results found", ((TextView) empty).getText().toString());
        assertFalse(page(CameraListFragment.class).getView().findViewById(R.id.rv).isShown());
    }

    @Test
    public void aSwipeRevealsViewRecordingsWhichOpensThatCamerasRecordings() throws Exception {
        signedIn(EMAIL, PASSWORD);
        openSite(HARBOUR);
        SwipeRevealLayout swipe = row(0).findViewById(R.id.swipe_layout);
        View front = swipe.findViewById(R.id.front_layout);
        View viewRecordings = swipe.findViewById(R.id.delete_layout);
        int[] at = new int[2];
        front.getLocationInWindow(at);
        // Starts 40 px inside the right edge at mid-height and drags 300 px to the left, far
        // enough for the row to open fully.
        float x = at[0] + front.getWidth() - 40, y = at[1] + front.getHeight() / 2f;
        drag(x, y, x - 300);
        assertTrue(swipe.isOpened());
        // When the row is open, the front is shifted left by exactly the width of the revealed
        // action.
        assertEquals(-viewRecordings.getWidth(), front.getLeft());
        assertEquals("View recordings", ((TextView) ((ViewGroup) viewRecordings).getChildAt(0)).getText().toString());
        // Still on the Cameras tab before the tap.
        assertEquals(0, tab());

        viewRecordings.performClick();
        // The filter request must carry camera 301, which is Gate East, the swiped row.
        waitFor("Gate East's recordings", () -> server.requests().stream().anyMatch(r -> r.path().equals("recording/GetRecordingListFilter")
                && r.body().contains("\"CameraId\":\"301\"")));
        View recordings = page(RecordingListFragment.class).getView();
        // Gate East has two recordings on the test server, and the filtered list must show just
        // those.
        waitFor("the filtered list", () -> rows(recordings, R.id.rv) != null
                && column(rows(recordings, R.id.rv), R.id.title_camera).equals(Arrays.asList("Gate East", "Gate East")));
        // Tapping the action also moved the pager to the Recordings tab.
        assertEquals(1, tab());
        assertEquals("1 filter applied", text(recordings, R.id.tv_no_of_filter));
    }

    /** A finger drag through the window from (x, y) to (toX, y) in small steps. */
    private void drag(float x, float y, float toX) {
        // Every event of one gesture shares this down time, as MotionEvent expects.
        long down = SystemClock.uptimeMillis();
        View decor = dashboard.getWindow().getDecorView();
        // Dispatching through the decor view sends the events down the normal touch path to the
        // swipe layout.
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        float at = x;
        long t = down;
        // Moves in 4 px steps, 8 ms apart; a 300 px drag gives 75 move events over 600 ms, and
        // Math.max stops the last step from passing toX.
        while (at > toX) {
            at = Math.max(toX, at - 4);
            t += 8;
            decor.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, at, y, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(down, t + 8, MotionEvent.ACTION_UP, toX, y, 0));
        // Lets the settle animation finish before the layout pass, so callers read the final
        // position.
        idle(500);
        layout();
    }
}
