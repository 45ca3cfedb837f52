/*
 * Shows the signed-in user's sites in a searchable list, fetched from the server when the view is
 * built and the network is available, with an empty view when there is nothing to show. The
 * fetched list passes through markPinnedSites and then into a SiteListAdapter. The adapter's
 * callbacks open a site detail screen, load a camera preview, switch between list and no-results
 * views while filtering, and restart the search tour. The mIsListEmpty flag, set by the fetch and
 * by setListOrEmptyView, decides in onCreateOptionsMenu whether the search action is visible, so
 * each change is followed by invalidateOptionsMenu. A search coach mark is queued after each
 * successful fetch, and the back key first closes whichever coach mark is showing.
 */
package com.renvovo.ui.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovo.R;
import com.renvovo.adapter.SiteListAdapter;
import com.renvovo.interfaces.IActivityFinishListener;
import com.renvovo.interfaces.IOnSiteListItemClickListener;
import com.renvovo.model.CameraPreview;
import com.renvovo.model.LoginResponse;
import com.renvovo.model.SiteListCameraListItemModel;
import com.renvovo.model.SiteListDataModel;
import com.renvovo.rest.APIClient;
import com.renvovo.rest.APIInterface;
import com.renvovo.ui.activities.DashboardActivity;
import com.renvovo.util.AlertUtil;
import com.renvovo.util.Constants;
import com.renvovo.util.RenvovoCommonUtilities;
import com.renvovo.util.NetworkUtil;
import com.renvovo.util.ProgressBarHandler;
import com.renvovo.util.SharedPreferenceHelper;

import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements IActivityFinishListener so it can be passed to checkFailureResponse as the listener;
 * onActivityFinished finishes the host activity when it is called.
 */
public class SiteListFragment extends Fragment implements IActivityFinishListener
{
    private RecyclerView mbrRecyclerView;
    private TextView mbrEmptyView;
    private SearchView mbrSearchView = null;
    private ProgressBarHandler mbrProgressBar;
    private APIInterface mbrApiInterface;
    private LoginResponse mbrLoginResponse;
    private FrameLayout mbrFrameLayout;
    /**
     * Holds the last fetched list after markPinnedSites has run on it. The same list object is
     * given to the adapter, and getCameraPreview indexes it by the position the adapter reports.
     */
    private List<SiteListDataModel> mbrSiteListDataModels;
    private SiteListAdapter mbrSiteListAdapter;
    /**
     * Built in onCreateOptionsMenu; onOptionsItemSelected sets it on the search view again for any
     * item other than search.
     */
    private SearchView.OnQueryTextListener queryTextListener;
    /**
     * True when there is no site to show; onCreateOptionsMenu reads it to hide the search action.
     * It starts false, so the action stays visible until the first fetch result or the offline
     * path sets it.
     */
    boolean mIsListEmpty=false;
    /**
     * The search coach mark built in startTourGuide. It is kept in a field so the skip and next
     * buttons and dismissTourGuide can hide it.
     */
    private FancyShowCaseView fShowCase_1;

    /**
     * Returns a new fragment with no arguments; all data is loaded in onCreateView.
     */
    public static SiteListFragment createInstance()
    {
        return new SiteListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_site_list, container, false);

        // The stored login supplies the user id that gates both network calls and the access token
        // sent with them.
        mbrLoginResponse = SharedPreferenceHelper.getSharedPreferenceUser(getContext(), "userdetail", "");
        mbrProgressBar = new ProgressBarHandler(getContext());
        mbrApiInterface = APIClient.getClient().create(APIInterface.class);
        mbrRecyclerView = rootView.findViewById(R.id.recycler_view_site_list);
        mbrFrameLayout = rootView.findViewById(R.id.fl_site_list);

        // Tapping the list container hides the soft keyboard, for instance after typing in the
        // search view.
        mbrFrameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard(v);
            }
        });
        mbrEmptyView = rootView.findViewById(R.id.empty_view);

        // Offline, the list keeps whatever the retained field holds. On first creation that is
        // null, so setListOrEmptyView shows the empty view and hides search, and then the
        // no-internet alert is posted to the UI thread.
        if (NetworkUtil.isNetworkAvailable(getContext()))
        {
            getSiteList();
        }
        else
        {
            setListOrEmptyView();
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AlertUtil.messageAlert(getContext(), getString(R.string.msg_no_internet));
                }
            });
        }

        // The root view takes focus so that its key listener receives the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back is handled on key-up only. It is consumed only when dismissTourGuide
                // actually hides a coach mark; otherwise returning false leaves the back press to
                // the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    return dismissTourGuide();
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * Get site list from server
     */
    public void getSiteList()
    {
        // The request is sent only when a user id is stored; with no user id, nothing is shown or
        // hidden and the views keep their state. The outer catch covers exceptions raised while
        // reading the login or enqueuing the call, and it falls back to the empty view.
        try
        {
            if (mbrLoginResponse.getUserId() != null && !mbrLoginResponse.getUserId().isEmpty())
            {
                mbrProgressBar.show();
                //Call api interface to get site list from server
                mbrApiInterface.getSiteList("bearer " + mbrLoginResponse.getAccess_token()).enqueue(new Callback<List<SiteListDataModel>>()
                {
                    @Override
                    public void onResponse(Call<List<SiteListDataModel>> call, Response<List<SiteListDataModel>> response)
                    {
                        // The spinner is hidden before the attachment check, so it is cleared even
                        // when the reply arrives after the user has moved on.
                        mbrProgressBar.hide();

                        if (null != getActivity() && isVisible())
                        {
                            if (response.isSuccessful())
                            {
                                // The response list is flagged in place and then shared with the
                                // adapter. A null body on a successful response reaches
                                // markPinnedSites unchecked.
                                mbrSiteListDataModels = markPinnedSites(response.body());
                                // Only a non-empty list builds a new adapter. An empty successful
                                // list leaves any earlier adapter in place, and setListOrEmptyView
                                // below then hides the recycler view.
                                if (mbrSiteListDataModels != null && mbrSiteListDataModels.size() > 0)
                                {
                                    mIsListEmpty=false;
                                    getActivity().invalidateOptionsMenu();
                                    mbrRecyclerView.setHasFixedSize(true);
                                    mbrSiteListAdapter = new SiteListAdapter(getContext(), mbrSiteListDataModels, new IOnSiteListItemClickListener()
                                    {
                                        @Override
                                        public void onItemClick(SiteListDataModel item)
                                        {
                                            final SiteDetailFragment siteDetailFragment = new SiteDetailFragment();
                                            Bundle bundle = new Bundle();
                                            // The chosen site is passed to the detail screen as a
                                            // Serializable argument under the site_list_data
                                            // string key.
                                            bundle.putSerializable(getString(R.string.site_list_data), item);
                                            siteDetailFragment.setArguments(bundle);
                                            replaceFragmentStack(R.id.content_frame, siteDetailFragment, siteDetailFragment.getClass().getName());
                                        }

                                        @Override
                                        public void onSiteDetailCallback(String cameraId, String cameraName, int mainPosition)
                                        {
                                            // mainPosition is the index of the site in
                                            // mbrSiteListDataModels; getCameraPreview uses it to
                                            // look the site up again when the preview arrives.
                                            getCameraPreview(cameraId, cameraName, mainPosition);
                                        }

                                        @Override
                                        public void onSearchEmptyList()
                                        {
                                            // The empty view is reused for a search with no
                                            // matches, so its text is replaced with the no-results
                                            // string.
                                            mbrRecyclerView.setVisibility(View.GONE);
                                            mbrEmptyView.setVisibility(View.VISIBLE);
                                            mbrEmptyView.setText(getString(R.string.no_results));
                                        }

                                        @Override
                                        public void onSearchList()
                                        {
                                            mbrRecyclerView.setVisibility(View.VISIBLE);
                                            mbrEmptyView.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onTourPrevBtnClick()
                                        {
                                            // The adapter calls this when its own tour's previous
                                            // button is pressed. startTourGuide shows the search
                                            // coach mark again unless the tour was skipped.
                                            startTourGuide();
                                        }
                                    });
                                    mbrRecyclerView.setAdapter(mbrSiteListAdapter);
                                    mbrRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                                }
                                // Runs for every successful reply, so an empty list shows the
                                // empty view and hides the search action.
                                setListOrEmptyView();
                                // The tour is queued after each successful fetch, but it appears
                                // only while the site_list tour preference is unset.
                                startTourGuide();

                            }
                            else
                            {
                                // Any error status switches to the list or empty view before the
                                // error is reported.
                                setListOrEmptyView();
                                try
                                {
                                    RenvovoCommonUtilities renvovoCommonUtilities = RenvovoCommonUtilities.getInstance(getActivity());
                                    if (response != null && response.errorBody() != null)
                                    {
                                        // A response body can be read only once. Its text goes
                                        // through getErrorMessage, then to checkFailureResponse
                                        // together with the HTTP code, this fragment as the finish
                                        // listener and a true flag.
                                        String errorBody = response.errorBody().string();
                                        String errorMessage = renvovoCommonUtilities.getErrorMessage(errorBody);
                                        RenvovoCommonUtilities.getInstance(getActivity()).checkFailureResponse(response.code(), errorMessage, SiteListFragment.this, true);
                                    }
                                    else
                                    {
                                        AlertUtil.messageAlert(getActivity(), getString(R.string.some_error));
                                    }
                                }
                                catch (Exception e)
                                {
                                    // Reading or parsing the error body can throw; in that case
                                    // the generic error alert is shown instead.
                                    AlertUtil.messageAlert(getActivity(), getString(R.string.some_error));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<SiteListDataModel>> call, Throwable t)
                    {
                        // Network and conversion failures end here. The view switch and alert are
                        // skipped when the fragment has left the screen.
                        mbrProgressBar.hide();
                        if (null != getActivity() && isVisible())
                        {
                            setListOrEmptyView();
                            AlertUtil.messageAlert(getContext(), getString(R.string.some_error));
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            setListOrEmptyView();
            mbrProgressBar.hide();
            e.printStackTrace();
        }
    }

    /**
     * Fetches the preview for one camera. On success, it opens CameraPreviewFragment on the back
     * stack with the camera id, name, preview body and owning site. It uses the same user-id gate
     * and error reporting as getSiteList, but a failure leaves the list views untouched.
     */
    private void getCameraPreview(final String cameraId, final String cameraName, final int mainItemPosition)
    {
        try
        {
            if (mbrLoginResponse.getUserId() != null && !mbrLoginResponse.getUserId().isEmpty())
            {
                mbrProgressBar.show();

                // Rather than a fixed path, the relative URL with the cameraId query parameter is
                // built here and passed to the interface.
                mbrApiInterface.getCameraPreview("bearer " + mbrLoginResponse.getAccess_token(), "camera/GetCameraPreview?cameraId=" + cameraId).enqueue(new Callback<CameraPreview>()
                {
                    @Override
                    public void onResponse(final Call<CameraPreview> call, Response<CameraPreview> response)
                    {
                        mbrProgressBar.hide();
                        // As with the site list, a reply after the list was left is dropped.
                        if (null == getActivity() || !isVisible())
                            return;
                        if (response.isSuccessful())
                        {
                            CameraPreview cameraPreviewResponse = response.body();
                            // The site is taken from the current list at mainItemPosition when the
                            // reply arrives, not when the camera was tapped.
                            final SiteListDataModel siteListDataModel = mbrSiteListDataModels.get(mainItemPosition);
                            final CameraPreviewFragment cameraPreviewFragment = new CameraPreviewFragment();
                            cameraPreviewFragment.setCameraId(cameraId);
                            cameraPreviewFragment.setCameraPreview(cameraPreviewResponse);
                            cameraPreviewFragment.setCameraName(cameraName);
                            cameraPreviewFragment.setSiteListDataModel(siteListDataModel);
                            replaceFragmentStack(R.id.content_frame, cameraPreviewFragment, cameraPreviewFragment.getClass().getName());
                        }
                        else
                        {
                            try
                            {
                                RenvovoCommonUtilities renvovoCommonUtilities = RenvovoCommonUtilities.getInstance(getActivity());
                                if (response != null && response.errorBody() != null)
                                {
                                    String errorBody = response.errorBody().string();
                                    String errorMessage = renvovoCommonUtilities.getErrorMessage(errorBody);
                                    RenvovoCommonUtilities.getInstance(getActivity()).checkFailureResponse(response.code(), errorMessage, SiteListFragment.this, true);
                                }
                                else
                                {
                                    AlertUtil.messageAlert(getActivity(), getString(R.string.some_error));
                                }
                            }
                            catch (Exception e)
                            {
                                AlertUtil.messageAlert(getActivity(), getString(R.string.some_error));
                            }
                        }
                    }


                    @Override
                    public void onFailure(Call<CameraPreview> call, Throwable t)
                    {
                        // The spinner is cleared first, so it does not stay up when the fragment
                        // is no longer visible.
                        mbrProgressBar.hide();
                        if (null == getActivity() || !isVisible())
                            return;
                        AlertUtil.messageAlert(getContext(), getString(R.string.some_error));
                    }
                });
            }
        }
        catch (Exception e)
        {
            mbrProgressBar.hide();
            e.printStackTrace();
        }
    }

    /**
     * Sets pinToSiteList on each site that has at least one camera flagged pinToQuickView. It
     * changes the given list's elements in place and returns the same list. Sites with a null or
     * empty camera list, or with no pinned camera, are left unchanged, and a flag already true is
     * never reset. Example: for a site whose cameras are pinned false, true, false, the flag is
     * set at the second camera, and the third does not clear it.
     */
    private List<SiteListDataModel> markPinnedSites(List<SiteListDataModel> siteList)
    {
        for (int j = 0; j < siteList.size(); j++)
        {
            List<SiteListCameraListItemModel> cameraListItems = siteList.get(j).getAllItemsInSection();
            if (cameraListItems != null && cameraListItems.size() > 0)
            {
                for (int i = 0; i < cameraListItems.size(); i++)
                {
                    if (cameraListItems.get(i).isPinToQuickView())
                        siteList.get(j).setPinToSiteList(true);
                }
            }
        }
        return siteList;
    }

    /**
     * If we don't have any items in list, empty view are shown otherwise remove empty view from screen
     */
    private void setListOrEmptyView()
    {
        // A null list, as before any successful fetch, counts as empty. Both branches update
        // mIsListEmpty and then call invalidateOptionsMenu, so onCreateOptionsMenu runs again and
        // shows or hides the search action to match. getActivity() must be non-null when this
        // runs.
        if (mbrSiteListDataModels == null || mbrSiteListDataModels.isEmpty())
        {
            mbrRecyclerView.setVisibility(View.GONE);
            mbrEmptyView.setVisibility(View.VISIBLE);
            mIsListEmpty=true;
            getActivity().invalidateOptionsMenu();
        }
        else
        {
            mbrRecyclerView.setVisibility(View.VISIBLE);
            mbrEmptyView.setVisibility(View.GONE);
            mIsListEmpty=false;
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Unlike replaceFragmentStack, this keeps the current fragment in the container and stacks the
     * new one on top. It uses the open transition and a plain commit, and it leaves the up button
     * alone.
     */
    protected void addFragmentStack(int frameId, Fragment fragment, String fragmentTag)
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(frameId, fragment, fragmentTag);
        transaction.addToBackStack(fragmentTag);
        transaction.commit();

    }

    /**
     * Replaces the container's fragment and records the tag on the back stack, so back returns to
     * this list. commitAllowingStateLoss lets this run from network callbacks even after the
     * activity has saved its state, but the transaction can then be lost if the activity is
     * recreated. The host must be a DashboardActivity because the up button is enabled through a
     * cast.
     */
    protected void replaceFragmentStack(int frameId, Fragment fragment, String fragmentTag)
    {
        final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(frameId, fragment, fragmentTag);
        fragmentTransaction.addToBackStack(fragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
        ((DashboardActivity) getActivity()).showUpButton(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the search menu never appears.
        setHasOptionsMenu(true);
        // Keeps fields such as the list, the adapter and mIsListEmpty across configuration changes.
        // onCreateView still runs again and refetches when online.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // This runs again each time invalidateOptionsMenu is called. The search action is hidden
        // while mIsListEmpty is true. Its SearchView gets the search icon and hint, plus listeners
        // that replace the drawer toggle with a white back arrow while search is open and restore
        // the drawer icon on close.
        inflater.inflate(R.menu.menu_site_list, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(getContext().SEARCH_SERVICE);
        if (mIsListEmpty) {
            searchItem.setVisible(false);
        } else {
            searchItem.setVisible(true);
        }

        if (searchItem != null)
        {
            mbrSearchView = (SearchView) searchItem.getActionView();
            ImageView searchViewIcon = mbrSearchView.findViewById(R.id.search_button);
            Drawable searchIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_search);
            searchViewIcon.setImageDrawable(searchIcon);
            mbrSearchView.setQueryHint(getContext().getString(R.string.label_search_by_name));
        }
        if (mbrSearchView != null)
        {
            // Opening search disables the drawer indicator and shows a white up arrow. Tapping
            // that arrow collapses the search view if it is expanded.
            mbrSearchView.setOnSearchClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((DashboardActivity)getActivity()).mDrawerToggle.setDrawerIndicatorEnabled(false);
                    ((DashboardActivity)getActivity()).mActionBar.setDisplayHomeAsUpEnabled(true);
                    final Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.ic_backward_arrow);
                    upArrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                    ((DashboardActivity)getActivity()).mActionBar.setHomeAsUpIndicator(upArrow);
                    ((DashboardActivity)getActivity()).mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if(!mbrSearchView.isIconified())
                                mbrSearchView.setIconified(true);
                        }
                    });
                }
            });


            mbrSearchView.setOnCloseListener(new SearchView.OnCloseListener()
            {
                @Override
                public boolean onClose()
                {
                    ((DashboardActivity)getActivity()).mActionBar.setDisplayHomeAsUpEnabled(false);
                    ((DashboardActivity)getActivity()).mDrawerToggle.setDrawerIndicatorEnabled(true);
                    // Returning false lets the SearchView carry out its default close behaviour
                    // after the toolbar has been restored.
                    return false;
                }
            });
            // Links the SearchView to the activity's searchable configuration, looked up by its
            // component name.
            mbrSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            queryTextListener = new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextChange(String s)
                {
                    // Each keystroke filters the adapter's list. The adapter's onSearchEmptyList
                    // and onSearchList callbacks switch between the list and the no-results view.
                    // Before the first successful fetch there is no adapter, and the text is
                    // ignored.
                    Log.i("onQueryTextChange", s);
                    if(mbrSiteListAdapter !=null)
                     mbrSiteListAdapter.getFilter().filter(s);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String s)
                {
                    // Submit only logs, because filtering has already happened while typing.
                    // Returning true marks the query as handled, so the SearchView takes no
                    // default action.
                    Log.i("onQueryTextSubmit", s);
                    return true;
                }
            };
            mbrSearchView.setOnQueryTextListener(queryTextListener);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns false for the search action, leaving its expansion to the SearchView. For every
        // other item, the query listener is set again before the default handling runs.
        int id = item.getItemId();
        if (id == R.id.action_search)
        {
            return false;
        }
        mbrSearchView.setOnQueryTextListener(queryTextListener);

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Resets the activity title to the dashboard title each time the view is created,
        // including on return from a detail screen.
        getActivity().setTitle(getString(R.string.title_activity_dashboard));
    }

    public void hideKeyboard(View view)
    {
        // The window token of the given view identifies the window whose keyboard is hidden, so
        // any attached view in that window works.
        InputMethodManager inputMethodManager =(InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Hides the spinner so it does not stay on screen after the fragment is destroyed.
        mbrProgressBar.hide();
    }

    @Override
    public void onActivityFinished()
    {
        // Does nothing once the fragment has been detached.
        if(getActivity()!= null)
        getActivity().finish();
    }


    private void startTourGuide()
    {
        // Waits Constants.TOUR_GUIDE_DELAY milliseconds on a Handler bound to the calling thread's
        // looper. The search coach mark is built only while the site_list tour preference is
        // false. Skip hides it and sets the preference, so later calls show nothing. Next hands
        // over to the adapter's item tour without setting the preference.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (!SharedPreferenceHelper.getTourGuidePref(getActivity(), "site_list", false))
                {
                    // create a coachmark to be shown to user
                    try
                    {
                        // focusOn uses mbrSearchView as last set by onCreateOptionsMenu. Any
                        // exception while building or showing the coach mark is printed, and the
                        // tour is skipped.
                        fShowCase_1 = new FancyShowCaseView.Builder(getActivity())
                                .focusOn(mbrSearchView)
                                .focusBorderColor(Color.WHITE)
                                .focusBorderSize(Constants.TOUR_GUIDE_BOARDER_SIZE)
                                .closeOnTouch(false)
                                .customView(R.layout.tour_layout, new OnViewInflateListener()
                                {
                                    @Override
                                    public void onViewInflated(@NotNull View view)
                                    {
                                        TextView tvTitle = view.findViewById(R.id.tv_title);
                                        TextView tvDesc = view.findViewById(R.id.tv_description);
                                        Button btnNext = view.findViewById(R.id.btn_next);
                                        Button btnSkip = view.findViewById(R.id.btn_skip);
                                        Button btnPrev = view.findViewById(R.id.btn_prev);
                                        // This is the first step of the tour, so its previous
                                        // button is hidden.
                                        btnPrev.setVisibility(View.GONE);
                                        tvTitle.setText(getString(R.string.action_search));
                                        tvDesc.setText(getString(R.string.tour_search_desc));

                                        btnSkip.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                fShowCase_1.hide();
                                                SharedPreferenceHelper.setTourGuidePref(getActivity(), "site_list", true);
                                            }
                                        });

                                        btnNext.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                // Next responds only once the adapter has at least
                                                // one site; otherwise the coach mark stays open.
                                                if(mbrSiteListAdapter != null && mbrSiteListAdapter.getItemCount()>0)
                                                {
                                                    fShowCase_1.hide();
                                                    mbrSiteListAdapter.showTourSiteListItem();
                                                }
                                            }
                                        });
                                    }
                                }).build();
                        fShowCase_1.show();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }, Constants.TOUR_GUIDE_DELAY);
    }


    /**
     * Hides at most one coach mark per call. It checks the search coach mark first, then the
     * adapter's two in order. It returns true only when it hid one, so the back press is consumed,
     * and returns false when none is showing.
     */
    private boolean dismissTourGuide()
    {
        if (fShowCase_1 != null)
        {
            if (fShowCase_1.isShown())
            {
                fShowCase_1.hide();
                return true;
            }
        }

        if (mbrSiteListAdapter != null)
        {
            if (mbrSiteListAdapter.fShowCase_1 != null)
            {
                if (mbrSiteListAdapter.fShowCase_1.isShown())
                {
                    mbrSiteListAdapter.fShowCase_1.hide();
                    return true;
                }
            }

            if (mbrSiteListAdapter.fShowCase_2 != null)
            {
                if (mbrSiteListAdapter.fShowCase_2.isShown())
                {
                    mbrSiteListAdapter.fShowCase_2.hide();
                    return true;
                }
            }
        }
        return false;
    }
}
