/*
 * Robolectric tests of the Recordings list: rows and date headers drawn from the stub server,
 * paging on scroll, and the lock and delete panels that swiping a row opens. Swipes are real touch
 * events sent through the RecyclerView by the base class. Each test checks what the list draws,
 * the request path sent and the stub server's state after the action.
 */
package com.renvovo.recordings;

import android.view.View;
import android.widget.TextView;

import com.renvovo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 14 and 15: the Recordings tab's rows, paging, and swiping a row (real touch events on the list). */
public class RecordingListTest extends RecordingsTestBase {

    private boolean shows(String recordingId, int overlay) throws Exception {
        // Tells whether a swipe panel, such as rl_lock or rl_delete, is showing on the recording's
        // row.
        return row(recordingId).findViewById(overlay).getVisibility() == View.VISIBLE;
    }

    private String lockLabel(String recordingId) throws Exception {
        // Reads "Lock" or "Unlock" from the swipe panel's label.
        return ((TextView) row(recordingId).findViewById(R.id.tv_lock_lbl)).getText().toString();
    }

    @Test
    public void rowsFollowTheServerUnderDateHeadersAndScrollingLoadsTheNextPages() throws Exception {
        openRecordings(0);
        assertEquals(expectedRows(r -> true, 20), shownRows());
        assertEquals(shownRows().get(1), describe(rv.getChildAt(1)));
        // Row 0 is a date header, so row 1 is the newest recording, drawn as camera, time and
        // length.
        assertTrue(shownRows().get(1).matches("Gate \\d\\d:\\d\\d, 5 min"));

        // Pages are asked for by row offset: 21 after the first 20 rows, then 41.
        for (String pageIndex : new String[]{"21", "41"}) {
            int before = rv.getAdapter().getItemCount();
            rv.scrollBy(0, 100000);
            waitFor("page " + pageIndex, () -> rv.getAdapter().getItemCount() > before);
            assertEquals("recording/GetRecordingList?siteId=1&pageIndex=" + pageIndex + "&pageSize=20&cameraId=",
                    lastRequest("recording/GetRecordingList").path());
            layout();
        }
        // All 44 recordings of site 1 are loaded after three pages.
        assertEquals(expectedRows(r -> true, 44), shownRows());
        int last = rv.getAdapter().getItemCount() - 1;
        rv.scrollToPosition(last);
        layout();
        // The last row, drawn after scrolling to it, matches what the adapter binds for it.
        assertEquals(shownRows().get(last), describe(rv.findViewHolderForAdapterPosition(last).itemView));
    }

    @Test
    public void aSiteWithoutRecordingsShowsTheEmptyView() throws Exception {
        openRecordings(1);
        TextView empty = list.getView().findViewById(R.id.empty_view);
        assertTrue(empty.isShown());
        assertEquals("No recordings found", empty.getText().toString());
        assertFalse(rv.isShown());
        // A site without recordings is asked for without the cameraId parameter.
        assertEquals("recording/GetRecordingList?siteId=2&pageIndex=1&pageSize=20", lastRequest("recording/GetRecordingList").path());
    }

    @Test
    public void swipeLeftLocksAndSwipeRightDeletesAfterYes() throws Exception {
        openRecordings(0);
        // A swipe to the left opens the lock panel; a swipe to the right opens the delete panel.
        swipe("601", false);
        assertTrue(shows("601", R.id.rl_lock));
        assertEquals("Lock", lockLabel("601"));
        row("601").findViewById(R.id.btn_lock).performClick();
        waitForToast("Recording locked");
        assertEquals("recording/Lockedrecordings?recordingId=601&isLock=true&cameraId=11", lastRequest("recording/Lockedrecordings").path());
        assertTrue(server.state().recording("601").IsLocked);
        assertFalse(shows("601", R.id.rl_lock));
        assertRowsFollowServer(r -> true);

        swipe("604", true);
        assertTrue(shows("604", R.id.rl_delete));
        row("604").findViewById(R.id.btn_delete).performClick();
        assertEquals("Do you want to delete this recording?", messageOf(waitForAlert()));
        // Answering No leaves the recording and closes the panel.
        answer(false);
        layout();
        assertFalse(shows("604", R.id.rl_delete));

        swipe("604", true);
        row("604").findViewById(R.id.btn_delete).performClick();
        answer(true);
        waitForToast("Deleted successfully");
        assertEquals("recording/DeleteRecordings?recordingId=604&cameraId=11", lastRequest("recording/DeleteRecordings").path());
        assertNull(server.state().recording("604"));
        layout();
        assertEquals(-1, positionOf("604"));
        assertRowsFollowServer(r -> true);
    }

    @Test
    public void aDeleteLeavesThePagingWhereItWas() throws Exception {
        openRecordings(0);
        int firstPage = rv.getAdapter().getItemCount();
        rv.scrollBy(0, 100000);
        waitFor("the second page", () -> rv.getAdapter().getItemCount() > firstPage);
        layout();
        swipe("604", true);
        row("604").findViewById(R.id.btn_delete).performClick();
        answer(true);
        waitForToast("Deleted successfully");
        layout();

        // The next scroll still asks for offset 41, so removing a row does not shift the page
        // offsets.
        int afterDelete = rv.getAdapter().getItemCount();
        rv.scrollBy(0, 100000);
        waitFor("the third page", () -> rv.getAdapter().getItemCount() > afterDelete);
        assertEquals("recording/GetRecordingList?siteId=1&pageIndex=41&pageSize=20&cameraId=",
                lastRequest("recording/GetRecordingList").path());
    }

    @Test
    public void lockedRowsUnlockButDoNotDeleteViewOnlyRowsRefuseAndASecondSwipeClearsTheMark() throws Exception {
        openRecordings(0);
        // Recording 602 is locked, so a swipe to the right only shows the toast and opens no
        // panel.
        swipe("602", true);
        assertEquals("A locked recording cannot be deleted. Unlock it first.", ShadowToast.getTextOfLatestToast());
        assertFalse(shows("602", R.id.rl_delete));

        swipe("602", false);
        assertEquals("Unlock", lockLabel("602"));
        row("602").findViewById(R.id.btn_lock).performClick();
        waitForToast("Recording unlocked");
        assertFalse(server.state().recording("602").IsLocked);

        swipe("603", false);
        // Recording 603's camera has view permission only, so swiping it raises an alert.
        assertEquals("You do not have permission to change this recording.", messageOf(waitForAlert()));
        assertFalse(shows("603", R.id.rl_lock));

        swipe("605", true);
        assertTrue(shows("605", R.id.rl_delete));
        // A swipe the other way closes the open delete panel without opening the lock panel, and
        // no delete is sent.
        swipe("605", false);
        assertFalse(shows("605", R.id.rl_delete) || shows("605", R.id.rl_lock));
        assertNull(lastRequest("recording/DeleteRecordings"));
        assertRowsFollowServer(r -> true);
    }
}
