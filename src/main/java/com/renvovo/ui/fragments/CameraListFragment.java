/*
 * Shows the cameras of one selected site in a RecyclerView whose GridLayoutManager switches
 * between one and two columns. A search field filters the adapter, and an empty view appears when
 * there are no items or no matches. Site data comes from a serializable argument in onCreateView
 * and is stored in a static field, so getSelectedCameraData and the preview screen read the latest
 * site set by any instance. Tapping a camera requests its preview over Retrofit with the stored
 * bearer token and, on success, adds a CameraPreviewFragment on the back stack. The recording
 * action goes to the static ISendDataCallBack set by createInstance, and a two-step tour overlay
 * is offered after a delay whenever the options menu is prepared.
 */
package com.renvovo.ui.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovo.R;
import com.renvovo.adapter.CameraListGridAdapter;
import com.renvovo.interfaces.IActivityFinishListener;
import com.renvovo.interfaces.IOnCameraItemClickListener;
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

import java.util.ArrayList;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements IActivityFinishListener so the failure handling in getCameraPreview can hand this
 * fragment over and have the host activity finished through onActivityFinished.
 */
public class CameraListFragment extends Fragment implements IActivityFinishListener {
    private GridLayoutManager mbrGridLayoutManager;
    private List<SiteListCameraListItemModel> mbrSiteListCameraListItemModels;
    private RecyclerView mbrRecyclerView;
    private SearchView mbrSearchView = null;
    private TextView mbrEmptyView;
    private CameraListGridAdapter mbrCameraListGridAdapter;
    /**
     * Static, so every instance shares one value. It is only overwritten when arguments carry site
     * data, so a fragment created without arguments sees the previous site.
     */
    private static SiteListDataModel mbrSelectedSiteListDataModel;
    private IOnCameraItemClickListener iOnCameraItemClickListener;
    private ProgressBarHandler mbrProgressBar;
    /**
     * Static listener replaced on each createInstance call; the most recent caller receives
     * recording requests from every instance.
     */
    private static ISendDataCallBack mSendDataCallBack;
    private LoginResponse mbrLoginResponse;
    private APIInterface mbrApiInterface;
    /**
     * The two tour steps are kept in fields so dismissTourGuide can hide them and startTourGuide
     * can test whether one is already on screen.
     */
    private FancyShowCaseView fShowCase_1;
    private FancyShowCaseView fShowCase_2;
    /**
     * Last menu item passed to onOptionsItemSelected; the public switchIcon() does nothing while
     * this is still null.
     */
    private MenuItem mbrItem;
    /**
     * Kept in a field so onQueryTextSubmit can detach it and attach the same instance again.
     */
    private SearchView.OnQueryTextListener queryTextListener;

    /**
     * The listener goes into a static field rather than the arguments bundle, so it is not
     * restored with the fragment and is shared across instances.
     */
    public static CameraListFragment createInstance(ISendDataCallBack listener) {
        mSendDataCallBack = listener;
        return new CameraListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read each time the view is created, refreshing the shared static site
        // before initItemsData uses it.
        if (getArguments() != null) {
            mbrSelectedSiteListDataModel =
                    (SiteListDataModel) getArguments().getSerializable(getString(R.string.camera_data));
        }

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_camera_list, container, false);
        mbrRecyclerView = rootView.findViewById(R.id.rv);
        mbrEmptyView = rootView.findViewById(R.id.empty_view);
        // The logged-in user is loaded under the key "userdetail"; getCameraPreview reads its user
        // id and access token, and a null result there ends in that method's catch block.
        mbrLoginResponse = SharedPreferenceHelper.getSharedPreferenceUser(getContext(),
                "userdetail", "");
        mbrProgressBar = new ProgressBarHandler(getContext());
        mbrApiInterface = APIClient.getClient().create(APIInterface.class);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Must run before the emptiness check below, because that check decides whether an adapter
        // is built at all.
        initItemsData();
        // One listener instance is shared by the adapter and by each CameraPreviewFragment. The
        // two search callbacks swap between list and empty view, and only the empty case sets the
        // no-results text.
        iOnCameraItemClickListener = new IOnCameraItemClickListener() {

            @Override
            public void onCameraDetailCallback(String cameraID, String cameraName) {
                // Checks connectivity before enqueuing the request; without a network the user
                // only gets an alert and no request is made.
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    getCameraPreview(cameraID, cameraName);

                } else {
                    AlertUtil.messageAlert(getContext(), getString(R.string.msg_no_internet));
                }
            }

            @Override
            public void onSearchEmptyList() {
                mbrRecyclerView.setVisibility(View.GONE);
                mbrEmptyView.setVisibility(View.VISIBLE);
                mbrEmptyView.setText(getString(R.string.no_results));
            }

            @Override
            public void onSearchList() {
                mbrRecyclerView.setVisibility(View.VISIBLE);
                mbrEmptyView.setVisibility(View.GONE);
            }

            @Override
            public void onViewRecordingClick(String cameraID) {

                // Recording requests are forwarded only when a callback was registered through
                // createInstance; otherwise the tap is silently ignored.
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    if (mSendDataCallBack != null)
                        mSendDataCallBack.onSendData(cameraID);
                } else {
                    AlertUtil.messageAlert(getActivity(), getString(R.string.msg_no_internet));
                }
            }
        };
        // Starts as a single-column list; switchLayout toggles the span between 1 and 2.
        mbrGridLayoutManager = new GridLayoutManager(getContext(), 1);

        // The adapter is only built for a non-empty list. With no cameras the field stays as it
        // was, null on a first creation, and the RecyclerView gets that value.
        if (mbrSiteListCameraListItemModels != null && !mbrSiteListCameraListItemModels.isEmpty()) {
            setListOrEmptyView();
            mbrCameraListGridAdapter = new CameraListGridAdapter(getContext(),
                    mbrSiteListCameraListItemModels, mbrGridLayoutManager, iOnCameraItemClickListener);
        } else {
            setListOrEmptyView();
        }

        mbrRecyclerView.setAdapter(mbrCameraListGridAdapter);
        mbrRecyclerView.setLayoutManager(mbrGridLayoutManager);
        // The root view must be focusable and focused to receive key events for the back-key
        // listener below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // On release of back, any tour overlay is hidden. Returning false leaves the event
                // unconsumed, so normal back handling still runs.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissTourGuide();
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * Takes the item list straight from the selected site. With no site the field stays null,
     * which makes setListOrEmptyView show the empty view.
     */
    private void initItemsData() {
        if (getSelectedCameraData() != null) {
            int size = getSelectedCameraData().getAllItemsInSection().size();

            mbrSiteListCameraListItemModels = new ArrayList<>(size);
            mbrSiteListCameraListItemModels = getSelectedCameraData().getAllItemsInSection();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the search and layout-switch menu. With the instance retained, fields such as
        // the adapter and the layout manager outlive view re-creation.
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_camera_list, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.menu_camera_search_view);
        // Used below to attach the host activity's searchable configuration to the SearchView.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        if (searchMenuItem != null) {
            mbrSearchView = (SearchView) searchMenuItem.getActionView();
        }
        if (mbrSearchView != null) {

            mbrSearchView.setQueryHint(getContext().getString(R.string.label_search_by_name));
            mbrSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    if (mbrCameraListGridAdapter != null)
                        mbrCameraListGridAdapter.getFilter().filter(newText);
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting closes and collapses the search field. Filtering already happened
                    // as the text changed, so the listener is off while closing clears the text.
                    mbrSearchView.setOnQueryTextListener(null);
                    mbrSearchView.setIconified(true);
                    mbrSearchView.clearFocus();
                    menu.findItem(R.id.menu_camera_search_view).collapseActionView();
                    mbrSearchView.setOnQueryTextListener(queryTextListener);
                    return false;
                }
            };

            mbrSearchView.setOnQueryTextListener(queryTextListener);
            // Opens the field expanded as soon as the menu is built instead of showing only the
            // search icon.
            mbrSearchView.setIconified(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The tour is requested on every prepare pass; the check inside startTourGuide prevents a
        // second overlay while one is shown.
        super.onPrepareOptionsMenu(menu);
        //show tour guide
        startTourGuide();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Remembered for the public switchIcon(), which updates this item's icon from another
        // thread.
        mbrItem = item;
        if (item.getItemId() == R.id.menu_switch_layout) {
            switchLayout();
            switchIcon(item);
            return true;
        }
        // Returning false lets the search item expand its action view in the default way.
        if (item.getItemId() == R.id.menu_camera_search_view) {
            return false;
        }
        // Any other item reattaches the query listener, in case a submit left it detached.
        mbrSearchView.setOnQueryTextListener(queryTextListener);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Example: span 1 becomes 2 and 2 becomes 1. All items are then marked changed so each row is
     * rebound for the new column count.
     */
    private void switchLayout() {
        if (mbrGridLayoutManager.getSpanCount() == 1) {
            mbrGridLayoutManager.setSpanCount(2);

        } else {
            mbrGridLayoutManager.setSpanCount(1);
        }
        // the adapter only exists when the site has cameras
        if (mbrCameraListGridAdapter != null)
            mbrCameraListGridAdapter.notifyItemRangeChanged(0, mbrCameraListGridAdapter.getItemCount());
    }

    private void switchIcon(MenuItem item) {
        // Runs after switchLayout. Two columns show the list icon, offering a return to one
        // column; one column shows the grid icon.
        if (mbrGridLayoutManager.getSpanCount() == 2) {
            item.setIcon(R.drawable.ic_list_view);
        } else {
            item.setIcon(R.drawable.ic_grid_view);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set here because the activity's title bar only needs the site name once the
        // view exists.
        if (getSelectedCameraData() != null)
            getActivity().setTitle(getSelectedCameraData().getSiteName());

    }

    /**
     * Uses add rather than replace, so this fragment stays underneath and returns on back. It only
     * runs while the fragment is visible and commits allowing state loss, because it is called
     * from a network callback. The cast requires the host to be a DashboardActivity.
     */
    protected void replaceFragmentStack(int containerViewId, Fragment fragment, String fragmentName, String backStackStateName) {

        if (getActivity() != null && isVisible()) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(containerViewId, fragment, fragmentName);
            transaction.addToBackStack(fragmentName);
            transaction.commitAllowingStateLoss();
            ((DashboardActivity) getActivity()).showUpButton(true);
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread. It does nothing until both the
     * layout manager and a selected menu item exist.
     */
    public void switchIcon() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mbrGridLayoutManager != null && mbrItem != null) {
                        if (mbrGridLayoutManager.getSpanCount() == 2) {
                            mbrItem.setIcon(R.drawable.ic_span_1);
                        } else {
                            mbrItem.setIcon(R.drawable.ic_span_3);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the static site shared by all instances, not a per-instance value.
     */
    public SiteListDataModel getSelectedCameraData() {
        return mbrSelectedSiteListDataModel;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adapter state is saved and restored only when an adapter exists, that is, when the site
        // had cameras.
        if (mbrCameraListGridAdapter != null)
            mbrCameraListGridAdapter.saveStates(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (mbrCameraListGridAdapter != null)
            mbrCameraListGridAdapter.restoreStates(savedInstanceState);
    }

    /**
     * Shows the list when there is at least one camera. Null and empty lists both show the empty
     * view, without setting its text.
     */
    private void setListOrEmptyView() {
        if (mbrSiteListCameraListItemModels != null && !mbrSiteListCameraListItemModels.isEmpty()) {
            mbrRecyclerView.setVisibility(View.VISIBLE);
            mbrEmptyView.setVisibility(View.GONE);
        } else {
            mbrRecyclerView.setVisibility(View.GONE);
            mbrEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs a non-empty user id in the stored login; otherwise nothing happens and no spinner is
     * shown. Example: cameraID "42" gives the path "camera/GetCameraPreview?cameraId=42", sent
     * with the header value "bearer " plus the access token.
     */
    private void getCameraPreview(final String cameraID, final String cameraName) {
        try {
            if (mbrLoginResponse.getUserId() != null && !mbrLoginResponse.getUserId().isEmpty()) {

                mbrProgressBar.show();
                String camerapreview = "camera/GetCameraPreview?cameraId=" + cameraID;
                Call<CameraPreview> call = mbrApiInterface.getCameraPreview("bearer " + mbrLoginResponse.getAccess_token(), camerapreview);
                call.enqueue(new Callback<CameraPreview>() {
                    @Override
                    public void onResponse(Call<CameraPreview> call, Response<CameraPreview> response) {
                        // The spinner is hidden before the visibility check, so it is dismissed
                        // even when the user has already left this screen.
                        mbrProgressBar.hide();
                        // The response is dropped if the fragment is detached or hidden, so no
                        // transaction or toast targets a screen that is gone.
                        if (getActivity() != null && isVisible()) {
                            if (response.isSuccessful()) {
                                CameraPreview cameraPreview = response.body();
                                // Passes the shared listener so the preview screen can trigger the
                                // same recording and preview callbacks.
                                CameraPreviewFragment cameraPreviewFragment = new CameraPreviewFragment(iOnCameraItemClickListener);
                                cameraPreviewFragment.setCameraId(cameraID);
                                cameraPreviewFragment.setCameraPreview(cameraPreview);
                                cameraPreviewFragment.setSiteListDataModel(mbrSelectedSiteListDataModel);
                                cameraPreviewFragment.setCameraName(cameraName);
                                // The fragment's class name serves as both tag and back-stack
                                // entry name.
                                replaceFragmentStack(R.id.content_frame, cameraPreviewFragment,
                                        cameraPreviewFragment.getClass().getName(), cameraName);

                            } else {
                                try {
                                    // The error body is read as a string, turned into a message,
                                    // and handed with the status code to the shared failure check.
                                    // This fragment is passed as the finish listener.
                                    RenvovoCommonUtilities renvovoCommonUtilities = RenvovoCommonUtilities.getInstance(getActivity());
                                    if (response != null && response.errorBody() != null) {
                                        String errorMessage = renvovoCommonUtilities.getErrorMessage(response.errorBody().string());
                                        RenvovoCommonUtilities.getInstance(getActivity()).checkFailureResponse(response.code(), errorMessage, CameraListFragment.this, false);

                                    } else {
                                        // No error body to parse, so only a generic message is
                                        // shown.
                                        Toast.makeText(getActivity(),
                                                getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // Showing the fallback toast can itself fail, for example when
                                    // getString runs without an attached context; that second
                                    // failure is only logged.
                                    try {
                                        Toast.makeText(getActivity(),
                                                getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<CameraPreview> call, Throwable t) {
                        // Transport failures such as timeouts end here: the spinner is hidden, and
                        // an alert is shown only while the screen is still visible.
                        mbrProgressBar.hide();
                        if (getActivity() != null && isVisible()) {
                            AlertUtil.messageAlert(getContext(), getString(R.string.some_error));
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception before enqueue, such as a null login, still hides the spinner.
            mbrProgressBar.hide();
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityFinished() {
        // Called by the failure handling to close the host activity when it decides so.
        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the progress indicator on detach so it is not left on screen after the fragment
        // goes away.
        if (getActivity() != null)
            mbrProgressBar.hide();
    }

    /**
     * The delay lets the toolbar lay out the menu view that step one focuses on. The "camera_list"
     * preference is read when the delayed task runs, not when it is posted.
     */
    private void startTourGuide() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                boolean tourSeen = SharedPreferenceHelper.getTourGuidePref(getActivity(), "camera_list", false);

                // A tour already on screen is not built a second time.
                if (!tourSeen && (fShowCase_1 == null || !fShowCase_1.isShown()) && (fShowCase_2 == null || !fShowCase_2.isShown())) {
                    try {

                        // Step one highlights the layout-switch button looked up in the activity's
                        // view tree. It cannot be closed by touch, so the user must choose next or
                        // skip.
                        fShowCase_1 = new FancyShowCaseView.Builder(getActivity())
                                .focusOn(getActivity().findViewById(R.id.menu_switch_layout))
                                .closeOnTouch(false)
                                .focusBorderColor(Color.WHITE)
                                .focusBorderSize(Constants.TOUR_GUIDE_BOARDER_SIZE)
                                .customView(R.layout.tour_layout, new OnViewInflateListener() {
                                    @Override
                                    public void onViewInflated(@NotNull View view) {
                                        TextView tvTitle = view.findViewById(R.id.tv_title);
                                        TextView tvDesc = view.findViewById(R.id.tv_description);
                                        Button next = view.findViewById(R.id.btn_next);
                                        Button skip = view.findViewById(R.id.btn_skip);
                                        Button prev = view.findViewById(R.id.btn_prev);

                                        // The first step has no previous step, so that button is
                                        // hidden.
                                        prev.setVisibility(View.GONE);
                                        tvTitle.setText(getString(R.string.tour_switch_layout_title));
                                        tvDesc.setText(getString(R.string.tour_switch_layout_desc));
                                        skip.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Skip marks the tour as seen, so later menu
                                                // preparations no longer start it.
                                                fShowCase_1.hide();
                                                SharedPreferenceHelper.setTourGuidePref(getActivity(),
                                                        "camera_list", true);

                                            }
                                        });
                                        next.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Next moves on without saving the preference; the
                                                // tour counts as seen only after skip or done.
                                                fShowCase_1.hide();
                                                cameraItemTourGuide();
                                            }
                                        });

                                    }
                                })
                                .build();
                        fShowCase_1.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, Constants.TOUR_GUIDE_DELAY);
    }

    /**
     * Step two highlights the first visible child of the list, which is null when there are no
     * cameras. Skip and done both save the preference; previous goes back to step one.
     */
    private void cameraItemTourGuide() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    fShowCase_2 = new FancyShowCaseView.Builder(getActivity())
                            .focusOn(mbrRecyclerView.getChildAt(0))
                            .closeOnTouch(false)
                            .focusBorderColor(Color.WHITE)
                            .focusBorderSize(Constants.TOUR_GUIDE_BOARDER_SIZE)
                            .focusShape(FocusShape.ROUNDED_RECTANGLE)
                            .customView(R.layout.tour_layout, new OnViewInflateListener() {
                                @Override
                                public void onViewInflated(@NotNull View view) {
                                    TextView tvTitle = view.findViewById(R.id.tv_title);
                                    TextView tvDesc = view.findViewById(R.id.tv_description);
                                    Button next = view.findViewById(R.id.btn_next);
                                    Button skip = view.findViewById(R.id.btn_skip);
                                    Button prev = view.findViewById(R.id.btn_prev);


                                    tvTitle.setText(getString(R.string.tour_camera_swipe_title));
                                    tvDesc.setText(getString(R.string.tour_camera_swipe_desc));
                                    // The last step relabels next as done, and that button ends
                                    // the tour.
                                    next.setText(R.string.title_done);
                                    skip.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            fShowCase_2.hide();
                                            SharedPreferenceHelper.setTourGuidePref(getActivity(),
                                                    "camera_list", true);


                                        }
                                    });
                                    next.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            fShowCase_2.hide();
                                            SharedPreferenceHelper.setTourGuidePref(getActivity(),
                                                    "camera_list", true);
                                        }
                                    });
                                    // Going back calls startTourGuide, so step one appears again
                                    // only after the same delay and checks.
                                    prev.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            fShowCase_2.hide();
                                            startTourGuide();
                                        }
                                    });

                                }
                            })
                            .build();
                    fShowCase_2.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Constants.TOUR_GUIDE_DELAY);
    }

    /**
     * Hides whichever steps were built without saving the preference, so the tour is offered again
     * the next time the menu is prepared.
     */
    private void dismissTourGuide() {
        if (fShowCase_1 != null) {
            fShowCase_1.hide();
        }
        if (fShowCase_2 != null) {
            fShowCase_2.hide();
        }
    }

    /**
     * Package-private contract through which the recording action sends a camera id to the
     * component that created this fragment.
     */
    interface ISendDataCallBack {
        void onSendData(String cameraId);
    }

}
