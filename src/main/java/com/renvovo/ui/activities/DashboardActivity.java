/*
 * Hosts the signed-in dashboard: a navigation drawer whose menu items swap fragments into the
 * content frame, a header filled from the stored user record, and a logout request. A drawer tap
 * goes through onNavigationItemSelected to displaySelectedScreen, which either reuses one of two
 * cached fragments and passes it to fragmentReplace, or starts logout. fragmentReplace uses the
 * fragment's class name as both its tag and its back-stack entry name, which is how
 * getCurrentFragment finds it again. showUpButton switches the toolbar between the drawer icon and
 * a back arrow by back-stack depth, and the last chosen fragment is saved and restored with
 * instance state.
 */
package com.renvovo.ui.activities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.TooltipCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovo.R;
import com.renvovo.interfaces.IActivityFinishListener;
import com.renvovo.model.LoginResponse;
import com.renvovo.model.LogoutResponse;
import com.renvovo.rest.APIClient;
import com.renvovo.rest.APIInterface;
import com.renvovo.ui.fragments.ChangePasswordFragment;
import com.renvovo.ui.fragments.SiteListFragment;
import com.renvovo.util.AlertUtil;
import com.renvovo.util.RenvovoCommonUtilities;
import com.renvovo.util.GlideApp;
import com.renvovo.util.ProgressBarHandler;
import com.renvovo.util.SharedPreferenceHelper;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardActivity extends AppCompatActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        IActivityFinishListener {
    /**
     * Bundle key under which onSaveInstanceState stores the shown fragment and
     * onRestoreInstanceState reads it back.
     */
    public static final String KEY_LAST_FRAGMENT = "last_fragment";
    private Context mbrContext = null;
    public ActionBarDrawerToggle mDrawerToggle;
    private TextView mTvFullName;
    private TextView mTvUserEmail;
    private TextView tvVersion;
    private ImageView profileImage;
    private ImageView ivEditProfile;
    private ImageView ivChat;
    private ImageView ivHelpGuide;
    public ActionBar mActionBar;
    private LoginResponse mLoginResponse;
    private APIInterface mApiInterface;
    private ProgressBarHandler mbrProgressBar;
    /**
     * Fragment most recently chosen from the drawer; onSaveInstanceState saves it and
     * onRestoreInstanceState refills it.
     */
    private Fragment mbrContentFragment = null;
    private SiteListFragment siteListFragment = null;
    private ChangePasswordFragment changePasswordFragment = null;
    /**
     * Records whether the toolbar navigation click listener that calls onBackPressed is installed,
     * so repeated showUpButton(true) calls register it only once.
     */
    private boolean mToolBarNavigationListenerIsRegistered = false;
    private DrawerLayout mDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        mbrContext = this;
        mApiInterface = APIClient.getClient().create(APIInterface.class);

        mbrProgressBar = new ProgressBarHandler(mbrContext);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        mDrawer = findViewById(R.id.drawer_layout);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        mDrawer.addDrawerListener(mDrawerToggle);
        // Aligns the drawer indicator with the drawer's current open or closed state now that the
        // toggle is attached as a listener.
        mDrawerToggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // On recreation the fragment manager rebuilds its own back stack, so only the toolbar icon
        // is recomputed; on a fresh start the first menu item is selected when nothing is shown
        // yet.
        if (savedInstanceState != null) {
            resolveUpButtonWithFragmentStack();
        } else {
            if (getFragmentCount() == 0) {
                showSiteListFragment(navigationView);
            } else {
                // Reached only when the back stack has at least one entry, which getFragmentAt
                // needs to read the top entry.
                if (getCurrentFragment() == null) {
                    showSiteListFragment(navigationView);
                }
            }
        }
        // User record stored under the key "userdetail"; its name, email and picture fill the
        // drawer header, and its email and access token are sent by logout.
        mLoginResponse = SharedPreferenceHelper.getSharedPreferenceUser(mbrContext, "userdetail", "");
        View headerView = navigationView.getHeaderView(0);
        mTvFullName = headerView.findViewById(R.id.tv_full_name);
        mTvUserEmail = headerView.findViewById(R.id.tv_user_email);
        profileImage = headerView.findViewById(R.id.imageView);
        ivEditProfile = headerView.findViewById(R.id.iv_edit_profile);
        ivChat = headerView.findViewById(R.id.iv_chat);
        ivHelpGuide = headerView.findViewById(R.id.iv_help_guide);
        tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText(getString(R.string.txt_login_version_lbl) + " 1.0");
        TooltipCompat.setTooltipText(ivEditProfile, mbrContext.getString(R.string.tool_tip_edit_profile));
        TooltipCompat.setTooltipText(ivChat, mbrContext.getString(R.string.tool_tip_chat));
        TooltipCompat.setTooltipText(ivHelpGuide, mbrContext.getString(R.string.tool_tip_help));
        // The three header icons only show a short toast.
        ivEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mbrContext, mbrContext.getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
            }
        });
        ivChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mbrContext, mbrContext.getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
            }
        });
        ivHelpGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mbrContext, mbrContext.getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
            }
        });
        mTvFullName.setText(mLoginResponse.getFirstName() + " " + mLoginResponse.getLastName());
        mTvUserEmail.setText(mLoginResponse.getEmail());

        // Loads the profile picture circle-cropped with both disk and memory caching turned off,
        // so each start fetches it again; the account-circle drawable shows while loading and on
        // error.
        GlideApp
                .with(mbrContext)
                .load(mLoginResponse.getProfileImage())
                .error(getDrawable(R.drawable.baseline_account_circle_white_18))
                .placeholder(getDrawable(R.drawable.baseline_account_circle_white_18))
                .apply(RequestOptions.circleCropTransform())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(profileImage);
    }

    private void showSiteListFragment(NavigationView navigationView) {
        // Goes through the same handler as a user tap, so the item is checked, the title is set
        // and the drawer closes as well.
        onNavigationItemSelected(navigationView.getMenu().getItem(0));
    }

    /**
     * @return current fragment manager's back-stack entry count
     */
    protected int getFragmentCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    private Fragment getFragmentAt(int index) {
        // Tag to look up is the name of the topmost back-stack entry; because fragmentReplace
        // names entries and tags after the fragment class, this finds the fragment added by the
        // latest replacement.
        String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * @return current fragment, the last one in the back-stack. i.e.: the one currently visible
     */
    protected Fragment getCurrentFragment() {
        return getFragmentAt(getFragmentCount() - 1);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first and back navigation does not happen on that press.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Gone back first fragment(last)
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                // With one entry left, that entry is popped inclusively by its id before the
                // default back handling runs.
                getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
            // The back arrow is kept only while more than one entry remains; otherwise the drawer
            // icon returns.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                showUpButton(true);
            } else {
                showUpButton(false);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        displaySelectedScreen(id);
        // Checking the item highlights it in the drawer; returning true keeps it shown as
        // selected.
        item.setChecked(true);
        //Setting the title
        setTitle(item.getTitle());

        return true;
    }


    /**
     * Site list and change-password fragments are created once and reused on later selections.
     * Logout does not set mbrContentFragment and leaves the screen shown as it is.
     */
    private void displaySelectedScreen(int itemId) {
        if (itemId == R.id.nav_site_list) {
            if (siteListFragment == null) {
                siteListFragment = SiteListFragment.createInstance();
            }
            mbrContentFragment = siteListFragment;
        } else if (itemId == R.id.nav_change_Password) {
            if (changePasswordFragment == null) {
                changePasswordFragment = ChangePasswordFragment.createInstance();
            }
            mbrContentFragment = changePasswordFragment;
        } else if (itemId == R.id.nav_logout) {
            logout();
        }
        //replacing the fragment
        if (mbrContentFragment != null && itemId != R.id.nav_logout) {
            fragmentReplace(mbrContentFragment);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes after every selection, logout included.
        drawer.closeDrawer(GravityCompat.START);
    }

    public void logout() {
        try {
            mbrProgressBar.show();
            String urlEncodedString = URLEncoder.encode(mLoginResponse.getEmail(), "utf-8");
            String url = "user/Logout" + "?email=" + urlEncodedString;
            // The stored access token goes in the Authorization argument with a "bearer " prefix.
            mApiInterface.logout("bearer " + mLoginResponse.getAccess_token(), url)
                    .enqueue(new Callback<LogoutResponse>() {
                        @Override
                        public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {
                            mbrProgressBar.hide();
                            if (response.isSuccessful()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The activity is passed both as context and as the finish
                                        // listener, so the shared logout handling can close it
                                        // through onActivityFinished.
                                        RenvovoCommonUtilities.logOut(DashboardActivity.this,DashboardActivity.this);
                                    }
                                });
                            } else {
                                try {
                                    RenvovoCommonUtilities commonUtilities = RenvovoCommonUtilities.getInstance(mbrContext);
                                    if (response != null && response.errorBody() != null) {
                                        // The error body is read as text and parsed into a
                                        // message; checkFailureResponse gets it with the status
                                        // code and this activity as listener, and any exception
                                        // here ends in the generic alert.
                                        String error = commonUtilities.getErrorMessage(response.errorBody().string());
                                        RenvovoCommonUtilities.getInstance(mbrContext).checkFailureResponse(response.code(), error,
                                                DashboardActivity.this, true);
                                    } else {
                                        AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                                    }

                                } catch (Exception e) {
                                    AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<LogoutResponse> call, Throwable throwable) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mbrProgressBar.hide();
                                    AlertUtil.messageAlert(mbrContext, getString(R.string.some_error));
                                }
                            });
                            call.cancel();
                        }
                    });
        } catch (Exception ex) {
            mbrProgressBar.hide();
            ex.printStackTrace();
        }
    }

    public void fragmentReplace(Fragment mbrFragment) {
        FragmentTransaction mbrFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The class name is both the tag and the back-stack name, the pairing getFragmentAt
        // depends on.
        mbrFragmentTransaction.replace(R.id.content_frame, mbrFragment, mbrFragment.getClass().getName());
        mbrFragmentTransaction.addToBackStack(mbrFragment.getClass().getName());
        // Unlike commit, this does not throw when instance state is already saved; the change may
        // then be lost on restore.
        mbrFragmentTransaction.commitAllowingStateLoss();

        // The toolbar is only updated when more than one entry exists, and the back arrow is
        // hidden whenever the top fragment is one of the two drawer fragments.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            if (getCurrentFragment() == siteListFragment || getCurrentFragment() == changePasswordFragment) {

                showUpButton(false);
            } else {
                showUpButton(true);
            }
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only mbrContentFragment is restored; siteListFragment and changePasswordFragment start
        // null again, so later drawer selections create new instances.
        mbrContentFragment = getSupportFragmentManager().getFragment(savedInstanceState,
                KEY_LAST_FRAGMENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // putFragment needs a fragment attached to the manager, so nothing is saved for a detached
        // one.
        if (mbrContentFragment != null && mbrContentFragment.isAdded() && getFragmentManager() != null) {
            getSupportFragmentManager().putFragment(outState, KEY_LAST_FRAGMENT,
                    mbrContentFragment);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * True replaces the drawer indicator with a white back arrow whose clicks call onBackPressed;
     * false restores the drawer indicator and removes that listener.
     */
    public void showUpButton(boolean showBackArrow) {

        if (showBackArrow) {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(true);

            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_backward_arrow);
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            mActionBar.setHomeAsUpIndicator(upArrow);

            if (!mToolBarNavigationListenerIsRegistered) {
                mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                mToolBarNavigationListenerIsRegistered = true;
            }

        } else {
            //Remove back button
            mActionBar.setDisplayHomeAsUpEnabled(false);
            // Restore the drawer indicator
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            // Remove the/any drawer toggle listener
            mDrawerToggle.setToolbarNavigationClickListener(null);
            mToolBarNavigationListenerIsRegistered = false;
        }
    }

    private void resolveUpButtonWithFragmentStack() {
        // Back arrow when more than one entry is on the stack, drawer icon otherwise.
        showUpButton(getSupportFragmentManager().getBackStackEntryCount() > 1);
    }

    @Override
    public void onActivityFinished() {
        // Called back by the shared utilities after logout or failure handling to close this
        // screen.
        finish();
    }
}
