/*
 * Checks that the record mode and resolution sheets of a connected, editable camera preselect the
 * stored value. It also checks that each choice is stored on the server, closes its sheet and
 * shows on the preview.
 */
package com.renvovo.camera;

import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.RadioButton;

import com.renvovo.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 12: the record mode and resolution sheets preselect the value and store the choice. */
public class RecordModeResolutionTest extends CameraTestBase {

    @Test
    public void sheetsPreselectTheCurrentValueAndStoreTheChoice() throws Exception {
        View v = openPreview(0).getView();

        v.findViewById(R.id.rl_record_mode).performClick();
        BottomSheetDialog modes = sheet();
        // The fixture camera records always at high resolution, so those radio buttons start
        // checked.
        assertTrue(checked(modes, R.id.rb_always_record));
        modes.findViewById(R.id.rb_only_motion).performClick();
        waitFor("the new mode", () -> "Only motion".equals(server.state().camera("501").RecordingMode) && !modes.isShowing());
        assertEquals("Only motion", text(v, R.id.tv_record_mode));
        v.findViewById(R.id.rl_record_mode).performClick();
        // Reopening the sheet must check the newly stored mode rather than the fixture's.
        assertTrue(checked(sheet(), R.id.rb_only_motion));
        sheet().findViewById(R.id.tv_cancel).performClick();

        v.findViewById(R.id.rl_record_resolution).performClick();
        BottomSheetDialog resolutions = sheet();
        assertTrue(checked(resolutions, R.id.rb_high));
        resolutions.findViewById(R.id.rb_low).performClick();
        waitFor("the new resolution", () -> "low".equals(server.state().camera("501").ReocrdResolution) && !resolutions.isShowing());
        assertEquals("Low", text(v, R.id.tv_record_resolution));
        // Across both changes, only one request goes to the recording-mode path.
        assertEquals(1, server.requests().stream().filter(r -> r.path().startsWith("recording/UpdateRecordingMode")).count());
    }

    private static boolean checked(BottomSheetDialog sheet, int id) {
        return ((RadioButton) sheet.findViewById(id)).isChecked();
    }
}
