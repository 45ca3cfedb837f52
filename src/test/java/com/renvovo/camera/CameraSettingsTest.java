/*
 * Drives the preview of a connected, editable camera through the settings grid, each detail sheet,
 * reset all and reboot, and checks what the stub server stores and receives. Each test taps views
 * and then polls the server state under its lock until the expected value lands. The detail and
 * choose helpers reopen the settings sheet and switch detail panels. The setting and updates
 * helpers read stored values and count update requests. A final test checks that view-only and
 * disconnected cameras hide these controls.
 */
package com.renvovo.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovo.R;
import com.renvovo.ui.fragments.CameraPreviewFragment;
import com.renvovo.ui.fragments.CameraListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: image settings, reset all and reboot, and who may use them. */
public class CameraSettingsTest extends CameraTestBase {

    /**
     * The grid must list eleven settings in this order, because the position indexes used below
     * depend on it.
     */
    @Test
    public void gridOpensEachSettingAndASliderChangeIsStored() throws Exception {
        View v = openPreview(0).getView();
        v.findViewById(R.id.rl_camera_settings).performClick();
        GridView grid = shownSheet().findViewById(R.id.gridView1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            names.add(text(grid.getChildAt(i), R.id.tv_camera_settings));
        assertEquals(Arrays.asList("Brightness", "Contrast", "Hue", "Saturation", "Denoise", "Sharpness", "WDR",
                "AE mode", "Orientation", "Infrared", "Distortion correction"), names);

        // The grid sheet is closed first so that each detail(...) call below opens it afresh.
        sheet().findViewById(R.id.tv_cancel).performClick();
        int[] panels = {R.id.ll_detail_wdr, R.id.ll_detail_ae_mode, R.id.ll_detail_orientation, R.id.ll_detail_infrared,
                R.id.ll_detail_distortion_correction};
        // Runs backwards so that the brightness detail at position 0 is opened last and stays open
        // for the slider steps; every other detail is cancelled. Positions 0 to 5 share the
        // progress panel, and 6 to 10 map to panels[i - 6], so position 8 gives the orientation
        // panel.
        for (int i = 10; i >= 0; i--) {
            BottomSheetDialog detail = detail(v, i);
            assertEquals(names.get(i), ((TextView) detail.findViewById(R.id.tv_title_setting)).getText().toString());
            assertEquals(View.VISIBLE, detail.findViewById(i < 6 ? R.id.ll_detail_with_progress : panels[i - 6]).getVisibility());
            if (i > 0)
                detail.findViewById(R.id.tv_cancel).performClick();
        }
        BottomSheetDialog detail = sheet();
        SeekBar seekBar = detail.findViewById(R.id.seekBar1);
        // The fixture stores brightness 70, and the slider starts there.
        assertEquals(70, seekBar.getProgress());
        seekBar.setProgress(85);
        // Setting the progress alone sends nothing; the update goes out only when the
        // stop-tracking callback runs, as when a finger lifts.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitFor("the brightness", () -> setting("brightness").equals("85")
                && "Camera settings updated".equals(ShadowToast.getTextOfLatestToast()));

        // Tapping the distortion correction control that matches the saved value sends no request,
        // so the update count stays at one from the brightness change.
        choose(detail, 10, R.id.btn_dc_on);
        assertEquals("No changes detected", ShadowToast.getTextOfLatestToast());
        assertEquals(1, updates());
    }

    @Test
    public void eachChoiceSendsItsValueWithTheOtherSettings() throws Exception {
        // Position 6 is WDR; each later choose(...) moves to another setting through the detail's
        // strip.
        BottomSheetDialog detail = detail(openPreview(0).getView(), 6);
        detail.findViewById(R.id.btn_lowest).performClick();
        waitFor("WDR", () -> setting("wdr").equals("0"));
        choose(detail, 7, R.id.btn_60_hz);
        waitFor("AE mode", () -> setting("aeMode").equals("flick60"));
        choose(detail, 9, R.id.btn_off);
        waitFor("infrared off", () -> setting("InfraredMode").equals("off") && setting("InfraredValue").equals("0"));
        // Auto mode offers a level; rb_high is set pressed before the click, as a finger press
        // leaves it, and the stored pair becomes auto and 2.
        detail.findViewById(R.id.btn_auto).performClick();
        View high = detail.findViewById(R.id.rb_high);
        high.setPressed(true);
        high.performClick();
        waitFor("infrared auto high", () -> setting("InfraredMode").equals("auto") && setting("InfraredValue").equals("2"));
        choose(detail, 10, R.id.btn_dc_off);
        waitFor("distortion correction", () -> setting("DistortionCorrection").equals("1"));

        // Five changes give one request each: WDR, AE mode, infrared off, infrared auto high and
        // distortion correction.
        assertEquals(5, updates());
        // The last request still carries settings never touched here (hue 40, brightness 70,
        // Orientation 1), so each update sends the whole set, not just the changed key.
        String body = server.requests().get(server.requests().size() - 1).body();
        JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
        assertEquals("501", sent.get("cameraId").getAsString());
        assertEquals("40", sent.get("hue").getAsString());
        assertEquals("70", sent.get("brightness").getAsString());
        assertEquals(1, sent.get("Orientation").getAsInt());
    }

    @Test
    public void orientationSendsFlipAndMirrorAsTwoBits() throws Exception {
        // Horizontal starts selected with stored Orientation 1, so it is the low bit and vertical
        // the bit worth 2. Trace: 1 with vertical toggled gives 3, then horizontal gives 2,
        // vertical gives 0, and horizontal gives 1 again.
        BottomSheetDialog detail = detail(openPreview(0).getView(), 8);
        assertEquals(R.drawable.ic_flipped_selected, shadowOf(((ImageView) detail.findViewById(R.id.iv_horizontal)).getDrawable()).getCreatedFromResId());
        int[][] taps = {{R.id.iv_vertical, 3}, {R.id.iv_horizontal, 2}, {R.id.iv_vertical, 0}, {R.id.iv_horizontal, 1}};
        for (int[] tap : taps) {
            detail.findViewById(tap[0]).performClick();
            waitFor("orientation " + tap[1], () -> setting("Orientation").equals(String.valueOf(tap[1])));
        }
    }

    @Test
    public void resetAllBringsBackTheDefaultsAndRebootAsksFirst() throws Exception {
        View v = openPreview(0).getView();
        v.findViewById(R.id.rl_camera_settings).performClick();
        sheet().findViewById(R.id.tv_reset_all).performClick();
        waitFor("the defaults", () -> setting("brightness").equals("50") && setting("Orientation").equals("0")
                && "Camera settings reset".equals(ShadowToast.getTextOfLatestToast()));
        // Reset all replaces the whole settings object with the defaults, not only the two keys
        // waited on.
        assertEquals(server.state().DefaultSettings, server.state().camera("501").Settings);

        v.findViewById(R.id.rl_camera_re_boot).performClick();
        AlertDialog ask = waitForAlert();
        assertEquals("Do you want to reboot this camera?", messageOf(ask));
        // Declining closes the question without a reboot request, which the single count at the
        // end confirms.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(ask.isShowing());
        v.findViewById(R.id.rl_camera_re_boot).performClick();
        waitForAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the reboot", () -> "Camera is rebooting".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.state().camera("501").RebootCount);
        assertEquals(1, server.requests().stream().filter(r -> r.path().startsWith("camera/rebootcamera")).count());
    }

    @Test
    public void afterResetAllTheNextChangeStartsFromTheResetValues() throws Exception {
        View v = openPreview(0).getView();
        v.findViewById(R.id.rl_camera_settings).performClick();
        sheet().findViewById(R.id.tv_reset_all).performClick();
        // Waits for busy() to turn false as well as for the toast, so the slider below reads
        // values fetched after the reset.
        waitFor("the reset values fetched", () -> "Camera settings reset".equals(ShadowToast.getTextOfLatestToast()) && !busy());

        SeekBar seekBar = detail(v, 0).findViewById(R.id.seekBar1);
        assertEquals(50, seekBar.getProgress());
        seekBar.setProgress(65);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitFor("the brightness", () -> setting("brightness").equals("65"));
        // The brightness update must not carry pre-reset values back: Orientation stays at the
        // default 0 rather than the earlier 1, and AE mode stays auto.
        assertEquals("0", setting("Orientation"));
        assertEquals("auto", setting("aeMode"));
    }

    @Test
    public void aSettingOpenedBeforeTheSettingsLoadShowsTheSavedValues() throws Exception {
        row(siteList(), 0).performClick();
        idle(100);
        Fragment cameras = top().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CameraListFragment).findFirst().get();
        row((RecyclerView) cameras.getView().findViewById(R.id.rv), 0).performClick();
        // The lock is taken and released on each pass, with a 10 ms sleep in between, so the
        // server can answer the requests that bring the preview up; the check fails after ten
        // seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // While the server is held here, the preview opens and its settings request waits.
            synchronized (server.state()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (top() instanceof CameraPreviewFragment) {
                    // Clears dialogs already shown so that sheet() afterwards finds the WDR
                    // detail.
                    cancelShownDialogs();
                    BottomSheetDialog detail = detail(top().getView(), 6);
                    // WDR shows its saved middle level even though the settings request is still
                    // held back.
                    assertEquals(R.drawable.btn_active_background, shadowOf(detail.findViewById(R.id.btn_mid).getBackground()).getCreatedFromResId());
                    break;
                }
            }
            assertTrue("the preview", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    @Test
    public void viewOnlyAndDisconnectedCamerasShowPlainValues() throws Exception {
        // Row 1 is a view-only camera that is connected, and row 2 is a disconnected one, so both
        // kinds are checked in one session.
        assertPlain(openPreview(1).getView(), "CONNECTED");
        assertPlain(openFromCameraList(2).getView(), "DISCONNECTED");
    }

    /**
     * Checks the status label, that the settings, reboot and both record icons are gone, that the
     * record values show in white, and that tapping the record rows opens no sheet.
     */
    private void assertPlain(View v, String status) {
        assertEquals(status, text(v, R.id.tv_status));
        for (int id : new int[]{R.id.rl_camera_settings, R.id.rl_camera_re_boot, R.id.iv_record_mode, R.id.iv_record_resolution})
            assertEquals(View.GONE, v.findViewById(id).getVisibility());
        assertEquals(Color.WHITE, ((TextView) v.findViewById(R.id.tv_record_mode)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) v.findViewById(R.id.tv_record_resolution)).getCurrentTextColor());
        v.findViewById(R.id.rl_record_mode).performClick();
        v.findViewById(R.id.rl_record_resolution).performClick();
        assertNull(sheet());
    }

    /** Opens the settings sheet, taps the grid item at position and returns its detail sheet. */
    private BottomSheetDialog detail(View preview, int position) {
        // Taps the settings row again on each call, so callers may use it while another sheet is
        // open.
        preview.findViewById(R.id.rl_camera_settings).performClick();
        ((GridView) shownSheet().findViewById(R.id.gridView1)).getChildAt(position).performClick();
        // shownSheet idles 100 ms first, so the detail sheet shown by the grid tap is the one
        // returned.
        return shownSheet();
    }

    /** Picks the setting at position in the detail's strip, then taps the given control. */
    private void choose(BottomSheetDialog detail, int position, int control) {
        // The strip row switches the open detail to that setting's panel before the control is
        // tapped; the short idle lets the resulting update start.
        row((RecyclerView) detail.findViewById(R.id.recyclerview1), position).performClick();
        detail.findViewById(control).performClick();
        idle(10);
    }

    private static BottomSheetDialog shownSheet() {
        idle(100);
        return sheet();
    }

    /**
     * Reads under the same lock that holds back the server's request handling in the test above; a
     * key missing from the stored settings makes Gson's get return null and the call throw.
     */
    private String setting(String key) {
        synchronized (server.state()) {
            return server.state().camera("501").Settings.get(key).getAsString();
        }
    }

    /**
     * Counts requests whose path equals the update endpoint exactly; a path with anything appended
     * would not match.
     */
    private long updates() {
        return server.requests().stream().filter(r -> r.path().equals("camera/UpdateCameraSettings")).count();
    }
}
