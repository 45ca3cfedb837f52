/*
 * Exercises the signed-in site list. It checks each site's name, place and camera count, the
 * quick-view strip of pinned cameras and its tap into a live preview, search by site name with its
 * empty view, and a user with no sites. One test leaves the screen while a preview is loading,
 * once after the reply and once after a failure, and checks the late result leaves the user where
 * they went. Positions are adapter positions: City Shop comes first at 0 and Harbour Depot at 1.
 */
package com.renvovo.browse;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.renvovo.R;
import com.renvovo.ui.fragments.CameraPreviewFragment;
import com.renvovo.ui.fragments.ChangePasswordFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 8: the site list, its quick-view strip, search and empty view. */
public class SiteListTest extends BrowseBase {

    @Test
    public void sitesShowTheirQuickViewAndAPinnedCameraOpensItsPreview() throws Exception {
        signedIn(EMAIL, PASSWORD);
        RecyclerView sites = rows(R.id.recycler_view_site_list);
        // Two sites: adapter position 1 is Harbour Depot and position 0 is City Shop.
        assertEquals(2, sites.getAdapter().getItemCount());
        View harbour = sites.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Harbour Depot", text(harbour, R.id.siteName));
        assertEquals("Bremen, Germany", text(harbour, R.id.siteLocation));
        assertEquals("3", text(harbour, R.id.tv_no_of_cameras));
        View shop = sites.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("City Shop", text(shop, R.id.siteName));
        assertEquals("Leipzig, Germany", text(shop, R.id.siteLocation));
        assertEquals("1", text(shop, R.id.tv_no_of_cameras));
        // With no camera pinned, the strip is expected to be INVISIBLE rather than GONE, so the
        // exact visibility value is compared.
        assertEquals("no camera of City Shop is pinned", View.INVISIBLE, shop.findViewById(R.id.recycler_view_list).getVisibility());

        RecyclerView strip = harbour.findViewById(R.id.recycler_view_list);
        assertTrue(strip.isShown());
        // Two of Harbour Depot's three cameras are pinned to the strip.
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals("Gate East", text(strip.findViewHolderForAdapterPosition(0).itemView, R.id.tvTitle));
        View fuelStore = strip.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Fuel Store", text(fuelStore, R.id.tvTitle));

        fuelStore.performClick();
        waitFor("the camera preview", () -> content() instanceof CameraPreviewFragment);
        // Camera 303 is Fuel Store, the second entry in the strip.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("camera/GetCameraPreview?cameraId=303")));
        assertEquals("303", ((CameraPreviewFragment) content()).getCameraId());
        // The title becomes the previewed camera's name.
        assertEquals("Fuel Store", dashboard.getTitle().toString());
    }

    @Test
    public void aPreviewAnsweredAfterTheListIsLeftIsDropped() throws Exception {
        signedIn(EMAIL, PASSWORD);
        // Answered: the user has cancelled the wait and opened another screen from the drawer.
        leaveWhileThePreviewLoads(() -> ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_change_Password, 0));
        // The drawer's screen stays on top; the preview that answered later did not replace it.
        assertTrue(content() instanceof ChangePasswordFragment);

        dashboard.onBackPressed();
        waitFor("the site list again", () -> rows(R.id.recycler_view_site_list) != null);
        // Failed: the server is gone and the user has left the app.
        server.stop();
        // With the server stopped, the preview request fails while Back is being pressed.
        leaveWhileThePreviewLoads(dashboard::onBackPressed);
        // Back finished the activity, and the failed load did not keep it open.
        assertTrue(dashboard.isFinishing());
    }

    /** Taps Fuel Store in Harbour Depot's strip, then leaves while it loads. */
    private void leaveWhileThePreviewLoads(Runnable leave) {
        // HARBOUR is used here as an adapter position, so it has to match Harbour Depot's place in
        // the unfiltered list, which is 1.
        RecyclerView strip = rows(R.id.recycler_view_site_list).findViewHolderForAdapterPosition(HARBOUR).itemView.findViewById(R.id.recycler_view_list);
        // Strip position 1 is Fuel Store.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        leaveWhileBusy(dashboard, leave);
    }

    @Test
    public void aPinnedCameraFoundBySearchKeepsItsOwnSite() throws Exception {
        signedIn(EMAIL, PASSWORD);
        ((SearchView) menuItem(R.id.action_search).getActionView()).setQuery("harbour", false);
        // The search leaves a single site in the list.
        waitFor("Harbour Depot alone", () -> rows(R.id.recycler_view_site_list) != null
                && rows(R.id.recycler_view_site_list).getAdapter().getItemCount() == 1);
        // After filtering, Harbour Depot is the adapter's first row, so child 0 is used.
        RecyclerView strip = rows(R.id.recycler_view_site_list).getChildAt(0).findViewById(R.id.recycler_view_list);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor("the camera preview", () -> content() instanceof CameraPreviewFragment && !busy());

        ((Toolbar) dashboard.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_recording, 0);
        // The recordings menu asks for recordings filtered to Fuel Store's camera id.
        waitFor("Fuel Store's recordings", () -> server.requests().stream().anyMatch(r -> r.path().equals("recording/GetRecordingListFilter")
                && r.body().contains("\"CameraId\":\"303\"")) && !busy());
        // The title and the request's site id of 1 show the preview kept Harbour Depot, even
        // though its row sat at position 0 of the filtered list.
        assertEquals("Harbour Depot", dashboard.getTitle().toString());
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("recording/GetRecordingListFilter")
                && r.body().contains("\"SiteId\":1,")));
    }

    @Test
    public void searchFiltersSitesByNameAndSaysWhenNoneMatch() throws Exception {
        signedIn(EMAIL, PASSWORD);
        SearchView search = (SearchView) menuItem(R.id.action_search).getActionView();
        // A lower-case query still matches "City Shop".
        search.setQuery("shop", false);
        waitFor("one site", () -> rows(R.id.recycler_view_site_list) != null
                && rows(R.id.recycler_view_site_list).getAdapter().getItemCount() == 1);
        assertEquals("City Shop", text(rows(R.id.recycler_view_site_list).getChildAt(0), R.id.siteName));

        search.setQuery("warehouse", false);
        waitFor("no results", () -> dashboard.findViewById(R.id.empty_view).isShown());
        // The same empty view reads "No results found" after a search and "No sites found" for a
        // user with no sites.
        assertEquals("No results found", text(R.id.empty_view));
        assertFalse(dashboard.findViewById(R.id.recycler_view_site_list).isShown());

        // Clearing the query brings both sites back.
        search.setQuery("", false);
        waitFor("both sites again", () -> rows(R.id.recycler_view_site_list) != null
                && rows(R.id.recycler_view_site_list).getAdapter().getItemCount() == 2);
    }

    @Test
    public void aUserWithoutSitesSeesTheEmptyViewAndNoSearch() throws Exception {
        // A second account that has no sites.
        signedIn("jan.wolf@example.com", "NoSites2024Pass");
        // Runs pending tasks so the empty result is on screen before it is checked.
        idle(0);
        assertTrue(dashboard.findViewById(R.id.empty_view).isShown());
        assertEquals("No sites found", text(R.id.empty_view));
        assertFalse(dashboard.findViewById(R.id.recycler_view_site_list).isShown());
        // The search action is hidden when there is nothing to search.
        assertFalse(menuItem(R.id.action_search).isVisible());
    }
}
