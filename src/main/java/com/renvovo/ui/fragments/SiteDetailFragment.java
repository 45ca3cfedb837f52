/*
 * Shows one site's detail as two tabs in a ViewPager: a camera list at position 0 and a recording
 * list at position 1. onCreateView reads an optional camera filter id and the site model from the
 * arguments, then hands both to the child fragments in a bundle. When a filter id is present it
 * opens the recordings tab. The camera list reports a chosen camera through onSendData, which
 * filters the recordings and switches to that tab.
 */
package com.renvovo.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvovo.R;
import com.renvovo.model.SiteListDataModel;

import java.util.ArrayList;
import java.util.List;

public class SiteDetailFragment extends Fragment implements CameraListFragment.ISendDataCallBack {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private CameraListFragment cameraListFragment;
    private RecordingListFragment recordingListFragment;
    /**
     * Pending camera filter id, where empty means no filter; it is reset after onSendData applies
     * it and on detach.
     */
    private String cameraIdForFilter = "";
    /**
     * Static, so the last site read from arguments is shared by all instances; it is replaced only
     * when arguments are present.
     */
    private static SiteListDataModel selectedSiteListDataModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflate the layout for this fragment

        if(getArguments() != null){
            cameraIdForFilter = getArguments().getString(getString(R.string.cameraIdForFilter), "");
            selectedSiteListDataModel = (SiteListDataModel) getArguments().
                    getSerializable(getString(R.string.site_list_data));
        }

        View view = inflater.inflate(R.layout.fragment_site_detail, container, false);
        cameraListFragment = CameraListFragment.createInstance(this);
        // When the view is recreated, the pager shows the camera list it already holds.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof CameraListFragment) cameraListFragment = (CameraListFragment) child;
        }
        recordingListFragment = RecordingListFragment.createInstance();
        // With a filter id, both children get the id, a filter-applied flag and the site under the
        // camera_data resource key. Without one but with a site, they get only the site under the
        // literal key "camera_data".
        if(!TextUtils.isEmpty(cameraIdForFilter)){
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.cameraIdForFilter), cameraIdForFilter);
            bundle.putBoolean(getString(R.string.isFilterApplied), true);
            if(getSelectedCameraData() != null){
                bundle.putSerializable(getString(R.string.camera_data), getSelectedCameraData());
            }
            recordingListFragment.setArguments(bundle);
            cameraListFragment.setArguments(bundle);
        } else if(getSelectedCameraData() != null){
            Bundle bundle = new Bundle();
            bundle.putSerializable("camera_data", getSelectedCameraData());
            recordingListFragment.setArguments(bundle);
            cameraListFragment.setArguments(bundle);
        }

        viewPager = view.findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow the order in setupViewPager: 0 is the camera list and 1 is the
                // recording list.
                if (tab.getPosition() == 0) {
                    if (cameraListFragment != null) {
                        cameraListFragment.switchIcon();
                    }
                } else if (tab.getPosition() == 1) {
                    recordingListFragment.startTourGuide();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // A filter id from the arguments opens the recordings tab directly.
        if (!TextUtils.isEmpty(cameraIdForFilter)) {
            viewPager.setCurrentItem(1);
        }
        return view;
    }

    /**
     * The camera list is added before the recording list, and this order fixes the positions used
     * by the tab listener and by setCurrentItem(1).
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(cameraListFragment, getString(R.string.title_tab_camera));
        adapter.addFragment(recordingListFragment, getString(R.string.title_tab_recording));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onSendData(String cameraId) {
        this.cameraIdForFilter = cameraId;
        if (recordingListFragment != null && !TextUtils.isEmpty(cameraIdForFilter)) {
            recordingListFragment.filterWithCameraId(cameraIdForFilter);
            cameraIdForFilter = "";
            viewPager.setCurrentItem(1);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so its fields survive while
        // the view is rebuilt.
        setRetainInstance(true);
    }

    public SiteListDataModel getSelectedCameraData() {
        return selectedSiteListDataModel;
    }


    /**
     * Holds fragments and titles in two parallel lists, so each addFragment call pairs one
     * fragment with the title at the same index.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the pending filter id; onCreateView reads it again from the arguments when they
        // are present.
        cameraIdForFilter = "";
    }
}
