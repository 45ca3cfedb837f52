package com.renvovo.camera;

import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvovo.AppTestBase;
import com.renvovo.R;
import com.renvovo.ui.activities.DashboardActivity;
import com.renvovo.ui.fragments.CameraListFragment;
import com.renvovo.ui.fragments.CameraPreviewFragment;
import com.renvovo.ui.fragments.SiteDetailFragment;

import org.robolectric.shadows.ShadowDialog;


/**
 * Drives the way to a camera's preview against camera.json: Harbour Depot with Gate (501, Edit,
 * CONNECTED, not pinned), Yard (502, View, pinned) and Quay (503, Edit, DISCONNECTED).
 */
abstract class CameraTestBase extends AppTestBase {

    DashboardActivity dashboard;

    /** Signs in with the tours marked as seen; the site list. */
    RecyclerView siteList() throws Exception {
        startServer("camera.json");
        markToursSeen();
        dashboard = signIn("lena.koch@example.com", "CamPreview2024");
        return (RecyclerView) waitForView(() -> top().getView(), R.id.recycler_view_site_list);
    }

    /** From a signed-in start: the site, then the camera list row, then its preview once it plays. */
    CameraPreviewFragment openPreview(int cameraRow) throws Exception {
        row(siteList(), 0).performClick();
        idle(100);
        return openFromCameraList(cameraRow);
    }

    /** Goes back to the site's camera list and taps the given row. */
    CameraPreviewFragment openFromCameraList(int cameraRow) {
        while (!(top() instanceof SiteDetailFragment)) {
            dashboard.onBackPressed();
            idle(100);
        }
        Fragment cameras = top().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CameraListFragment).findFirst().get();
        row((RecyclerView) cameras.getView().findViewById(R.id.rv), cameraRow).performClick();
        return playing();
    }

    /** The preview on top, once its player reports Playing. */
    CameraPreviewFragment playing() {
        waitFor("the camera preview", () -> top() instanceof CameraPreviewFragment);
        CameraPreviewFragment preview = (CameraPreviewFragment) top();
        waitFor("the live stream", () -> player(preview) != null && player(preview).isPlaying());
        return preview;
    }

    Fragment top() {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The row at position i, scrolling the list to it as a user would. */
    static View row(RecyclerView list, int i) {
        waitFor("row " + i, () -> {
            if (list.findViewHolderForAdapterPosition(i) == null) {
                list.scrollToPosition(i);
                idle(20);
            }
            return list.findViewHolderForAdapterPosition(i) != null;
        });
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static View waitForView(java.util.function.Supplier<View> root, int id) {
        waitFor("view " + id, () -> root.get() != null && root.get().findViewById(id) != null);
        return root.get().findViewById(id);
    }

    /** The bottom sheet shown last. */
    static BottomSheetDialog sheet() {
        BottomSheetDialog last = null;
        for (Object d : ShadowDialog.getShownDialogs())
            if (d instanceof BottomSheetDialog && ((BottomSheetDialog) d).isShowing())
                last = (BottomSheetDialog) d;
        return last;
    }
}
