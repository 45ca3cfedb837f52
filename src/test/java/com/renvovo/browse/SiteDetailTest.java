/*
 * Checks the screen a tapped site opens: its title, its two tabs, the cameras under the first tab
 * and the recordings under the second. It then goes back and opens the other site to show that
 * only that site's data appears. The camera names in the recordings list show whose recordings
 * were loaded.
 */
package com.renvovo.browse;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.renvovo.R;
import com.renvovo.ui.fragments.CameraListFragment;
import com.renvovo.ui.fragments.RecordingListFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Job 9: a tapped site opens its Cameras and Recordings tabs. */
public class SiteDetailTest extends BrowseBase {

    @Test
    public void aTappedSiteShowsItsCamerasAndRecordingsInTabs() throws Exception {
        signedIn(EMAIL, PASSWORD);
        openSite(HARBOUR);
        assertEquals("Harbour Depot", dashboard.getTitle().toString());
        TabLayout tabs = dashboard.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Cameras", tabs.getTabAt(0).getText().toString());
        assertEquals("Recordings", tabs.getTabAt(1).getText().toString());
        assertEquals(Arrays.asList("Gate East", "Crane Deck", "Fuel Store"),
                column(rows(page(CameraListFragment.class).getView(), R.id.rv), R.id.title_big));

        tabs.getTabAt(1).select();
        // The recordings page fills its list later, so the test waits for the list before reading
        // it.
        waitFor("the site's recordings", () -> rows(page(RecordingListFragment.class).getView(), R.id.rv) != null);
        assertEquals(1, ((ViewPager) dashboard.findViewById(R.id.viewpager)).getCurrentItem());
        // Four recordings in all; Gate East appears twice because it has two.
        assertEquals(Arrays.asList("Gate East", "Crane Deck", "Fuel Store", "Gate East"),
                column(rows(page(RecordingListFragment.class).getView(), R.id.rv), R.id.title_camera));
    }

    @Test
    public void theNextSiteShowsOnlyItsOwn() throws Exception {
        signedIn(EMAIL, PASSWORD);
        openSite(HARBOUR);
        // Back returns to the site list, and the wait lets the list rebuild before the next site
        // is opened.
        dashboard.onBackPressed();
        waitFor("the site list again", () -> rows(R.id.recycler_view_site_list) != null);
        openSite(SHOP);
        assertEquals("City Shop", dashboard.getTitle().toString());
        assertEquals(Collections.singletonList("Till"), column(rows(page(CameraListFragment.class).getView(), R.id.rv), R.id.title_big));
        ((TabLayout) dashboard.findViewById(R.id.tabs)).getTabAt(1).select();
        // Only the Till camera's recordings are shown, with nothing carried over from Harbour
        // Depot.
        waitFor("City Shop's recordings", () -> rows(page(RecordingListFragment.class).getView(), R.id.rv) != null
                && column(rows(page(RecordingListFragment.class).getView(), R.id.rv), R.id.title_camera).equals(Collections.singletonList("Till")));
    }
}
