/*
 * Shows a site's recordings as a paged list grouped under date headers, and lets the user open,
 * delete, lock, download or filter them through the REST API. Each load sends a Retrofit call;
 * toMap groups the returned items by formatted day, and getMappedData flattens them into header
 * and record rows. Page 0 replaces mbRecordingListItems and the adapter, while later pages are
 * appended to it. The endless scroll listener picks filtered or unfiltered paging from the static
 * isFilterApplied flag and the stored filter model. Row delete and lock callbacks, and the
 * multi-select menu actions, end in lockRecordingAPICall, deleteRecordingAPICall or
 * downloadRecordingAPICall, where position -1 marks a request for the whole selection.
 */
package com.renvovo.ui.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovo.R;
import com.renvovo.adapter.RecordingListAdapter;
import com.renvovo.interfaces.IActivityFinishListener;
import com.renvovo.interfaces.IOnRecordingListItemClickListener;
import com.renvovo.listener.EndlessRecyclerViewScrollListener;
import com.renvovo.model.DeleteResponse;
import com.renvovo.model.LoginResponse;
import com.renvovo.model.RecordFilterInputModel;
import com.renvovo.model.RecordHeaderItem;
import com.renvovo.model.RecordItem;
import com.renvovo.model.RecordingListItem;
import com.renvovo.model.RecordingListItemType;
import com.renvovo.model.SiteListDataModel;
import com.renvovo.rest.APIClient;
import com.renvovo.rest.APIInterface;
import com.renvovo.ui.activities.DashboardActivity;
import com.renvovo.util.AlertUtil;
import com.renvovo.util.Constants;
import com.renvovo.util.RenvovoCommonUtilities;
import com.renvovo.util.DownloadFileService;
import com.renvovo.util.NetworkUtil;
import com.renvovo.util.ProgressBarHandler;
import com.renvovo.util.SharedPreferenceHelper;
import com.renvovo.util.SwipeUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the filter screen's apply callback, the clear button's click listener and the finish
 * listener passed to the shared failure handler, so one object takes all three roles.
 */
public class RecordingListFragment extends Fragment implements RecordingFilterFragment.IOnFilterApplyListener, View.OnClickListener,
        IActivityFinishListener {
    private APIInterface mbrApiInterface;
    private TextView mbrEmptyView;
    private ProgressBarHandler mbrProgressBar;
    private SiteListDataModel mbrSelectedSiteListDataModel;
    private RecyclerView mbrRecyclerView;
    private RecordingListAdapter mbrRecordingListAdapter;
    /**
     * Created again by setRecyclerView each time a page-0 load installs a new adapter; its
     * onLoadMore drives all later paging.
     */
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Used both as the page size sent to the server and as the step for the page index: page p
     * maps to 1 + p * 20, so pages 0, 1 and 2 ask for indexes 1, 21 and 41.
     */
    private static final int MAX_ITEMS_PER_REQUEST = 20;
    /**
     * Last filter request sent, already filled with page, user and site. Paging reuses it while a
     * filter is active. Null means no filter has been sent since the view was created or the
     * filter was cleared.
     */
    private RecordFilterInputModel mbrRecordFilterInputModel;
    private RelativeLayout mbrRlFilter;

    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    /**
     * Static, so the value is shared by every instance and outlives view re-creation; onDetach,
     * onClearFilterClick and a failed first filter page set it back to false.
     */
    private static boolean isFilterApplied;
    /**
     * Count shown in the filter bar; static like isFilterApplied so onCreateView can show it again
     * when the view is rebuilt with a filter on.
     */
    private static int filterCounter;
    /**
     * Single cached instance handed out by createInstance.
     */
    private static RecordingListFragment mbrRecordingListFragment;
    private TextView btnClearFilter, tv_no_of_filter;
    /**
     * Camera id read from the arguments for a one-camera filter; set back to empty whenever the
     * filter is dropped.
     */
    private String cameraIdForFilter;
    /**
     * Rows shown in the list: RecordHeaderItem date headers interleaved with RecordItem rows.
     * Callbacks index it by adapter position and cast to RecordItem, so those positions must point
     * at record rows, not headers.
     */
    @NonNull
    private List<RecordingListItemType> mbRecordingListItems = new ArrayList<>();
    private LoginResponse mbrLoginResponse;

    /**
     * Rows mapped from the most recent later page, held only until they are appended to
     * mbRecordingListItems.
     */
    private List<RecordingListItemType> moreRecordingListItems = new ArrayList<>();
    /**
     * Set from the adapter's onMultiSelect callback; switches the menu to the bulk actions and
     * makes getSwipeDirs turn swiping off.
     */
    private boolean isMultiSelectEnable = false;

    private FancyShowCaseView fShowCase_1, fShowCase_2;

    /**
     * Row-level callbacks from RecordingListAdapter; each one works on mbRecordingListItems by
     * position.
     */
    private IOnRecordingListItemClickListener recordingListItemClickListener = new IOnRecordingListItemClickListener() {
        @Override
        public void onItemClick(RecordingListItem item) {
            // Ignores clicks once the fragment is detached or hidden, so the fragment manager and
            // resources are not used without an activity.
            if (getActivity() == null || !isVisible())
                return;

            RecordingPreviewFragment previewFragment = new RecordingPreviewFragment();
            previewFragment.setCameraId(item.getCameraId());
            // The preview gets a playback path built from the item's camera id and recording id as
            // query parameters.
            previewFragment.setmFilePath("https://media.example/media/playrecording?cameraId="
                    + item.getCameraId() + "&recordingId=" + item.getRecordingId());
            previewFragment.setRecord(item);
            // Added on top rather than replaced, so this list stays underneath the preview in the
            // back stack and is shown again on back.
            addFragmentStack(R.id.content_frame, previewFragment, previewFragment.getClass().getName());
        }

        @Override
        public void onSearchEmptyList() {
            // Called by the adapter when a search finds nothing; the empty view then shows the
            // no-results text instead of the usual empty message.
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
        public void onMultiSelect(boolean isMultiSelectEnable) {
            // Stores the adapter's multi-select state and asks the activity to rebuild the menu,
            // so onPrepareOptionsMenu swaps the filter item for the bulk action items.
            RecordingListFragment.this.isMultiSelectEnable = isMultiSelectEnable;
            getActivity().invalidateOptionsMenu();
        }

        @Override
        public void onItemDeleteClick(int position) {
            // Confirms before deleting. Yes deletes only this row by passing its position; No
            // clears the row's delete mark and redraws, so the row leaves its delete state.
            AlertUtil.showAlertDialog(AlertUtil.CONFIRM_ALERT, getActivity(), getString(R.string.recording_delete_msg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The row is looked up when Yes is tapped, and the same position goes to the
                    // delete call, whose success handler removes that index from the list.
                    RecordItem recordItem = (RecordItem) mbRecordingListItems.get(position);
                    RecordingListItem record = recordItem.getRecord();
                    deleteRecordingAPICall(record.getRecordingId(), record.getCameraId(), position);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    RecordItem recordItem = (RecordItem) mbRecordingListItems.get(position);
                    recordItem.getRecord().setMarkedForDeletion(false);
                    mbrRecordingListAdapter.notifyDataSetChanged();
                }
            }, getString(R.string.title_yes), getString(R.string.title_no));
        }

        @Override
        public void onItemLockClick(int position) {
            RecordItem recordItem = (RecordItem) mbRecordingListItems.get(position);
            RecordingListItem record = recordItem.getRecord();
            // Sends the opposite of the row's current lock state, so a locked row is unlocked and
            // an unlocked row is locked.
            lockRecordingAPICall(record.getRecordingId(), !record.isLocked(), record.getCameraId(), position);
        }
    };
    /**
     * Date key of the last header emitted by getMappedData. Later pages compare against it, so a
     * day that runs across a page boundary gets no second header.
     */
    private String strDate = "";

    public RecordingListFragment() {
    }

    /**
     * Returns the cached instance, creating it on the first call; later calls return the same
     * object with whatever fields it still holds.
     */
    public static RecordingListFragment createInstance() {
        if (mbrRecordingListFragment == null) mbrRecordingListFragment = new RecordingListFragment();
        return mbrRecordingListFragment;
    }

    @Override
    public void onDetach() {
        // Resets transient state so the next attach starts unfiltered: multi-select is cleared,
        // the spinner hidden, the static filter flag turned off, the filter bar hidden and the
        // camera filter emptied.
        super.onDetach();
        if (mbrRecordingListAdapter != null)
            mbrRecordingListAdapter.clearMultiSelect();
        mbrProgressBar.hide();
        isFilterApplied = false;
        mbrRlFilter.setVisibility(View.GONE);
        cameraIdForFilter = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_recording_list, container, false);
        // initViews must run before anything touches the views, and initClasses before any
        // request, because the calls read mbrLoginResponse, mbrProgressBar and mbrApiInterface.
        initViews(v);
        initClasses();
        // Forgets the last filter request each time the view is built, so a retained instance does
        // not page with an old filter model.
        mbrRecordFilterInputModel = null;
        if (getArguments() != null) {
            // Arguments are keyed by string resources; a caller can open the list already filtered
            // to one camera by setting the filter flag and the camera id.
            cameraIdForFilter = getArguments().getString(getString(R.string.cameraIdForFilter), "");
            isFilterApplied = getArguments().getBoolean(getString(R.string.isFilterApplied), false);
            mbrSelectedSiteListDataModel = (SiteListDataModel) getArguments().
                    getSerializable(getString(R.string.camera_data));
        }

        // The unfiltered path loads page 0 only when the network is up and a site was passed; with
        // no site nothing is requested and the view keeps whatever it shows.
        if (!isFilterApplied) {
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                if (mbrSelectedSiteListDataModel != null) {
                    getRecordingList(String.valueOf(mbrSelectedSiteListDataModel.getSiteId()), 0);
                }
            } else {
                // Offline: show the rows already held, or the empty view, and post the no-internet
                // alert to the UI thread.
                setListOrEmptyView();
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        AlertUtil.messageAlert(getContext(), getString(R.string.msg_no_internet));
                    }
                });
            }
        } else {
            // Filtered path: show the bar with the static counter, then filterWithCameraId sets
            // the counter to 1, updates the bar and loads page 0 for that camera.
            mbrRlFilter.setVisibility(View.VISIBLE);
            tv_no_of_filter.setText(filterCounter + " " + getString(R.string.title_filter_applied));
            filterWithCameraId(cameraIdForFilter);
        }
        // Swipe handling is attached once per view and reads the adapter at swipe time, so it
        // keeps working after a later load replaces the adapter.
        setSwipeForRecyclerView();
        return v;
    }

    private void initViews(View v) {
        mbrRecyclerView = v.findViewById(R.id.rv);
        mbrEmptyView = v.findViewById(R.id.empty_view);
        mbrRlFilter = v.findViewById(R.id.rl_filter);
        mbrRlFilter.setVisibility(View.GONE);
        btnClearFilter = v.findViewById(R.id.btn_clear);
        tv_no_of_filter = v.findViewById(R.id.tv_no_of_filter);
        // Accent-filled rounded rectangle with a 2-pixel accent stroke and 12-pixel corners, used
        // as the clear button's background.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        shape.setStroke(2, getContext().getColor(R.color.colorAccent));
        shape.setCornerRadius(12f);
        btnClearFilter.setBackground(shape);
        btnClearFilter.setOnClickListener(this);
        // The root view must be focusable and focused to receive key events. The listener hides
        // any open tour step when back is released and returns false, so the back press still
        // reaches normal handling.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        dismissTourGuide();
                    }
                }
                return false;
            }
        });
    }

    private void initClasses() {
        // Reads the stored login under the userdetail key; every request below needs its user id
        // and access token.
        mbrLoginResponse = SharedPreferenceHelper.getSharedPreferenceUser(getContext(), "userdetail", "");
        mbrProgressBar = new ProgressBarHandler(getContext());
        // One API proxy per view creation, made from the shared Retrofit client.
        mbrApiInterface = APIClient.getClient().create(APIInterface.class);
    }

    /**
     * Sets up a vertical layout manager and an endless scroll listener. It is called after each
     * page-0 load that installs a new adapter, so paging counts from the fresh list.
     */
    private void setRecyclerView() {
        mbrRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mbrRecyclerView.setLayoutManager(layoutManager);

        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (mbrRecordingListAdapter != null) {
                    // Filtered paging needs both the flag and a stored model; with the flag on but
                    // no model yet, the unfiltered site list is paged instead.
                    if (isFilterApplied && mbrRecordFilterInputModel != null) {
                        getFilteredRecordingList(mbrRecordFilterInputModel, page);
                    } else {
                        loadNextDataFromApi(String.valueOf(mbrSelectedSiteListDataModel.getSiteId()), page, view);
                    }
                }
            }
        };
        mbrRecyclerView.addOnScrollListener(scrollListener);

    }


    /**
     * Fetches a later unfiltered page for the site and appends its rows. pageIndex is 1 for page 0
     * and 1 + page * 20 otherwise, so page 3 asks for index 61 with size 20.
     */
    private void loadNextDataFromApi(String siteId, int page, final RecyclerView view) {
        // Reset first, so a failed or empty page leaves nothing from the previous page in this
        // field.
        moreRecordingListItems = new ArrayList<>();
        int pageIndex = 1;
        if (page != 0)
            pageIndex = 1 + (page * MAX_ITEMS_PER_REQUEST);
        try {
            // Requests are sent only with a non-empty stored user id; otherwise nothing happens
            // and the spinner is never shown.
            if (mbrLoginResponse.getUserId() != null && !mbrLoginResponse.getUserId().isEmpty()) {
                mbrProgressBar.show();
                // Same endpoint as getRecordingList, here with an empty cameraId parameter added.
                String queryString = "recording/GetRecordingList?siteId=" + siteId + "&pageIndex=" + pageIndex + "&pageSize=" + MAX_ITEMS_PER_REQUEST + "&cameraId=";
                Call<List<RecordingListItem>> apiResponse = mbrApiInterface.getRecordingList("bearer " + mbrLoginResponse.getAccess_token(), queryString);
                apiResponse.enqueue(new Callback<List<RecordingListItem>>() {
                    @Override
                    public void onResponse(Call<List<RecordingListItem>> call, Response<List<RecordingListItem>> response) {
                        // The spinner is hidden before the visibility check, so it does not stay
                        // on screen after the fragment has gone.
                        mbrProgressBar.hide();
                        if (getActivity() == null || !isVisible())
                            return;
                        if (response.isSuccessful()) {
                            // An empty page appends nothing and shows no message; the rows already
                            // shown stay as they are.
                            if (response.body() != null && response.body().size() > 0) {
                                Map<String, List<RecordingListItem>> recordingMap = toMap(response.body());
                                moreRecordingListItems = getMappedData(recordingMap, page);

                                if (moreRecordingListItems != null && moreRecordingListItems.size() > 0) {
                                    // The adapter's count before appending is the insert start:
                                    // with 25 rows shown and 7 new rows, 7 rows are announced as
                                    // inserted from position 25.
                                    final int curSize = mbrRecordingListAdapter.getItemCount();
                                    mbRecordingListItems.addAll(moreRecordingListItems);
                                    final List<RecordingListItemType> finalMoreRecordingListItems = moreRecordingListItems;

                                    // The insert notice is posted to the view's queue, so it runs
                                    // after the scroll callback that asked for the page instead of
                                    // inside it.
                                    view.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mbrRecordingListAdapter.notifyItemRangeInserted(curSize, finalMoreRecordingListItems.size());
                                        }
                                    });
                                }
                            }

                        } else {
                            try {
                                RenvovoCommonUtilities commonUtilities = RenvovoCommonUtilities.getInstance(getActivity());
                                if (response != null && response.errorBody() != null) {
                                    // The error body is read once into a message and handed to the
                                    // shared failure handler with the status code and this
                                    // fragment as the finish listener.
                                    String message = commonUtilities.getErrorMessage(response.errorBody().string());
                                    RenvovoCommonUtilities.getInstance(getActivity()).checkFailureResponse(response.code(), message,
                                            RecordingListFragment.this, false);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();

                                }
                            } catch (Exception e) {
                                // Any exception while reading the error body falls back to the
                                // generic error toast.
                                Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();

                            }
                        }


                    }

                    @Override
                    public void onFailure(Call<List<RecordingListItem>> call, Throwable t) {
                        mbrProgressBar.hide();
                        if (getActivity() == null || !isVisible())
                            return;

                        // A network failure on a later page only alerts; the rows already shown
                        // stay.
                        AlertUtil.messageAlert(getContext(), getString(R.string.some_error));
                    }
                });
            }
        } catch (Exception ex) {
            mbrProgressBar.hide();
            ex.printStackTrace();
        }
    }

    /**
     * Loads the unfiltered site list and replaces the current rows with the result; used on first
     * display and after clearing a filter.
     */
    private void getRecordingList(String siteId, int page) {
        int pageIndex = 1;
        if (page != 0)
            pageIndex = 1 + (page * MAX_ITEMS_PER_REQUEST);
        try {
            if (mbrLoginResponse.getUserId() != null && !mbrLoginResponse.getUserId().isEmpty()) {
                mbrProgressBar.show();
                // Unlike loadNextDataFromApi, no cameraId parameter is sent here.
                String queryString = "recording/GetRecordingList?siteId=" + siteId + "&pageIndex=" + String.valueOf(pageIndex) + "&pageSize=" + String.valueOf(MAX_ITEMS_PER_REQUEST);
                Call<List<RecordingListItem>> apiResponse = mbrApiInterface.getRecordingList("bearer " + mbrLoginResponse.getAccess_token(), queryString);
                apiResponse.enqueue(new Callback<List<RecordingListItem>>() {
                    @Override
                    public void onResponse(Call<List<RecordingListItem>> call, Response<List<RecordingListItem>> response) {
                        mbrProgressBar.hide();
                        if (getActivity() == null || !isVisible())
                            return;
                        if (response.isSuccessful()) {
                            Map<String, List<RecordingListItem>> recordingMap = toMap(response.body());
                            // The row list is replaced rather than appended to, and mapping as
                            // page 0 puts a header before every day.
                            mbRecordingListItems = getMappedData(recordingMap, page);
                            // A new adapter and scroll listener are installed only when rows came
                            // back; an empty result keeps the old adapter and only switches to the
                            // empty view.
                            if (mbRecordingListItems != null && mbRecordingListItems.size() > 0) {
                                mbrRecordingListAdapter = new RecordingListAdapter(getContext(), mbRecordingListItems, recordingListItemClickListener);
                                mbrRecyclerView.setAdapter(mbrRecordingListAdapter);
                                setRecyclerView();
                            }
                            setListOrEmptyView();
                        } else {
                            // On an HTTP error the list or empty view is refreshed from the rows
                            // already held, before the error is reported.
                            setListOrEmptyView();
                            try {
                                RenvovoCommonUtilities commonUtilities = RenvovoCommonUtilities.getInstance(getActivity());
                                if (response != null && response.errorBody() != null) {
                                    String message = commonUtilities.getErrorMessage(response.errorBody().string());
                                    RenvovoCommonUtilities.getInstance(getActivity()).checkFailureResponse(response.code(), message,
                                            RecordingListFragment.this, false);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<RecordingListItem>> call, Throwable t) {
                        mbrProgressBar.hide();
                        if (getActivity() == null || !isVisible())
                            return;

                        setListOrEmptyView();
                        AlertUtil.messageAlert(getContext(), getString(R.string.some_error));
                    }
                });
            }
        } catch (Exception ex) {
            // The catch also covers a missing login response, which fails at the user id check
            // before the spinner is shown.
            setListOrEmptyView();
            mbrProgressBar.hide();
            ex.printStackTrace();
        }
    }

    /**
     * Groups items by the day part of their start time, in the order each day first appears. Each
     * start time is formatted as "dd MMM yyyy - HH:mm" and split on " - "; the first part is the
     * key and the second is stored on the item as its time string. An item whose formatted string
     * is null or empty goes under the empty key with an empty time.
     */
    @NonNull
    private Map<String, List<RecordingListItem>> toMap(@NonNull List<RecordingListItem> source) {
        Map<String, List<RecordingListItem>> recording = new LinkedHashMap<>();

        for (RecordingListItem recordingListItem : source) {
            String date = "", time = "";
            String dateString = RenvovoCommonUtilities.getInstance(getContext()).getDateString("dd MMM yyyy - HH:mm", recordingListItem.getRecordingStartDateTime());
            if (dateString != null && !dateString.isEmpty()) {
                String[] dateTime = dateString.split(" - ");
                // Index 1 is read on the basis that the formatted text contains the " - "
                // separator that the pattern above writes.
                if (dateTime != null && dateTime.length > 0) {
                    date = dateTime[0];
                    time = dateTime[1];
                }
            }

            List<RecordingListItem> recordings = recording.get(date);

            if (date != null) {
                // The first item of a day creates that day's list, and later items of the same day
                // are added in arrival order; items at 09:10 and 09:40 on one day end up in one
                // list of two.
                if (recordings == null) {
                    recordings = new ArrayList<>();
                    recording.put(date, recordings);
                }
                recordingListItem.setTimeString(time);
                recordings.add(recordingListItem);
            }
        }
        return recording;
    }


    /**
     * Flattens the grouped map into adapter rows: a header per day followed by that day's records.
     * Page 0 gives every day a header. On later pages a day gets one only when strDate is set and
     * differs from it. Page 0 with days A:[r1,r2] and B:[r3] gives [A, r1, r2, B, r3] and leaves
     * strDate as B; a next page with B:[r4] and C:[r5] gives [r4, C, r5] and sets strDate to C.
     */
    private List<RecordingListItemType> getMappedData(Map<String, List<RecordingListItem>> recordingsMap, int page) {
        List<RecordingListItemType> recordingListItemTypes = new ArrayList<>();
        for (String key : recordingsMap.keySet()) {
            RecordHeaderItem item = new RecordHeaderItem(key);
            // An empty strDate on a later page also suppresses the header, so headers after page 0
            // rely on an earlier page-0 mapping having set strDate.
            if (page == 0 || (!TextUtils.isEmpty(strDate) && (!strDate.equals(key)))) {
                recordingListItemTypes.add(item);
                strDate = key;
            }
            List<RecordingListItem> recordingListItems = recordingsMap.get(key);
            for (RecordingListItem recordingListItem : recordingListItems) {
                RecordItem recordItem = new RecordItem(recordingListItem);
                recordingListItemTypes.add(recordItem);
            }
        }
        return recordingListItemTypes;
    }

    /**
     * Shows the list when rows are held, and the empty view when the row list is null or empty.
     */
    private void setListOrEmptyView() {
        if (mbRecordingListItems == null || mbRecordingListItems.isEmpty()) {
            mbrRecyclerView.setVisibility(View.GONE);
            mbrEmptyView.setVisibility(View.VISIBLE);
        } else {
            mbrRecyclerView.setVisibility(View.VISIBLE);
            mbrEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setRetainInstance keeps this object and its fields across activity re-creation, so
        // onCreateView can run again on the same instance with its earlier rows still in
        // mbRecordingListItems.
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_recording_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The items switch as a group: multi-select shows delete, download, lock and cancel and
        // hides filter; otherwise only filter is shown.
        MenuItem itemSearch = menu.findItem(R.id.action_filter);
        MenuItem itemDelete = menu.findItem(R.id.action_delete);
        MenuItem itemDownload = menu.findItem(R.id.action_download);
        MenuItem itemLock = menu.findItem(R.id.action_lock);
        MenuItem itemCancel = menu.findItem(R.id.action_cancel);

        if (isMultiSelectEnable) {
            itemSearch.setVisible(false);
            itemDelete.setVisible(true);
            itemDownload.setVisible(true);
            itemLock.setVisible(true);
            itemCancel.setVisible(true);
        } else {
            itemSearch.setVisible(true);
            itemDelete.setVisible(false);
            itemDownload.setVisible(false);
            itemLock.setVisible(false);
            itemCancel.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The filter screen gets the last filter model, if any, to show the current choices,
            // and the selected site's data.
            case R.id.action_filter: {
                // Open the filter screen
                RecordingFilterFragment f = new RecordingFilterFragment();
                if (mbrRecordFilterInputModel != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(getString(R.string.filter_data), mbrRecordFilterInputModel);
                    f.setArguments(bundle);
                }

                SiteListDataModel siteListDataModel = getSelectedCameraData();
                if (siteListDataModel != null) {
                    f.setSelectedCameraData(siteListDataModel);
                }

                addFragmentStack(R.id.content_frame, f, RecordingFilterFragment.class.getName());
                return true;
            }
            case R.id.action_cancel:
                // Clear multi selection
                if (mbrRecordingListAdapter != null)
                    mbrRecordingListAdapter.exitMultiSelect();
                return true;
            case R.id.action_delete:
                // Delete the selected recordings
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    menuDelete();
                } else {
                    AlertUtil.messageAlert(getActivity(), getString(R.string.msg_no_internet));
                }
                return true;
            case R.id.action_download:
                // Download needs the external write permission. If it is not granted, a request is
                // made and onRequestPermissionsResult continues the download once it is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    menuMultiDownload();
                }
                return true;

            // Lock, like delete, is refused offline before any selection checks run.
            case R.id.action_lock:
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    menuLock();
                } else {
                    AlertUtil.messageAlert(getActivity(), getString(R.string.msg_no_internet));
                }
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only a granted first result starts the download; a denied or cancelled request shows
            // the denial message.
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    menuMultiDownload();
                } else {
                    AlertUtil.messageAlert(getActivity(), getString(R.string.permission_denied_msg));
                }
            }
        }
    }

    /**
     * Checks the selection before confirming a bulk delete. The scan stops at the first row whose
     * permission matches the view-only string, and any locked row seen before it is remembered. So
     * the message depends on order: a locked row followed by a view-only row shows the locked
     * message, while a view-only row first shows the permission message.
     */
    private void menuDelete() {
        // The ids are joined before the dialog opens, so the confirm sends the selection as it was
        // when the menu item was tapped.
        Pair<StringBuffer, StringBuffer> cameraAndRecordID = getCameraIDAndRecordID();
        LinkedHashMap<Integer, RecordItem> selectedItems = mbrRecordingListAdapter.getMultiSelectedItems();
        boolean isPermissionSameForAll = true;
        boolean isAnyLocked = false;
        for (Map.Entry<Integer, RecordItem> rowEntry : selectedItems.entrySet()) {
            RecordItem recordItem = selectedItems.get(rowEntry.getKey());
            RecordingListItem record = recordItem.getRecord();
            String permission = record.getPermission();
            boolean isLocked = record.isLocked();

            if (permission.equalsIgnoreCase(getString(R.string.view_recording_permission))) {
                isPermissionSameForAll = false;
                break;
            } else if (isLocked) {
                isAnyLocked = true;
            }
        }


        if (isPermissionSameForAll && !isAnyLocked) {
            AlertUtil.showAlertDialog(AlertUtil.CONFIRM_ALERT, getActivity(), getString(R.string.recording_delete_msg_multi), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cameraAndRecordID != null) {
                        StringBuffer cameraId = cameraAndRecordID.first;
                        StringBuffer recordingId = cameraAndRecordID.second;
                        // Position -1 tells the delete handler to let the adapter remove the
                        // selected rows, instead of removing a single list entry.
                        deleteRecordingAPICall(recordingId.toString(), cameraId.toString(), -1);
                    } else {
                        AlertUtil.messageAlert(getContext(), getString(R.string.some_error));

                    }
                }
            }, getString(R.string.title_yes), getString(R.string.title_no));
        } else if (isAnyLocked) {
            AlertUtil.messageAlert(getContext(), getString(R.string.delete_locked_record_multi_error_message));
        } else {
            AlertUtil.messageAlert(getContext(), getString(R.string.permission_error_multi_select));
        }
    }

    /**
     * Sends one lock request for the whole selection, provided no selected row has the view-only
     * permission; the lock direction is worked out below from the rows' current states.
     */
    private void menuLock() {
        Pair<StringBuffer, StringBuffer> cameraAndRecordID = getCameraIDAndRecordID();
        boolean isPermissionSameForAll = true;

        LinkedHashMap<Integer, RecordItem> selectedItems = mbrRecordingListAdapter.getMultiSelectedItems();
        for (Map.Entry<Integer, RecordItem> rowEntry : selectedItems.entrySet()) {
            RecordItem recordItem = selectedItems.get(rowEntry.getKey());
            RecordingListItem record = recordItem.getRecord();
            String permission = record.getPermission();

            if (permission.equalsIgnoreCase(getString(R.string.view_recording_permission))) {
                isPermissionSameForAll = false;
                break;
            }
        }

        if (isPermissionSameForAll) {
            if (cameraAndRecordID != null) {
                StringBuffer cameraId = cameraAndRecordID.first;
                StringBuffer recordingId = cameraAndRecordID.second;

                // Lock only when none of the selected recordings is locked, otherwise unlock
                boolean shouldLock = true;
                for (Map.Entry<Integer, RecordItem> rowEntry : selectedItems.entrySet()) {
                    RecordItem recordItem = selectedItems.get(rowEntry.getKey());
                    RecordingListItem record = recordItem.getRecord();
                    if (record.isLocked()) {
                        shouldLock = false;
                        break;

                    }
                }
                // Three selected rows with one already locked send isLock=false for all three ids;
                // if none is locked, isLock=true is sent.
                lockRecordingAPICall(recordingId.toString(), shouldLock, cameraId.toString(), -1);
            } else {
                AlertUtil.messageAlert(getContext(), getString(R.string.some_error));
            }
        } else {
            AlertUtil.messageAlert(getContext(), getString(R.string.permission_error_multi_select));

        }
    }

    /**
     * Starts the bulk download at once on Wi-Fi. On any other connection type the user must
     * confirm first, and offline it only shows an alert.
     */
    private void menuMultiDownload() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            int networkType = NetworkUtil.getNetworkType(getActivity());
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                multiDownload();
            } else {
                AlertUtil.showAlertDialog(AlertUtil.CONFIRM_ALERT, getActivity(), getString(R.string.msg_recording_download_recording_alert),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                multiDownload();
                            }
                        }, getString(R.string.title_proceed), getString(R.string.title_cancel));
            }
        } else {
            AlertUtil.messageAlert(getActivity(), getString(R.string.msg_no_internet));
        }
    }

    /**
     * Joins the selection into comma lists and requests the download; a null pair, as an empty
     * selection gives, shows the generic error.
     */
    private void multiDownload() {
        Pair<StringBuffer, StringBuffer> cameraAndRecordId = getCameraIDAndRecordID();
        if (cameraAndRecordId != null) {
            StringBuffer cameraId = cameraAndRecordId.first;
            StringBuffer recordingId = cameraAndRecordId.second;
            downloadRecordingAPICall(recordingId.toString(), cameraId.toString());
        } else {
            AlertUtil.messageAlert(getContext(), getString(R.string.some_error));
        }
    }

    /**
     * Requests the recording file or files and hands the raw response to DownloadFileService,
     * telling it whether several recordings were asked for.
     */
    private void downloadRecordingAPICall(final String recordingId, String cameraId) {
        try {
            if (mbrLoginResponse.getUserId() != null && !mbrLoginResponse.getUserId().isEmpty()) {
                mbrProgressBar.show();

                String queryString = "media/downloadrecording?recordingId=" + recordingId + "&cameraId=" + cameraId;
                Call<ResponseBody> apiResponse = mbrApiInterface.downloadRecording("bearer " + mbrLoginResponse.getAccess_token(), queryString);
                apiResponse.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        mbrProgressBar.hide();
                        if (getActivity() == null || !isVisible())
                            return;
                        if (response.isSuccessful()) {
                            Toast.makeText(getActivity(), getString(R.string.download_started), Toast.LENGTH_SHORT).show();
                            // A comma in the id list marks a multi-recording request: "11,12"
                            // counts as multiple and "11" does not.
                            boolean isMultiple = recordingId.contains(",");
                            DownloadFileService fileService = new DownloadFileService(getActivity(), response, isMultiple);
                            fileService.startDownload();
                        } else if (response.code() == 401) {
                            RenvovoCommonUtilities.getInstance(getActivity()).checkFailureResponse(response.code(), response.message(),
                                    RecordingListFragment.this, true);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mbrProgressBar.hide();
                        if (getActivity() == null || !isVisible())
                            return;
                        Toast.makeText(getActivity(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception ex) {
            mbrProgressBar.hide();
            ex.printStackTrace();
        }
    }

    /**
     * Builds parallel comma-separated camera and recording id lists from the adapter's selection,
     * in the map's iteration order. Rows with camera 5 / recording 11 and camera 5 / recording 12
     * give ("5,5", "11,12"), so camera ids repeat to stay aligned with the recording ids.
     */
    private Pair<StringBuffer, StringBuffer> getCameraIDAndRecordID() {
        try {
            Map<Integer, RecordItem> selectedItems = mbrRecordingListAdapter.getMultiSelectedItems();
            Pair<StringBuffer, StringBuffer> pair = null;
            if (selectedItems != null) {
                StringBuffer cameraId = new StringBuffer();
                StringBuffer recordingId = new StringBuffer();

                for (Map.Entry<Integer, RecordItem> rowEntry : selectedItems.entrySet()) {
                    RecordItem recordItem = rowEntry.getValue();
                    RecordingListItem record = recordItem.getRecord();
                    cameraId.append(record.getCameraId() + ",");
                    recordingId.append(record.getRecordingId() + ",");
                }
                // Drops the trailing comma from each list. With an empty selection the length is
                // 0, deleteCharAt(-1) throws, and the catch returns null; a null map also returns
                // null.
                pair = new Pair<>(cameraId.deleteCharAt(cameraId.length() - 1), recordingId.deleteCharAt(recordingId.length() - 1));

            }
            return pair;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Site passed in the arguments; null when none was given.
     */
    public SiteListDataModel getSelectedCameraData() {
        return mbrSelectedSiteListDataModel;
    }

    //    For Fragment stack
    protected void replaceFragmentStack(int containerViewId,
                                        Fragment fragmentToAdd,
                                        String fragmentTag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerViewId, fragmentToAdd, fragmentTag);
        fragmentTransaction.addToBackStack(fragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
        ((DashboardActivity) getActivity()).showUpButton(true);
    }

    //    For Fragment stack
    protected void addFragmentStack(int containerViewId,
                                    Fragment fragmentToAdd,
                                    String fragmentTag) {
        // Adds the new fragment over this one with a fade and records it on the back stack under
        // its tag. commitAllowingStateLoss lets it commit even after state is saved, and the host
        // must be a DashboardActivity for the up-button call.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.add(containerViewId, fragmentToAdd, fragmentTag);
        fragmentTransaction.addToBackStack(fragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
        ((DashboardActivity) getActivity()).showUpButton(true);
    }

    /**
     * Called by the filter screen. A non-null model turns the filter on, stores the counter in the
     * static field and loads the first filtered page; a null model is handled as clearing the
     * filter.
     */
    @Override
    public void onFilterApply(RecordFilterInputModel recordFilterInputModel, int filterCounter) {
        if (recordFilterInputModel != null) {
            isFilterApplied = true;
            mbrRlFilter.setVisibility(View.VISIBLE);
            tv_no_of_filter.setText(filterCounter + " " + getString(R.string.title_filter_applied));
            RecordingListFragment.filterCounter = filterCounter;
            getFilteredRecordingList(recordFilterInputModel, 0);
        } else {
            onClearFilterClick();
        }

    }


    /**
     * Sends a filter request and either replaces the rows (page 0) or appends a page. The given
     * model is completed in place with page index, page size, user id and site id, then kept as
     * mbrRecordFilterInputModel so the scroll listener can ask for the next page with the same
     * criteria.
     */
    private void getFilteredRecordingList(RecordFilterInputModel recordFilterInputModel, int page) {
        try {
            int pageIndex = 1;
            if (page != 0)
                pageIndex = 1 + (page * MAX_ITEMS_PER_REQUEST);
            // The page index follows the same rule as the unfiltered calls, so page 2 gives 41.
            recordFilterInputModel.setPageNo(pageIndex);
            recordFilterInputModel.setPageSize(MAX_ITEMS_PER_REQUEST);

            if (mbrLoginResponse.getUserId() != null && !mbrLoginResponse.getUserId().isEmpty()) {
                recordFilterInputModel.setUserId(mbrLoginResponse.getUserId());
                recordFilterInputModel.setSiteId(mbrSelectedSiteListDataModel.getSiteId());
                mbrRecordFilterInputModel = recordFilterInputModel;
                mbrProgressBar.show();
                // The list is made visible as the request starts; only an empty reply switches
                // back to the empty view.
                mbrRecyclerView.setVisibility(View.VISIBLE);
                Call<List<RecordingListItem>> apiResponse = mbrApiInterface.getRecordingFilteredList("bearer " + mbrLoginResponse.getAccess_token(), recordFilterInputModel);
                apiResponse.enqueue(new Callback<List<RecordingListItem>>() {
                    @Override
                    public void onResponse(Call<List<RecordingListItem>> call, Response<List<RecordingListItem>> response) {
                        mbrProgressBar.hide();
                        if (getActivity() == null || !isVisible())
                            return;
                        if (response.isSuccessful()) {
                            if (response.body() != null && response.body().size() > 0) {
                                if (page == 0) {


                                    Map<String, List<RecordingListItem>> recordingMap = toMap(response.body());
                                    // The old list object is cleared and then replaced, and a new
                                    // adapter and scroll listener start paging from this filtered
                                    // page.
                                    mbRecordingListItems.clear();
                                    mbRecordingListItems = getMappedData(recordingMap, page);

                                    if (mbRecordingListItems != null && mbRecordingListItems.size() > 0) {
                                        mbrRecordingListAdapter = new RecordingListAdapter(getContext(), mbRecordingListItems, recordingListItemClickListener);
                                        mbrRecyclerView.setAdapter(mbrRecordingListAdapter);
                                        setRecyclerView();

                                    }
                                } else {
                                    Map<String, List<RecordingListItem>> recordingMap = toMap(response.body());
                                    moreRecordingListItems = getMappedData(recordingMap, page);

                                    if (moreRecordingListItems != null && moreRecordingListItems.size() > 0) {
                                        final int curSize = mbrRecordingListAdapter.getItemCount();
                                        mbRecordingListItems.addAll(moreRecordingListItems);
                                        final List<RecordingListItemType> finalMoreRecordingListItems = moreRecordingListItems;

                                        mbrRecyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mbrRecordingListAdapter.notifyItemRangeInserted(curSize, finalMoreRecordingListItems.size());
                                            }
                                        });
                                    }
                                }
                            } else {
                                // An empty first page clears the rows so the empty view shows; an
                                // empty later page keeps the rows already shown.
                                if (page == 0)
                                    mbRecordingListItems.clear();
                                setListOrEmptyView();

                            }

                        } else {

                            // A failed first filter page clears the filter flags and hides the
                            // bar. The rows already shown stay. Because isFilterApplied is now
                            // false, further paging uses the unfiltered site list. A failed later
                            // page keeps the filter, which the rows shown follow.
                            if (page == 0) {
                                cameraIdForFilter ="";
                                isFilterApplied = false;
                                mbrRlFilter.setVisibility(View.GONE);
                            }

                            try {
                                RenvovoCommonUtilities commonUtilities = RenvovoCommonUtilities.getInstance(getActivity());
                                if (response != null && response.errorBody() != null) {
                                    String message = commonUtilities.getErrorMessage(response.errorBody().string());
                                    RenvovoCommonUtilities.getInstance(getActivity()).checkFailureResponse(response.code(), message,
                                            RecordingListFragment.this, false);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();

                                }
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<RecordingListItem>> call, Throwable t) {
                        mbrProgressBar.hide();
                        if (getActivity() == null || !isVisible())
                            return;
                        AlertUtil.messageAlert(getContext(), getString(R.string.some_error));
                        // As with an HTTP error, a network failure on the first page drops the
                        // filter flag, camera id and bar, while a later page keeps them.
                        if (page == 0) {
                            cameraIdForFilter ="";
                            isFilterApplied = false;
                            mbrRlFilter.setVisibility(View.GONE);
                        }
                    }
                });

            }
        } catch (Exception ex) {
            mbrProgressBar.hide();
            ex.printStackTrace();
        }
    }


    /**
     * Attaches swipe gestures to record rows. A right swipe steps the delete flow and a left swipe
     * the lock flow, both only for rows whose permission matches the edit string. Swiping a row
     * already marked for lock or delete clears that mark instead of going further.
     */
    private void setSwipeForRecyclerView() {
        SwipeUtil swipeHelper = new SwipeUtil(getActivity(), 0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter is read at swipe time because loads replace it.
                RecordingListAdapter adapter = (RecordingListAdapter) mbrRecyclerView.getAdapter();
                int position = viewHolder.getAdapterPosition();
                // getSwipeDirs returns 0 for headers, so the swiped position belongs to a record
                // row and the cast holds.
                RecordItem recordItem = (RecordItem) mbRecordingListItems.get(position);
                RecordingListItem record = recordItem.getRecord();
                String permission = record.getPermission();

                if (permission.equalsIgnoreCase(getString(R.string.edit_recording_permission))) {
                    if (direction == ItemTouchHelper.RIGHT) {
                        //Delete swipe
                        if (adapter.checkIfItemIsLocked(position)) {
                            // A locked row cannot enter the delete flow; redrawing puts the swiped
                            // row back before the toast explains why.
                            adapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), getString(R.string.error_msg_deleting_locked_recording), Toast.LENGTH_SHORT).show();

                        } else if (adapter.checkIfItemIsMarkedForLock(position)) {
                            // If Lock option selected for this record, reset to normal
                            recordItem.setMarkedForLock(false);
                            adapter.notifyDataSetChanged();

                        } else if (adapter.checkIfItemDeleteIsEnable(position)) {
                            // If Delete option selected for this record, reset to normal
                            recordItem.getRecord().setMarkedForDeletion(false);
                            adapter.notifyDataSetChanged();

                        } else
                            adapter.deleteRecord(position);


                    } else if (direction == ItemTouchHelper.LEFT) {
                        //Lock Swipe
                        if (adapter.checkIfItemDeleteIsEnable(position)) {
                            // If Delete option selected for this record, reset to normal
                            recordItem.getRecord().setMarkedForDeletion(false);
                            adapter.notifyDataSetChanged();

                        } else if (adapter.checkIfItemIsMarkedForLock(position)) {
                            // If Lock option selected for this record, reset to normal
                            recordItem.setMarkedForLock(false);
                            adapter.notifyDataSetChanged();

                        }else
                        adapter.lockRecord(position);


                    }
                } else {
                    // Rows without the edit permission are redrawn back into place and the user is
                    // told why.
                    adapter.notifyDataSetChanged();
                    AlertUtil.messageAlert(getContext(), getString(R.string.msg_permission_error));
                }
            }

            // Turns swiping off for a view holder with no adapter position, for date headers and
            // while multi-select is on; other rows use the left and right directions given to
            // SwipeUtil.
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();

                if (position == RecyclerView.NO_POSITION) return 0;

                int viewType = mbrRecyclerView.getAdapter().getItemViewType(position);
                if (viewType == RecordingListItemType.TYPE_HEADER) {
                    return 0;
                }else if (isMultiSelectEnable){
                    return 0;
                }

                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };
        swipeHelper.setLeftSwipeLable("Test");
        new ItemTouchHelper(swipeHelper).attachToRecyclerView(mbrRecyclerView);
    }

    private void setUpAnimationDecoratorHelper() {
        mbrRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // we want to cache this and not allocate anything repeatedly in the onDraw method
            Drawable background;
            boolean initiated;

            private void init() {
                background = new ColorDrawable(Color.TRANSPARENT);
                initiated = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (!initiated) {
                    init();
                }

                // only if animation is in progress
                if (parent.getItemAnimator().isRunning()) {

                    // some items might be animating down and some items might be animating up to close the gap left by the removed item
                    // this is not exclusive, both movement can be happening at the same time
                    // to reproduce this leave just enough items so the first item and the last item would be just a little off screen
                    // then remove one from the middle

                    // find first child with translationY > 0
                    // and last one with translationY < 0
                    // we're after a rect that is not covered in recycler-view views at this point in time
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    // this is fixed
                    int left = 0;
                    int right = parent.getWidth();

                    // this we need to find out
                    int top = 0;
                    int bottom = 0;

                    // find relevant translating views
                    int childCount = parent.getLayoutManager().getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        if (child.getTranslationY() < 0) {
                            // view is coming down
                            lastViewComingDown = child;
                        } else if (child.getTranslationY() > 0) {
                            // view is coming up
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child;
                            }
                        }
                    }

                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    } else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        top = firstViewComingUp.getTop();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }

                    background.setBounds(left, top, right, bottom);
                    background.draw(c);

                }
                super.onDraw(c, parent, state);
            }

        });
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        // The clear-filter button is the only view that registers this listener.
        if (v == btnClearFilter) {
            onClearFilterClick();
        }
    }

    /**
     * Clears all filter state and reloads page 0 of the full site list. Offline, the filter is
     * left as it is and only the alert is shown.
     */
    private void onClearFilterClick() {

        if (NetworkUtil.isNetworkAvailable(getContext())) {
            cameraIdForFilter = "";
            isFilterApplied = false;
            mbrRlFilter.setVisibility(View.GONE);
            // Dropping the stored model also makes the scroll listener page the unfiltered list.
            mbrRecordFilterInputModel = null;
            getRecordingList(String.valueOf(mbrSelectedSiteListDataModel.getSiteId()), 0);
        } else {
            setListOrEmptyView();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    AlertUtil.messageAlert(getContext(), getString(R.string.msg_no_internet));
                }
            });
        }
    }

    /**
     * Sends a lock or unlock request for one row (position 0 or more) or for a comma-joined
     * selection (position -1), then updates the row flags and shows a message for the case.
     */
    private void lockRecordingAPICall(final String recordingId, final boolean isLock, String cameraId, int position) {
        try {
            if (mbrLoginResponse.getUserId() != null && !mbrLoginResponse.getUserId().isEmpty()) {
                mbrProgressBar.show();
                String queryString = "recording/Lockedrecordings?recordingId=" + recordingId + "&isLock=" + isLock + "&cameraId=" + cameraId;
                Call<Object> apiResponse = mbrApiInterface.lockRecording("bearer " + mbrLoginResponse.getAccess_token(), queryString);
                apiResponse.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        mbrProgressBar.hide();
                        if (getActivity() == null || !isVisible())
                            return;

                        RecordItem recordItem = null;
                        RecordingListItem record = null;
                        // Row state is touched only for a single request; for a selection the
                        // adapter updates its rows through multiLock.
                        if (position != -1) {
                            recordItem = (RecordItem) mbRecordingListItems.get(position);
                            record = recordItem.getRecord();
                        }

                        if (response.isSuccessful()) {
                            if (recordItem != null) {
                                recordItem.setMarkedForLock(false);
                                // The row's lock flag takes the requested value only after the
                                // server has accepted it.
                                record.setLocked(isLock);
                            }
                            // Message choice: a single lock keeps the default text, while a single
                            // unlock, a selection unlock and a selection lock each pick their own;
                            // isLock false with position -1 gives the multi-unlock text.
                            String msg = getString(R.string.recording_lock_success_msg);
                            if (!isLock && position != -1)
                                msg = getString(R.string.recording_unlock_success_msg);
                            else if (!isLock && position == -1)
                                msg = getString(R.string.recording_unlock_success_msg_multi);
                            else if (position == -1)
                                msg = getString(R.string.recording_lock_success_msg_multi);

                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            // Bulk results are applied through the adapter only while multi-select
                            // is still on.
                            if (isMultiSelectEnable)
                                mbrRecordingListAdapter.multiLock(isLock);
                        } else {
                            if (recordItem != null) {
                                recordItem.setMarkedForLock(false);
                                record.setLocked(record.isLocked());
                            }

                            try {
                                RenvovoCommonUtilities commonUtilities = RenvovoCommonUtilities.getInstance(getActivity());
                                if (response != null && response.errorBody() != null) {
                                    String message = commonUtilities.getErrorMessage(response.errorBody().string());
                                    RenvovoCommonUtilities.getInstance(getActivity()).checkFailureResponse(response.code(), message,
                                            RecordingListFragment.this, false);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();

                                }
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();

                            }

                        }
                        // Redrawn in every reply case, so the lock mark cleared above disappears
                        // from the row.
                        mbrRecordingListAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        mbrProgressBar.hide();
                        if (getActivity() == null || !isVisible())
                            return;

                        // A network failure clears the single row's lock mark and leaves its lock
                        // flag as it was.
                        if (position != -1) {
                            RecordItem recordItem = (RecordItem) mbRecordingListItems.get(position);
                            RecordingListItem record = recordItem.getRecord();
                            recordItem.setMarkedForLock(false);
                            record.setLocked(record.isLocked());
                        }
                        mbrRecordingListAdapter.notifyDataSetChanged();
                        AlertUtil.messageAlert(getContext(), getString(R.string.some_error));
                    }
                });
            }
        } catch (Exception ex) {
            mbrProgressBar.hide();
            ex.printStackTrace();
        }
    }

    /**
     * Sends a delete request for one row (position 0 or more) or for the joined selection
     * (position -1), and updates the rows on success.
     */
    private void deleteRecordingAPICall(final String recordingId, String cameraId, int position) {
        try {
            if (mbrLoginResponse.getUserId() != null && !mbrLoginResponse.getUserId().isEmpty()) {
                mbrProgressBar.show();
                String queryString = "recording/DeleteRecordings?recordingId=" + recordingId + "&cameraId=" + cameraId;
                Call<DeleteResponse> apiResponse = mbrApiInterface.deleteRecording("bearer " + mbrLoginResponse.getAccess_token(), queryString);
                apiResponse.enqueue(new Callback<DeleteResponse>() {
                    @Override
                    public void onResponse(Call<DeleteResponse> call, Response<DeleteResponse> response) {
                        mbrProgressBar.hide();
                        if (getActivity() == null || !isVisible())
                            return;
                        if (response.isSuccessful()) {
                            Toast.makeText(getActivity(), getString(R.string.recording_delete_success_msg), Toast.LENGTH_SHORT).show();
                            // A single delete removes the list entry at the position captured when
                            // the user confirmed, and the rows after it move up by one; a bulk
                            // delete is left to the adapter's multiDelete.
                            if (position != -1)
                                mbRecordingListItems.remove(position);
                            else {
                                mbrRecordingListAdapter.multiDelete();
                            }
                        } else {
                            try {
                                RenvovoCommonUtilities commonUtilities = RenvovoCommonUtilities.getInstance(getActivity());
                                if (response != null && response.errorBody() != null) {
                                    String message = commonUtilities.getErrorMessage(response.errorBody().string());
                                    RenvovoCommonUtilities.getInstance(getActivity()).checkFailureResponse(response.code(), message,
                                            RecordingListFragment.this, false);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();

                                }
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();

                            }

                        }
                        // Redrawn whether or not the delete succeeded.
                        mbrRecordingListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<DeleteResponse> call, Throwable t) {
                        mbrProgressBar.hide();
                        if (getActivity() == null || !isVisible())
                            return;

                        mbrRecordingListAdapter.notifyDataSetChanged();
                        AlertUtil.messageAlert(getContext(), getString(R.string.some_error));

                    }
                });
            }
        } catch (Exception ex) {
            mbrProgressBar.hide();
            ex.printStackTrace();
        }
    }

    /**
     * Applies a filter for one camera: the counter is forced to 1, the lock and unlock filters are
     * off, the motion type is empty, and the first filtered page is requested.
     */
    public void filterWithCameraId(String cameraId) {
        isFilterApplied = true;
        filterCounter = 1;
        mbrRlFilter.setVisibility(View.VISIBLE);
        tv_no_of_filter.setText(filterCounter + " " + getString(R.string.title_filter_applied));
        RecordFilterInputModel recordFilterInputModel = new RecordFilterInputModel();
        recordFilterInputModel.setSiteId(mbrSelectedSiteListDataModel.getSiteId());
        recordFilterInputModel.setUserId(mbrLoginResponse.getUserId());
        recordFilterInputModel.setCameraId(cameraId);
        recordFilterInputModel.setUnLock(false);
        recordFilterInputModel.setLock(false);
        // The customer id is parsed from the stored user id, so a non-numeric user id throws
        // NumberFormatException here.
        recordFilterInputModel.setCustomerId(Integer.parseInt(mbrLoginResponse.getUserId()));
        recordFilterInputModel.setMotionRecordingType("");
        getFilteredRecordingList(recordFilterInputModel, 0);
    }

    /**
     * Passed as this fragment to checkFailureResponse; finishes the host activity only if one is
     * still attached.
     */
    @Override
    public void onActivityFinished() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Shows the first tour step after Constants.TOUR_GUIDE_DELAY, focused on the filter menu item,
     * unless the recording_list tour preference is already set. Skip hides the step and marks the
     * tour done.
     */
    public void startTourGuide() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                boolean tourGuidePref = SharedPreferenceHelper.getTourGuidePref(getActivity(), "recording_list", false);
                if (!tourGuidePref) {
                    try {
                        fShowCase_1 = new FancyShowCaseView.Builder(getActivity())
                                .focusOn(getActivity().findViewById(R.id.action_filter))
                                .closeOnTouch(false)
                                .focusBorderColor(Color.WHITE)
                                .focusBorderSize(Constants.TOUR_GUIDE_BOARDER_SIZE)
                                .customView(R.layout.tour_layout, new OnViewInflateListener() {
                                    @Override
                                    public void onViewInflated(@NotNull View root) {
                                        TextView title = root.findViewById(R.id.tv_title);
                                        TextView description = root.findViewById(R.id.tv_description);
                                        Button btnNext = root.findViewById(R.id.btn_next);
                                        Button btnSkip = root.findViewById(R.id.btn_skip);
                                        Button btnPrev = root.findViewById(R.id.btn_prev);
                                        // The first step has no earlier step, so Prev is hidden.
                                        btnPrev.setVisibility(View.GONE);
                                        title.setText(getString(R.string.tour_filter_menu_title));
                                        description.setText(getString(R.string.tour_filter_menu_desc));
                                        btnSkip.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                fShowCase_1.hide();
                                                SharedPreferenceHelper.setTourGuidePref(getActivity(), "recording_list", true);
                                            }
                                        });
                                        // Next hides this step without setting the preference. The
                                        // swipe step follows only when the list has child views,
                                        // so with an empty list the tour stops here and shows
                                        // again on the next start.
                                        btnNext.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                fShowCase_1.hide();
                                                if (mbrRecyclerView != null && mbrRecyclerView.getChildCount() > 0) {
                                                    swipeTourGuide();
                                                }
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
     * Second tour step, shown after the same delay. Done and Skip both hide it and mark the tour
     * done; Prev hides it and restarts from the first step, which checks the preference again.
     */
    private void swipeTourGuide() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    // Focus goes to the list's second attached child view, index 1.
                    fShowCase_2 = new FancyShowCaseView.Builder(getActivity())
                            .focusOn(mbrRecyclerView.getChildAt(1))
                            .closeOnTouch(false)
                            .focusBorderColor(Color.WHITE)
                            .focusBorderSize(Constants.TOUR_GUIDE_BOARDER_SIZE)
                            .focusShape(FocusShape.ROUNDED_RECTANGLE)
                            .customView(R.layout.tour_layout, new OnViewInflateListener() {
                                @Override
                                public void onViewInflated(@NotNull View root) {
                                    TextView title = root.findViewById(R.id.tv_title);
                                    TextView description = root.findViewById(R.id.tv_description);
                                    Button btnNext = root.findViewById(R.id.btn_next);
                                    Button btnSkip = root.findViewById(R.id.btn_skip);
                                    Button btnPrev = root.findViewById(R.id.btn_prev);
                                    title.setText(getString(R.string.tour_recording_swipe_title));
                                    description.setText(getString(R.string.tour_recording_swipe_desc));
                                    btnNext.setText(R.string.title_done);
                                    btnSkip.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fShowCase_2.hide();
                                            SharedPreferenceHelper.setTourGuidePref(getActivity(), "recording_list", true);
                                        }
                                    });
                                    btnNext.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fShowCase_2.hide();
                                            SharedPreferenceHelper.setTourGuidePref(getActivity(), "recording_list", true);
                                        }
                                    });
                                    btnPrev.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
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
     * Hides whichever tour steps have been created; called when the back key is released on the
     * root view.
     */
    private void dismissTourGuide() {
        if (fShowCase_1 != null)
            fShowCase_1.hide();

        if (fShowCase_2 != null)
            fShowCase_2.hide();
    }

}
