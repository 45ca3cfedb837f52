/*
 * Lets the user pick filters for a recording list in four categories (time and date, camera, type
 * and lock) and hands the result to a listener. onCreateView builds the category menu and one
 * option list per category, and pre-checks options from a RecordFilterInputModel passed in the
 * arguments. Tapping a category swaps the value pane's adapter, and each value tap updates that
 * category's valueAdded flag. The Filter button reads the checked options, validates them, builds
 * a new RecordFilterInputModel and passes it with the count of active categories to
 * IOnFilterApplyListener before popping the back stack. setSelectedCameraData must be called
 * before the view is created, since the site id and camera list come from it.
 */
package com.renvovo.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvovo.R;
import com.renvovo.adapter.FilterMenuAdapter;
import com.renvovo.adapter.FilterValuesAdapter;
import com.renvovo.interfaces.IOnRecordFilterValueClickListener;
import com.renvovo.model.FilterDefaultMultipleListModel;
import com.renvovo.model.LoginResponse;
import com.renvovo.model.MainFilterModel;
import com.renvovo.model.RecordFilterInputModel;
import com.renvovo.model.SiteListCameraListItemModel;
import com.renvovo.model.SiteListDataModel;
import com.renvovo.util.AlertUtil;
import com.renvovo.util.RenvovoCommonUtilities;
import com.renvovo.util.Constants;
import com.renvovo.util.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * This class is used to filter recording list recording by following :
 * 1. Time and Date
 * 2. Camera
 * 3. Type
 * 4. Lock
 */
public class RecordingFilterFragment extends BackableFragment implements IOnRecordFilterValueClickListener {

    /**
     * Epoch-millisecond strings read from the from and to date rows on each Filter tap; they stay
     * set across taps and decide whether an explicit range or a relative choice is sent.
     */
    private String FromDate, ToDate;
    RecyclerView filterListView = null;

    private FilterMenuAdapter adapter;
    private FilterValuesAdapter filterValAdapter;
    private RecyclerView filterValListView;

    private Button btnFilter;

    private List<String> rootFilters;

    private SiteListDataModel mbrSelectedSiteListDataModel;

    private LoginResponse mbrLoginResponse;

    private List<SiteListCameraListItemModel> siteListCameraListItemModels = new ArrayList<>();

    /**
     * Option labels loaded from string arrays; time_date_list and lock are also read by index in
     * the Filter handler, so their order matters.
     */
    private ArrayList<String> time_date_list = new ArrayList<>();
    private ArrayList<String> type = new ArrayList<>();
    private ArrayList<String> lock = new ArrayList<>();

    /**
     * Backing lists for the value pane, one per category, holding each row's checked state; they
     * are filled only while empty, so a new view on the same fragment instance keeps earlier
     * checks.
     */
    private ArrayList<FilterDefaultMultipleListModel> timeDateMultipleListModels = new ArrayList<>();
    private ArrayList<FilterDefaultMultipleListModel> cameraMultipleListModels = new ArrayList<>();
    private ArrayList<FilterDefaultMultipleListModel> typeMultipleListModels = new ArrayList<>();
    private ArrayList<FilterDefaultMultipleListModel> lockMultipleListModels = new ArrayList<>();
    /**
     * Category rows for the left menu, indexed by the MainFilterModel INDEX constants; subtitles
     * serve as scratch space while a Filter tap is collected, and valueAdded marks categories with
     * a checked option.
     */
    private ArrayList<MainFilterModel> filterModels = new ArrayList<>();
    /**
     * Selected value of the last checked time and date row from the latest Filter tap, or empty
     * when none is checked.
     */
    private String time_date_selected = new String();
    /**
     * Camera ids, type labels and lock labels taken from the latest Filter tap; clearAll empties
     * them.
     */
    private ArrayList<String> cameraSelected = new ArrayList<>();
    private ArrayList<String> typeSelected = new ArrayList<>();
    private ArrayList<String> lockSelected = new ArrayList<>();

    /**
     * Receives applied and cleared filters; set in onCreate.
     */
    private IOnFilterApplyListener mIOnFilterApplyListener;

    /**
     * Previously applied filter read from the arguments, used only to pre-check options; clearAll
     * drops it.
     */
    private RecordFilterInputModel recordFilterInputModel;

    /**
     * Builds the view and every option list. Categories come first because the seeding blocks
     * below set valueAdded on them, and the option lists are filled after filterItemListClicked(0,
     * null) has installed the time and date adapter, so the notifyDataSetChanged calls at the end
     * make them appear.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Logged-in user; its id, API key and session id go into every model the Filter button
        // builds, and its user id is parsed with Integer.parseInt, so it must be numeric.
        mbrLoginResponse = SharedPreferenceHelper.getSharedPreferenceUser(getContext(),
                "userdetail", "");

        View mView = inflater.inflate(R.layout.fragment_recording_filter, container, false);
        // Without arguments or the filter_data entry, recordFilterInputModel stays null and every
        // option starts unchecked.
        if (getArguments() != null) {
            recordFilterInputModel = (RecordFilterInputModel) getArguments().getSerializable(getString(R.string.filter_data));
        }


        // Category rows are created once per fragment instance from the filter_category array;
        // their order must match the INDEX constants and the positions handled in
        // filterItemListClicked.
        if (filterModels != null && filterModels.isEmpty()) {
            rootFilters = Arrays.asList(getResources().getStringArray(R.array.filter_category));
            for (int i = 0; i < rootFilters.size(); i++) {
                MainFilterModel m = new MainFilterModel();
                m.setTitle(rootFilters.get(i));
                filterModels.add(m);
            }
        }

        filterListView = mView.findViewById(R.id.filter_dialog_listview);
        adapter = new FilterMenuAdapter(getActivity(), R.layout.filter_list_item_layout, filterModels);
        filterListView.setAdapter(adapter);
        filterListView.setLayoutManager(new LinearLayoutManager(getContext()));
        filterListView.setHasFixedSize(true);
        filterValListView = mView.findViewById(R.id.filter_value_listview);

        // Initial values adapter; filterItemListClicked(0, null) below replaces it with a new
        // instance that also has a click listener.
        filterValAdapter = new FilterValuesAdapter(getActivity(), R.layout.filter_list_val_item_layout, timeDateMultipleListModels, MainFilterModel.TIME_DATE,this);
        filterValListView.setAdapter(filterValAdapter);
        filterValListView.setLayoutManager(new LinearLayoutManager(getContext()));
        filterValListView.setHasFixedSize(true);
        btnFilter = mView.findViewById(R.id.btn_filter);
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap rebuilds the selection from scratch: time and date subtitles are reset
                // here, and the other three were reset at the end of the previous tap.
                boolean isDateValid = true;
                time_date_selected = "";
                filterModels.get(MainFilterModel.INDEX_TIME_DATE).setSubtitles(new ArrayList<String>());

                // Several rows may be checked, and the last checked row wins for
                // time_date_selected. From and to dates are read from their rows whether or not
                // those rows are checked.
                for (FilterDefaultMultipleListModel model : timeDateMultipleListModels) {
                    if (model.isChecked()) {
                        filterModels.get(MainFilterModel.INDEX_TIME_DATE).getSubtitles().add(model.getName());
                        time_date_selected = model.getSelectedDateTime();
                    }
                    if (model.getId() == Constants.FROM_DATE_POSITION) {
                        FromDate = model.getFromDate();
                    } else if (model.getId() == Constants.TO_DATE_POSITION) {
                        ToDate = model.getToDate();
                    }
                }
                for (FilterDefaultMultipleListModel model : cameraMultipleListModels) {
                    // Rows whose strId is -1 are left out, so only real camera ids are collected.
                    if (model.isChecked() && !model.getStrId().equalsIgnoreCase("-1")) {
                        filterModels.get(MainFilterModel.INDEX_CAMERA).getSubtitles().add(model.getStrId());
                    }
                }
                for (FilterDefaultMultipleListModel model : typeMultipleListModels) {
                    if (model.isChecked()) {
                        filterModels.get(MainFilterModel.INDEX_TYPE).getSubtitles().add(model.getName());
                    }
                }
                for (FilterDefaultMultipleListModel model : lockMultipleListModels) {
                    if (model.isChecked()) {
                        filterModels.get(MainFilterModel.INDEX_LOCK).getSubtitles().add(model.getName());
                    }
                }


                // Move the collected ids and names into the selection fields, then give each
                // category a fresh subtitle list so the next tap on Filter starts from empty
                // instead of adding to the last one. Time and date was reset at the start of the
                // tap; it goes through time_date_selected instead.
                cameraSelected = filterModels.get(MainFilterModel.INDEX_CAMERA).getSubtitles();
                filterModels.get(MainFilterModel.INDEX_CAMERA).setSubtitles(new ArrayList<String>());
                typeSelected = filterModels.get(MainFilterModel.INDEX_TYPE).getSubtitles();
                filterModels.get(MainFilterModel.INDEX_TYPE).setSubtitles(new ArrayList<String>());
                lockSelected = filterModels.get(MainFilterModel.INDEX_LOCK).getSubtitles();
                filterModels.get(MainFilterModel.INDEX_LOCK).setSubtitles(new ArrayList<String>());

                // Nothing chosen in any category: show an error and keep the screen open.
                boolean isNotValid = (time_date_selected != null && time_date_selected.isEmpty() && cameraSelected.isEmpty() && typeSelected.isEmpty() && lockSelected.isEmpty());


                if(isNotValid){
                    AlertUtil.messageAlert(getActivity(), getString(R.string.no_filter_selection_error_msg));
                }else{
                    // The range check only runs when a time and date row is checked and both dates
                    // are set; a parse failure is logged and the range counts as valid.
                    if (time_date_selected != null && !time_date_selected.isEmpty() && (FromDate != null && ToDate != null)) {
                        try {
                            Date fromDateObj = new Date(Long.parseLong(FromDate));
                            Date toDateObj = new Date(Long.parseLong(ToDate));

                            // A result of 1 from compareTwoDates rejects the range with an alert,
                            // and nothing is applied.
                            if (RenvovoCommonUtilities.compareTwoDates(fromDateObj, toDateObj) == 1) {
                                isDateValid = false;
                                AlertUtil.messageAlert(getActivity(), getString(R.string.date_range_error_msg));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (isDateValid) {
                        RecordFilterInputModel model = new RecordFilterInputModel();

                        // The earlier isNotValid check already guarantees this condition here; the
                        // site id needs setSelectedCameraData to have run.
                        if ((time_date_selected != null && !time_date_selected.isEmpty()) || !cameraSelected.isEmpty() || !typeSelected.isEmpty() || !lockSelected.isEmpty()) {
                            model.setCustomerId(Integer.parseInt(mbrLoginResponse.getUserId()));
                            model.setSiteId(mbrSelectedSiteListDataModel.getSiteId());

                            if (time_date_selected != null && !time_date_selected.isEmpty()) {
                                // Explicit from and to dates take precedence. Otherwise start and
                                // end are sent empty, and the checked label is matched against the
                                // first three time_date_list entries to set the today, last week
                                // or last month flag; for example, a label equal to
                                // time_date_list.get(1) sets only the last week flag.
                                if (FromDate != null && ToDate != null) {
                                    model.setStartDate(FromDate);
                                    model.setEndDate(ToDate);
                                } else {
                                    model.setStartDate("");
                                    model.setEndDate("");
                                    if (time_date_selected.equals(time_date_list.get(0))) {
                                        model.setFilterByToday(true);
                                    } else {
                                        model.setFilterByToday(false);
                                    }
                                    if (time_date_selected.equals(time_date_list.get(1))) {
                                        model.setFilterByLastWeek(true);
                                    } else {
                                        model.setFilterByLastWeek(false);
                                    }
                                    if (time_date_selected.equals(time_date_list.get(2))) {
                                        model.setLastMonth(true);
                                    } else {
                                        model.setLastMonth(false);
                                    }
                                }
                            }
                        }

                        // Camera ids are joined with commas, so ids 12 and 15 become 12,15; an
                        // empty selection gives an empty string.
                        if (cameraSelected != null) {
                            StringBuffer buffer = new StringBuffer();
                            for (int i = 0; i < cameraSelected.size(); i++) {
                                buffer.append(cameraSelected.get(i));
                                if (i != cameraSelected.size() - 1) {
                                    buffer.append(",");
                                }
                            }
                            model.setCameraId(buffer.toString());
                        }
                        // Type labels are mapped by substring: a label containing Full becomes
                        // fulltime and one containing Motion becomes Motion, joined in list order,
                        // so both selected give fulltime,Motion.
                        if (typeSelected != null) {
                            StringBuffer buffer = new StringBuffer();
                            for (int i = 0; i < typeSelected.size(); i++) {
                                if (typeSelected.get(i).contains("Full")) {
                                    buffer.append("fulltime");
                                } else if (typeSelected.get(i).contains("Motion")) {
                                    buffer.append("Motion");
                                }
                                if (i != typeSelected.size() - 1) {
                                    buffer.append(",");
                                }
                            }
                            model.setMotionRecordingType(buffer.toString());
                        }

                        // Matches against the first two filter_lock entries, so that array needs
                        // at least two; each flag is only ever set to true here, and both are set
                        // when both rows are checked.
                        if (lockSelected != null) {
                            String lockStr = lock.get(0);
                            String unLockStr = lock.get(1);
                            if (lockSelected.contains(lockStr)) {
                                model.setLock(true);
                            }
                            if (lockSelected.contains(unLockStr)) {
                                model.setUnLock(true);
                            }
                        }

                        // Counts categories flagged valueAdded, which the seeding blocks and the
                        // value-tap callback keep in step with the checked rows; the count reaches
                        // the listener as filterCounter.
                        int valueAdded = 0;
                        for (MainFilterModel mainFilterModel : filterModels) {
                            if (mainFilterModel.isValueAdded()) {
                                valueAdded++;
                            }
                        }

                        // Every applied filter starts again at page 1 with a page size of 5 and an
                        // empty search keyword.
                        model.setPageNo(1);
                        model.setPageSize(5);
                        model.setApiKey(mbrLoginResponse.getApiKey());
                        model.setJSessionId(mbrLoginResponse.getjSessionId());
                        model.setSearchKeyword("");

                        // The screen only closes when a listener is present.
                        if (mIOnFilterApplyListener != null) {
                            mIOnFilterApplyListener.onFilterApply(model, valueAdded);
                            onBackButtonPressed();
                        }
                    }
                }

            }
        });

        // Selecting a category swaps the value pane to that category's list and highlights the
        // row.
        adapter.setOnItemClickListener(new FilterMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                filterItemListClicked(position, view);
                adapter.setItemSelected(position);
            }
        });

        // Start on the time and date category.
        filterItemListClicked(0, null);
        adapter.setItemSelected(0);

        if (timeDateMultipleListModels != null && timeDateMultipleListModels.isEmpty()) {
            time_date_list = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.filter_time_date)));
            boolean isTimeDateChecked = false;
            for (int i = 0; i < time_date_list.size(); i++) {
                String timDateStr = time_date_list.get(i);
                FilterDefaultMultipleListModel model = new FilterDefaultMultipleListModel();
                model.setName(timDateStr);
                model.setSelectedDateTime(timDateStr);
                model.setId(i);
                // Pre-check from the previous filter: rows 0 to 2 follow its today, last week and
                // last month flags.
                if (recordFilterInputModel != null) {

                    if (i == 0) {
                        if (recordFilterInputModel.isFilterByToday()) {
                            model.setChecked(true);
                        }
                    } else if (i == 1) {
                        if (recordFilterInputModel.isFilterByLastWeek()) {
                            model.setChecked(true);
                        }
                    } else if (i == 2) {
                        if (recordFilterInputModel.isLastMonth()) {
                            model.setDateSelected(true);
                            model.setChecked(true);
                        }
                    }

                    // When a start date exists, row 3 gets a label made of the from title plus the
                    // formatted date, keeps the raw millisecond string as its from date and
                    // selected value, and is checked; a parse failure leaves the row as loaded
                    // from the array.
                    if (i == 3 && !TextUtils.isEmpty(recordFilterInputModel.getStartDate())) {
                        String strName = null;
                        try {
                            strName = getString(R.string.title_from) + " " + Constants.FROM_TO_RECORD_FILTER_DATE_FORMAT.format(new Date(Long.parseLong(recordFilterInputModel.getStartDate())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (strName != null) {
                            model.setDateSelected(true);
                            model.setFromDate(recordFilterInputModel.getStartDate());
                            model.setName(strName);
                            model.setSelectedDateTime(recordFilterInputModel.getStartDate());
                            model.setChecked(true);
                            model.setDateSelected(true);
                        }
                    }

                    // Row 4 does the same for the end date, using the to title.
                    if (i == 4 && !TextUtils.isEmpty(recordFilterInputModel.getEndDate())) {
                        String strName = null;
                        try {
                            strName = getString(R.string.title_to) + " " + Constants.FROM_TO_RECORD_FILTER_DATE_FORMAT.format(new Date(Long.parseLong(recordFilterInputModel.getEndDate())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (strName != null) {
                            model.setDateSelected(true);
                            model.setToDate(recordFilterInputModel.getEndDate());
                            model.setName(strName);
                            model.setSelectedDateTime(recordFilterInputModel.getEndDate());
                            model.setChecked(true);
                            model.setDateSelected(true);
                        }
                    }

                    // Remembers whether any row came in checked, so the category can be flagged
                    // below.
                    if (!isTimeDateChecked) {
                        isTimeDateChecked = model.isChecked();
                    }
                }

                timeDateMultipleListModels.add(model);

            }

            if (isTimeDateChecked && (filterModels != null && !filterModels.isEmpty())) {
                filterModels.get(MainFilterModel.INDEX_TIME_DATE).setValueAdded(true);
            }


        }


        // Camera options: an All row first, then one row per camera of the selected site, each
        // carrying the camera id as strId.
        if ((cameraMultipleListModels != null && cameraMultipleListModels.isEmpty())) {
            List<String> filterCameraIds = null;

            siteListCameraListItemModels = getSelectedCameraData().getAllItemsInSection();

            boolean isCameraChecked = false;
            if (siteListCameraListItemModels != null) {
                FilterDefaultMultipleListModel model = new FilterDefaultMultipleListModel();
                model.setName(getString(R.string.all));
                cameraMultipleListModels.add(model);

                // All starts checked when the previous filter lists as many ids as the site has
                // cameras, such as three stored ids on a three-camera site; only the counts are
                // compared.
                if (recordFilterInputModel != null && !TextUtils.isEmpty(recordFilterInputModel.getCameraId())) {
                    filterCameraIds = Arrays.asList(recordFilterInputModel.getCameraId().split(","));
                    if (filterCameraIds != null && filterCameraIds.size() == siteListCameraListItemModels.size()) {
                        isCameraChecked = true;
                        cameraMultipleListModels.get(0).setChecked(true);
                    }
                }

                for (SiteListCameraListItemModel siteListCameraListItemModel : siteListCameraListItemModels) {

                    FilterDefaultMultipleListModel childModel = new FilterDefaultMultipleListModel();
                    childModel.setName(siteListCameraListItemModel.getName());
                    childModel.setStrId(siteListCameraListItemModel.getCameraId());
                    // Each camera row is checked when its id is among the stored comma-separated
                    // ids.
                    if (filterCameraIds != null && filterCameraIds.contains(siteListCameraListItemModel.getCameraId())) {
                        childModel.setChecked(true);
                    }
                    if (!isCameraChecked) {
                        isCameraChecked = childModel.isChecked();
                    }
                    cameraMultipleListModels.add(childModel);
                }
            }
            if (isCameraChecked && (filterModels != null && !filterModels.isEmpty())) {
                filterModels.get(MainFilterModel.INDEX_CAMERA).setValueAdded(true);
            }
        }


        // A type row is pre-checked when the stored type string contains the first four letters of
        // its label, ignoring case; each label needs at least four characters or substring throws.
        if ((typeMultipleListModels != null && typeMultipleListModels.isEmpty())) {
            type = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.filter_type)));
            boolean isTypeChecked = false;
            for (String typeStr : type) {
                FilterDefaultMultipleListModel model = new FilterDefaultMultipleListModel();
                model.setName(typeStr);


                if (recordFilterInputModel != null && !TextUtils.isEmpty(recordFilterInputModel.getMotionRecordingType())) {

                    if (recordFilterInputModel.getMotionRecordingType().toLowerCase().contains(typeStr.substring(0, 4).toLowerCase())) {
                        model.setChecked(true);
                    }

                    if (!isTypeChecked) {
                        isTypeChecked = model.isChecked();
                    }
                }
                typeMultipleListModels.add(model);

            }
            if (isTypeChecked && (filterModels != null && !filterModels.isEmpty())) {
                filterModels.get(MainFilterModel.INDEX_TYPE).setValueAdded(true);
            }
        }

        // Lock rows are pre-checked by comparing their labels, ignoring case, with the locked and
        // unlocked title strings, guided by the stored lock and unlock flags.
        if ((lockMultipleListModels != null && lockMultipleListModels.isEmpty())) {
            lock = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.filter_lock)));

            boolean isLockChecked = false;
            for (String lockStr : lock) {
                FilterDefaultMultipleListModel model = new FilterDefaultMultipleListModel();
                model.setName(lockStr);

                if (recordFilterInputModel != null) {
                    if (recordFilterInputModel.isLock() && lockStr.equalsIgnoreCase(getString(R.string.title_locked_recording))) {
                        model.setChecked(true);
                    } else if (recordFilterInputModel.isUnLock() && lockStr.equalsIgnoreCase(getString(R.string.title_unlocked_recording))) {
                        model.setChecked(true);
                    }

                    if (!isLockChecked) {
                        isLockChecked = model.isChecked();
                    }
                }
                lockMultipleListModels.add(model);

            }

            if (isLockChecked && (filterModels != null && !filterModels.isEmpty())) {
                filterModels.get(MainFilterModel.INDEX_LOCK).setValueAdded(true);
            }
        }

        // Refresh both panes now that the lists and valueAdded flags are filled.
        adapter.notifyDataSetChanged();
        filterValAdapter.notifyDataSetChanged();

        return mView;
    }


    /**
     * Clears all added value on click of clear all clicked from menu.
     */
    public void clearAll(){
        boolean isValueAdded = false;
        for (MainFilterModel mainFilterModel : filterModels) {
            if (mainFilterModel.isValueAdded()) {
                isValueAdded = true;
                break;
            }
        }

        // Does nothing unless some category is flagged. Otherwise it unchecks every row, restores
        // the default labels and dates of the from and to rows, clears the flags and selections,
        // and tells the listener with a null model and a count of -1, while the screen stays open.
        if (isValueAdded) {
            recordFilterInputModel = null;
            for (FilterDefaultMultipleListModel model : timeDateMultipleListModels) {
                model.setChecked(false);
                if (model.getId() == Constants.FROM_DATE_POSITION) {
                    model.setName(getString(R.string.title_from_time_date));
                    model.setDateSelected(false);
                    model.setFromDate(null);
                    model.setChecked(false);
                    model.setDateSelected(false);
                } else if (model.getId() == Constants.TO_DATE_POSITION) {
                    model.setName(getString(R.string.title_to_time_date));
                    model.setDateSelected(false);
                    model.setChecked(false);
                    model.setToDate(null);
                }
            }
            for (FilterDefaultMultipleListModel model : cameraMultipleListModels) {
                model.setChecked(false);
            }
            for (FilterDefaultMultipleListModel model : typeMultipleListModels) {
                model.setChecked(false);
            }
            for (FilterDefaultMultipleListModel model : lockMultipleListModels) {
                model.setChecked(false);
            }

            for (MainFilterModel model : filterModels) {
                model.setValueAdded(false);
            }

            time_date_selected = "";
            cameraSelected.clear();
            typeSelected.clear();
            lockSelected.clear();
            adapter.notifyDataSetChanged();
            filterValAdapter.notifyDataSetChanged();
            // Requires mIOnFilterApplyListener to be set, which onCreate does.
            mIOnFilterApplyListener.onFilterApply(null,-1);
        }
    }

    /**
     * Creates a new values adapter for the category at position: 0, 1 and 2 give time and date,
     * camera and type, and any other position gives lock. The click listener is attached every
     * time because the adapter is new.
     */
    private void filterItemListClicked(int position, View v) {
        if (position == 0) {
            filterValAdapter = new FilterValuesAdapter(getActivity(), R.layout.filter_list_val_item_layout, timeDateMultipleListModels, MainFilterModel.TIME_DATE,this);
        } else if (position == 1) {
            filterValAdapter = new FilterValuesAdapter(getActivity(), R.layout.filter_list_val_item_layout, cameraMultipleListModels, MainFilterModel.CAMERA,this);
        } else if (position == 2) {
            filterValAdapter = new FilterValuesAdapter(getActivity(), R.layout.filter_list_val_item_layout, typeMultipleListModels, MainFilterModel.TYPE,this);
        } else {
            filterValAdapter = new FilterValuesAdapter(getActivity(), R.layout.filter_list_val_item_layout, lockMultipleListModels, MainFilterModel.LOCK,this);
        }
        filterValListView.setAdapter(filterValAdapter);
        filterValAdapter.setOnItemClickListener(new FilterValuesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                filterValitemListClicked(position);
            }
        });
        filterValAdapter.notifyDataSetChanged();
    }

    /**
     * Forwards the tap to the adapter currently shown in the value pane.
     */
    private void filterValitemListClicked(int position) {
        filterValAdapter.setItemSelected(position);
    }

    /**
     * Enables the options menu and uses the fragment from RecordingListFragment.createInstance()
     * as the apply listener; that fragment must implement IOnFilterApplyListener or
     * onAttachToParentFragment throws.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        onAttachToParentFragment(RecordingListFragment.createInstance());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_recording_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hides the filter action, if the menu has one, while this screen is shown.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        if (filterItem != null) {
            filterItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clear all runs clearAll, and the item is still passed on to the superclass.
        if (item.getItemId() == R.id.action_clear_all) {
            clearAll();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.title_filter));
    }

    @Override
    public void onBackButtonPressed() {
        getFragmentManager().popBackStack();
    }

    /**
     * Restores the activity title to the site name, so the selected site data must still be set at
     * detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().setTitle(getSelectedCameraData().getSiteName());
    }

    public void setSelectedCameraData(SiteListDataModel mbrSelectedSiteListDataModel) {
        this.mbrSelectedSiteListDataModel = mbrSelectedSiteListDataModel;
    }

    public SiteListDataModel getSelectedCameraData() {
        return mbrSelectedSiteListDataModel;
    }

    /**
     * Stores the fragment as the apply listener, rethrowing a failed cast as a ClassCastException
     * whose message names the fragment.
     */
    public void onAttachToParentFragment(Fragment fragment) {
        try {
            mIOnFilterApplyListener = (IOnFilterApplyListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement OnPlayerSelectionSetListener");
        }
    }

    /**
     * Listener passed to every FilterValuesAdapter, taking a category id: it recomputes that
     * category's valueAdded flag from its rows and refreshes the menu so it reflects the change.
     */
    @Override
    public void OnRecordFilterValueClickListener(int id) {

        if(id == MainFilterModel.TIME_DATE){
            boolean hasSomeValue = false;
            for(FilterDefaultMultipleListModel filterDefaultMultipleListModel : timeDateMultipleListModels){
                if(filterDefaultMultipleListModel.isChecked()){
                    hasSomeValue = true;
                    break;
                }
            }
            filterModels.get(MainFilterModel.INDEX_TIME_DATE).setValueAdded(hasSomeValue);
        }else if(id == MainFilterModel.CAMERA){
            boolean hasSomeValue = false;
            for(FilterDefaultMultipleListModel filterDefaultMultipleListModel : cameraMultipleListModels){
                if(filterDefaultMultipleListModel.isChecked()){
                    hasSomeValue = true;
                    break;
                }
            }
            filterModels.get(MainFilterModel.INDEX_CAMERA).setValueAdded(hasSomeValue);
        }else if(id == MainFilterModel.TYPE){
            boolean hasSomeValue = false;
            for(FilterDefaultMultipleListModel filterDefaultMultipleListModel : typeMultipleListModels){
                if(filterDefaultMultipleListModel.isChecked()){
                    hasSomeValue = true;
                    break;
                }
            }
            filterModels.get(MainFilterModel.INDEX_TYPE).setValueAdded(hasSomeValue);
        }else if(id == MainFilterModel.LOCK){
            boolean hasSomeValue = false;
            for(FilterDefaultMultipleListModel filterDefaultMultipleListModel : lockMultipleListModels){
                if(filterDefaultMultipleListModel.isChecked()){
                    hasSomeValue = true;
                    break;
                }
            }
            filterModels.get(MainFilterModel.INDEX_LOCK).setValueAdded(hasSomeValue);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * This interface gets called when a filter is applied or cleared in this class.
     */
    public interface IOnFilterApplyListener {
        /**
         * filterModel is the new filter and filterCounter the number of flagged categories;
         * clearAll passes null and -1.
         */
        public void onFilterApply(RecordFilterInputModel filterModel, int filterCounter);
    }
}
