/*
 * Robolectric tests of the recordings filter screen: each one opens a site's Recordings tab, opens
 * the filter from the toolbar, taps categories and values, and presses Filter. They then check the
 * JSON body posted to recording/GetRecordingListFilter, the "N filter applied" bar and the drawn
 * rows against the stub server's state. openFilter stores the fragment in `filter`, which choose,
 * valueRow and applyFilter all read, so it must run before them and again after each apply,
 * because applying removes the fragment. pick drives the SlideDateTimePicker dialog and returns
 * the time it ended on, which the tests compare with the StartDate and EndDate sent.
 */
package com.renvovo.recordings;

import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovo.R;
import com.renvovo.ui.fragments.CameraListFragment;
import com.renvovo.ui.fragments.RecordingFilterFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the filter screen's choices go to recording/GetRecordingListFilter and the list shows what it answers. */
public class RecordingFilterTest extends RecordingsTestBase {

    /**
     * The fragment found in content_frame by openFilter; once applyFilter has run it is no longer
     * added, so it must be looked up again.
     */
    private Fragment filter;

    private void openFilter() {
        // Laying out after the menu action gives the fragment a drawn view before it is read.
        menuAction(R.id.action_filter);
        layout();
        filter = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(filter instanceof RecordingFilterFragment);
    }

    /** Taps a category (0 time and date, 1 camera, 2 type, 3 lock), then the values with these names. */
    private void choose(int category, String... values) {
        // Clicks the category row, then for each name lays out again and scans only the value rows
        // that are drawn, keeping the last whose title starts with the name; "From" therefore
        // matches "From date". A name with no drawn match leaves tapped null and ends the test
        // with a NullPointerException. Calling with no names only reopens the category.
        RecyclerView categories = filter.getView().findViewById(R.id.filter_dialog_listview);
        categories.findViewHolderForAdapterPosition(category).itemView.performClick();
        for (String value : values) {
            layout();
            RecyclerView rows = filter.getView().findViewById(R.id.filter_value_listview);
            View tapped = null;
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (((TextView) rows.getChildAt(i).findViewById(R.id.txt_item_list_title)).getText().toString().startsWith(value))
                    tapped = rows.getChildAt(i);
            }
            tapped.performClick();
        }
        layout();
    }

    private View valueRow(int position) {
        // The holder is looked up by adapter position, so the row must be laid out; valueRow(1) is
        // the second value of the open category.
        return ((RecyclerView) filter.getView().findViewById(R.id.filter_value_listview)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Presses Filter; returns what it sent (a short list asks for its next page at once, which appends nothing). */
    private JsonObject applyFilter() {
        // The first request after this count is the filter request itself; the next-page request
        // that a short list sends at once comes after it, so reading index `before` skips it.
        int before = server.requests().size();
        filter.getView().findViewById(R.id.btn_filter).performClick();
        // Done when a request has arrived, the filter fragment has gone and the list is no longer
        // busy.
        waitFor("the filtered list", () -> server.requests().size() > before && !filter.isAdded() && !busy());
        layout();
        return JsonParser.parseString(server.requests().get(before).body()).getAsJsonObject();
    }

    private String bar() {
        // An empty string stands for a hidden filter bar, so tests can assert "" after Clear.
        return list.getView().findViewById(R.id.rl_filter).isShown()
                ? ((TextView) list.getView().findViewById(R.id.tv_no_of_filter)).getText().toString() : "";
    }

    /** Sets the open SlideDateTimePicker to this day and time and presses OK; returns the time chosen. */
    private long pick(Calendar day, int hour, int minute) {
        // Gives the dialog time to show before it is found by its tag.
        idle(100);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SlideDateTimePicker")).getDialog();
        // The date and time pickers are read by child position: the custom view's first child
        // holds a group with the DatePicker at 0 and the TimePicker at 1.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        pickers = (ViewGroup) pickers.getChildAt(0);
        ((DatePicker) pickers.getChildAt(0)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) pickers.getChildAt(1)).setHour(hour);
        ((TimePicker) pickers.getChildAt(1)).setMinute(minute);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Calendar chosen = Calendar.getInstance();
        // Clearing first zeroes seconds and milliseconds, so daysAgo(2) at 14:30 yields that day
        // at 14:30:00.000 local time.
        chosen.clear();
        // The date is read back from the DatePicker after OK, so the time returned is the date the
        // picker holds, which need not be the one asked for.
        DatePicker date = (DatePicker) pickers.getChildAt(0);
        chosen.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), hour, minute);
        return chosen.getTimeInMillis();
    }

    private static String fields(JsonObject sent, String... keys) {
        // Joins the values with single spaces; an empty value leaves a double space, as in "false
        // true false  " where StartDate and EndDate are empty. A missing key makes get return
        // null, so getAsString fails.
        List<String> values = new ArrayList<>();
        for (String key : keys)
            values.add(sent.get(key).getAsString());
        return String.join(" ", values);
    }

    private static Calendar daysAgo(int days) {
        // Keeps the current time of day; a negative count moves forward, so daysAgo(-1) is
        // tomorrow.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        return c;
    }

    @Test
    public void cameraTypeAndLockFilterTheListAndClearBringsItBack() throws Exception {
        openRecordings(0);
        openFilter();
        choose(1, "Gate");
        choose(2, "Motion");
        choose(3, "Unlocked");
        JsonObject sent = applyFilter();
        // One value from each of the three categories, plus the site, customer, first page and
        // page size of 20.
        assertEquals("11 Motion true false 1 21 1 20", fields(sent, "CameraId", "MotionRecordingType", "IsUnLock", "IsLock", "SiteId", "CustomerId", "PageNo", "PageSize"));
        assertEquals("3 filter applied", bar());
        // Each filtered row must be Gate's, of type Motion and unlocked, in server order.
        assertRowsFollowServer(r -> r.CameraId.equals("11") && r.RecordingEventType.equals("Motion") && !r.IsLocked);
        assertTrue(shownRows().size() > 3);

        list.getView().findViewById(R.id.btn_clear).performClick();
        // More than 25 items means an unfiltered page of 20 rows plus its date headers is back.
        waitFor("the full list", () -> rv.getAdapter().getItemCount() > 25);
        layout();
        assertEquals("", bar());
        assertEquals(expectedRows(r -> true, 20), shownRows());
    }

    @Test
    public void presetsAreSingleChoiceAreKeptForTheNextVisitAndPageWithTheFilter() throws Exception {
        openRecordings(0);
        openFilter();
        // Tapping two presets in a row leaves only the second, so only FilterByLastWeek is true
        // and both dates are empty.
        choose(0, "Today", "Last week");
        JsonObject sent = applyFilter();
        assertEquals("false true false  ", fields(sent, "FilterByToday", "FilterByLastWeek", "LastMonth", "StartDate", "EndDate"));
        assertEquals("1 filter applied", bar());
        // 7 * 24 * 3600000 = 604800000 ms, one week back from now.
        long weekAgo = System.currentTimeMillis() - 7 * 24 * 3600000L;
        assertRowsFollowServer(r -> r.RecordingStartDateTime >= weekAgo);

        openFilter();
        layout();
        // Value row 1 is Last week; its tick shows the choice was kept when the screen was
        // reopened.
        ImageView lastWeek = valueRow(1).findViewById(R.id.cbSelected);
        assertEquals(R.drawable.ic_checkmark_selected, shadowOf(lastWeek.getDrawable()).getCreatedFromResId());
        choose(0, "Last month");
        choose(1, "All");
        sent = applyFilter();
        // Choosing All cameras sends every camera id, joined with commas.
        assertEquals("false false true 11,12,13", fields(sent, "FilterByToday", "FilterByLastWeek", "LastMonth", "CameraId"));
        assertEquals("2 filter applied", bar());
        assertEquals(expectedRows(r -> true, 20), shownRows());

        rv.scrollBy(0, 100000);
        waitFor("the next filtered page", () -> rv.getAdapter().getItemCount() > 30);
        sent = JsonParser.parseString(lastRequest("recording/GetRecordingListFilter").body()).getAsJsonObject();
        // The next page keeps the filter and asks from PageNo 21, the row offset after 20 rows.
        assertEquals("true 11,12,13 21", fields(sent, "LastMonth", "CameraId", "PageNo"));
        layout();
        assertEquals(expectedRows(r -> true, 40), shownRows());
    }

    @Test
    public void aRefusedFurtherPageKeepsTheFilterBar() throws Exception {
        openRecordings(0);
        openFilter();
        choose(0, "Last month");
        applyFilter();
        // The server's state is shared with its request thread, so it is changed under its lock;
        // removing site 1 makes the server refuse the next page.
        synchronized (server.state()) {
            server.state().user("rita.vos@example.com").Sites.remove(Integer.valueOf(1));
        }
        rv.scrollBy(0, 100000);
        waitFor("the refused page", () -> lastRequest("recording/GetRecordingListFilter").body().contains("\"PageNo\":21") && !busy());
        layout();
        assertEquals("1 filter applied", bar());
    }

    @Test
    public void aRangeIsPickedInThePastOnlyAndMustRunForward() throws Exception {
        openRecordings(0);
        openFilter();
        filter.getView().findViewById(R.id.btn_filter).performClick();
        // Filter with nothing chosen only shows this alert.
        assertEquals("Please select at least one filter.", messageOf(waitForAlert()));
        answer(false);

        choose(0, "From date");
        Calendar now = Calendar.getInstance();
        // At 23:00 the next hour would be 24, outside the TimePicker's range, so the future check
        // is skipped then.
        if (now.get(Calendar.HOUR_OF_DAY) < 23) {
            pick(daysAgo(-1), now.get(Calendar.HOUR_OF_DAY) + 1, 0);
            layout();
            choose(0);
            // Value row 3 still reads "From date" after a time one hour ahead is picked.
            assertEquals("From date", ((TextView) valueRow(3).findViewById(R.id.txt_item_list_title)).getText().toString());
            choose(0, "From date");
        }
        // Two picks in a row give yesterday as the start and three days ago as the end, a range
        // running backwards.
        pick(daysAgo(1), 0, 0);
        pick(daysAgo(3), 0, 0);
        layout();
        filter.getView().findViewById(R.id.btn_filter).performClick();
        assertEquals("The from date must be before the to date.", messageOf(waitForAlert()));
        answer(false);

        choose(0, "From");
        long from = pick(daysAgo(6), 0, 0);
        choose(0, "To");
        long to = pick(daysAgo(2), 14, 30);
        layout();
        // Value row 4 shows the end time with seconds, ending " 14:30:00".
        assertTrue(((TextView) valueRow(4).findViewById(R.id.txt_item_list_title)).getText().toString().endsWith(" 14:30:00"));
        JsonObject sent = applyFilter();
        // The sent dates are the same millisecond values pick returned.
        assertEquals(from + " " + to, fields(sent, "StartDate", "EndDate"));
        assertRowsFollowServer(r -> r.RecordingStartDateTime >= from && r.RecordingStartDateTime <= to);
        assertTrue(shownRows().size() > 10);
    }

    @Test
    public void viewRecordingsOnACameraOpensTheTabFilteredToIt() throws Exception {
        openRecordings(0);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).select();
        layout();
        CameraListFragment cameras = null;
        // The camera list sits among the child fragments of the fragment in content_frame.
        for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments()) {
            if (f instanceof CameraListFragment)
                cameras = (CameraListFragment) f;
        }
        RecyclerView cameraRows = cameras.getView().findViewById(R.id.rv);
        // On a camera row, delete_layout is the button that opens that camera's recordings.
        cameraRows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_layout).performClick();
        // Done once a filter request was sent and recording 602's row is gone; expectedRows gives
        // a header then the row, so get(1) is the row.
        waitFor("the camera's recordings", () -> lastRequest("recording/GetRecordingListFilter") != null && !shownRows().contains(expectedRows(r -> r.RecordingId.equals("602"), 1).get(1)));
        layout();
        // Page 1 of the view pager is the Recordings tab.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("11", JsonParser.parseString(lastRequest("recording/GetRecordingListFilter").body()).getAsJsonObject().get("CameraId").getAsString());
        assertEquals("1 filter applied", bar());
        assertRowsFollowServer(r -> r.CameraId.equals("11"));
    }

}
