package com.renvovo.browse;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvovo.AppTestBase;
import com.renvovo.R;
import com.renvovo.ui.activities.DashboardActivity;
import com.renvovo.ui.fragments.SiteDetailFragment;
import com.renvovo.util.Constants;


import java.util.ArrayList;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;

import static org.junit.Assert.assertTrue;

/** Signed-in start on browse.json and the few look-ups the browse tests share. */
abstract class BrowseBase extends AppTestBase implements Constants.PREFERENCE_KEY {
    static final String EMAIL = "lena.kraus@example.com";
    static final String PASSWORD = "Browse2024Pass";
    /** Positions in the site list: the server lists City Shop first. */
    static final int SHOP = 0, HARBOUR = 1;

    DashboardActivity dashboard;

    /** Signs in as the given user with every tour but the named ones marked seen, and waits for the site list. */
    DashboardActivity signedIn(String email, String password, String... unseenTours) throws Exception {
        if (server == null)
            startServer("browse.json");
        markToursSeen(unseenTours);
        dashboard = signIn(email, password);
        waitFor("the site list", () -> server.requests().stream().anyMatch(r -> r.path().equals("customer/GetSiteList"))
                && (rows(R.id.recycler_view_site_list) != null || dashboard.findViewById(R.id.empty_view).isShown()));
        return dashboard;
    }

    Fragment content() {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Lays the window out at phone size so lists bind their rows. */
    void layout() {
        idle(0);
        View decor = dashboard.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        idle(0);
    }

    /** The shown list with the given id, laid out, or null while it has no rows. */
    RecyclerView rows(int id) {
        return rows(dashboard.getWindow().getDecorView(), id);
    }

    RecyclerView rows(View root, int id) {
        layout();
        for (RecyclerView list : all(root, RecyclerView.class)) {
            if (list.getId() == id && list.isShown() && list.getChildCount() > 0)
                return list;
        }
        return null;
    }

    /** Taps the site row at the position and waits for its detail screen. */
    void openSite(int position) {
        rows(R.id.recycler_view_site_list).findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor("the site detail", () -> content() instanceof SiteDetailFragment);
        layout();
    }

    /** The tab page of the open site detail holding the given kind of fragment. */
    <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : content().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f))
                return type.cast(f);
        }
        return null;
    }

    /** The texts of the given view in each bound row of the list. */
    static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null)
                texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    String text(int id) {
        return text(dashboard.getWindow().getDecorView(), id);
    }

    MenuItem menuItem(int id) {
        return ((Toolbar) dashboard.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** The coach mark showing over the window once a step's delay has passed, if any; never two at once. */
    FancyShowCaseView coachMark() {
        idle(600);
        List<FancyShowCaseView> shown = all(dashboard.getWindow().getDecorView(), FancyShowCaseView.class);
        assertTrue("one coach mark at a time", shown.size() <= 1);
        return shown.isEmpty() ? null : shown.get(0);
    }

    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
