/*
 * Lists sites in a RecyclerView, each row showing the site's name, location and camera count. For
 * a site pinned to the site list the row also shows a horizontal strip of that site's quick-view
 * cameras, run by a nested SiteListImageSectionAdapter. Two lists are kept: mbrdataList holds
 * every site, and dataList holds what is on screen. ValueFilter matches names against mbrdataList,
 * replaces dataList with the matches and tells the callback whether any site matched. Row taps
 * toggle a position in a SparseBooleanArray and pass the site to the callback, and a two-step
 * guided tour spotlights views in the most recently bound row.
 */
package com.renvovo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renvovo.R;
import com.renvovo.interfaces.IOnSiteListItemClickListener;
import com.renvovo.model.SiteListCameraListItemModel;
import com.renvovo.model.SiteListDataModel;
import com.renvovo.util.Constants;
import com.renvovo.util.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

import org.jetbrains.annotations.NotNull;

public class SiteListAdapter extends RecyclerView.Adapter<SiteListAdapter.ItemRowHolder> implements Filterable {

    private Context mbrContext;
    private IOnSiteListItemClickListener mbrCallback;
    /**
     * The sites currently shown. ValueFilter replaces this list with the filter results.
     */
    private List<SiteListDataModel> dataList;
    /**
     * Every site, which each search starts from. At construction it is the same list object as
     * dataList.
     */
    private List<SiteListDataModel> mbrdataList;
    /**
     * Positions toggled by row taps, keyed by position in the shown list.
     */
    private SparseBooleanArray mbrSelectedItemsIds;
    private ValueFilter valueFilter;
    private SiteListDataModel siteListDataModel;
    /**
     * The holder from the most recent bind, which both tour steps spotlight. This is whichever row
     * bound last, not necessarily the first one on screen.
     */
    private ItemRowHolder holder;
    public FancyShowCaseView fShowCase_1, fShowCase_2;
    /**
     * constructor to initialize site list adapter
     */
    public SiteListAdapter(Context context, List<SiteListDataModel> dataList, IOnSiteListItemClickListener callback) {
        this.dataList = dataList;
        this.mbrdataList = dataList;
        mbrContext = context;
        mbrCallback = callback;
        siteListDataModel = null;
        mbrSelectedItemsIds = new SparseBooleanArray();
    }

    /**
     * ItemRow holder class
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {
        protected boolean isPinToQuickView;
        protected TextView siteName;
        protected TextView siteLocation;
        protected RecyclerView recycler_view_list;
        protected TextView noOfCameras;


        /**
         * <p>constructor to init all item row holder ui component</p>
         */
        public ItemRowHolder(View itemView) {
            super(itemView);

            siteName = itemView.findViewById(R.id.siteName);
            siteLocation = itemView.findViewById(R.id.siteLocation);
            this.recycler_view_list = itemView.findViewById(R.id.recycler_view_list);
            this.noOfCameras = itemView.findViewById(R.id.tv_no_of_cameras);
        }

    }

    /**
     * <p>create new view object and return it</p>
     */
    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Inflated with a null root, so the inflater does not apply the layout_ attributes on the
        // row layout's root element.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_site_list, null);
        return new ItemRowHolder(v);
    }

    /**
     * <p>This function populates site item on site list view.</p>
     */
    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {
        // Kept for the tour, which reads this holder later from a delayed runnable.
        this.holder = holder;
        siteListDataModel = dataList.get(position);
        final String SiteName = dataList.get(position).getSiteName();
        final String SiteLocation = dataList.get(position).getLocation();
        // Counts all of the site's cameras, not only those pinned to quick view.
        final int noOfItems = dataList.get(position).getAllItemsInSection().size();
        final boolean isPinToSiteList = dataList.get(position).isPinToSiteList();
        final List<SiteListCameraListItemModel> cameraList = dataList.get(position).getAllItemsInSection();
        Typeface tfRegular = ResourcesCompat.getFont(mbrContext, R.font.sf_ui_display_regular);

        holder.siteName.setText(SiteName);
        holder.siteName.setTypeface(tfRegular);
        holder.siteLocation.setText(SiteLocation);
        holder.siteLocation.setTypeface(tfRegular);
        holder.noOfCameras.setText(String.valueOf(noOfItems));
        holder.noOfCameras.setTypeface(tfRegular);

        holder.isPinToQuickView = isPinToSiteList;
        // INVISIBLE rather than GONE, so the strip keeps its space and rows keep the same height
        // whether or not the site is pinned.
        if (holder.isPinToQuickView) {
            holder.recycler_view_list.setVisibility(View.VISIBLE);
        } else
            holder.recycler_view_list.setVisibility(View.INVISIBLE);

        // Only cameras pinned to quick view are passed on, so the strip can be empty even when the
        // site has cameras. The site's index in the full list is handed to the child adapter
        // along with the callback.
        if (holder.isPinToQuickView && cameraList != null && !cameraList.isEmpty()) {

            List<SiteListCameraListItemModel> quickViewCameraList = new ArrayList<>();
            for (int i = 0; i < cameraList.size(); i++) {
                SiteListCameraListItemModel siteListCameraListItemModel = cameraList.get(i);
                if (siteListCameraListItemModel.isPinToQuickView()) {
                    quickViewCameraList.add(siteListCameraListItemModel);
                }
            }

            // indexOf searches the full list, so it still finds the site while a filter is active.
            // If a search shows only the fourth site, position is 0 and the index passed is 3. A
            // site missing from the full list gives -1.
            SiteListImageSectionAdapter itemListDataAdapter = new SiteListImageSectionAdapter(mbrContext, quickViewCameraList, mbrCallback, mbrdataList.indexOf(dataList.get(position)));
            // Tells the RecyclerView that changes to the strip's content do not change its size.
            // The strip scrolls horizontally.
            holder.recycler_view_list.setHasFixedSize(true);
            holder.recycler_view_list.setLayoutManager(new LinearLayoutManager(mbrContext, LinearLayoutManager.HORIZONTAL, false));
            holder.recycler_view_list.setAdapter(itemListDataAdapter);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time, and each tap flips its entry
                // between set and absent.
                if (mbrSelectedItemsIds.get(position, false)) {
                    mbrSelectedItemsIds.delete(position);
                } else {
                    mbrSelectedItemsIds.put(position, true);
                }
                mbrCallback.onItemClick(dataList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reports zero rows when there is no list.
        return (dataList != null) ? dataList.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created lazily and reused by every later call.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    /**
     * <p>This function populates site list value or tuple on site list view based on some filter functionality</p>
     */
    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                List<SiteListDataModel> filterList = new ArrayList<>();
                for (int i = 0; i < mbrdataList.size(); i++) {
                    if ((mbrdataList.get(i).getSiteName().toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {

                        filterList.add(mbrdataList.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mbrdataList.size();
                results.values = mbrdataList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Results replace only the shown list. mbrdataList stays whole, so the next search
            // again starts from all sites.
            dataList = (List<SiteListDataModel>) results.values;

//          if dataList is not null and object is not empty
            if (dataList != null && dataList.size() > 0) {
                // The callback hears whether the search matched any site, so the caller can switch
                // between the list and an empty state.
                mbrCallback.onSearchList();
            } else {
                mbrCallback.onSearchEmptyList();
            }


            // Every row is rebound because the whole shown list has changed.
            notifyDataSetChanged();
        }
    }


    /**
     * Show tour guidance for site list items
     */
    public void showTourSiteListItem() {
            // The step runs after the tour delay on the looper of the thread that calls this. If
            // mbrContext is not an Activity, or no row has been bound yet so holder is null, the
            // exception is printed and the step is not shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        fShowCase_1 = new FancyShowCaseView.Builder((Activity)mbrContext)
                                .focusOn(holder.siteName)
                                .focusBorderColor(Color.WHITE)
                                .focusBorderSize(Constants.TOUR_GUIDE_BOARDER_SIZE)
                                .closeOnTouch(false)
                                .customView(R.layout.tour_layout, new OnViewInflateListener() {
                                    @Override
                                    public void onViewInflated(@NotNull View view) {
                                        TextView title = view.findViewById(R.id.tv_title);
                                        TextView description = view.findViewById(R.id.tv_description);
                                        Button btnNext = view.findViewById(R.id.btn_next);
                                        Button btnSkip = view.findViewById(R.id.btn_skip);
                                        Button btnPrev = view.findViewById(R.id.btn_prev);
                                        title.setText(mbrContext.getString(R.string.tour_site_title));
                                        description.setText(mbrContext.getString(R.string.tour_site_desc));

                                        btnSkip.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                fShowCase_1.hide();
                                                // Skip closes the tour and records it as seen under
                                                // the "site_list" key.
                                                SharedPreferenceHelper.setTourGuidePref(mbrContext, "site_list", true);
                                            }
                                        });

                                        btnPrev.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                fShowCase_1.hide();
                                                // Previous hands control back to the caller, which
                                                // can show its own earlier tour step.
                                                mbrCallback.onTourPrevBtnClick();
                                            }
                                        });
                                        btnNext.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                fShowCase_1.hide();
                                                // The camera step is shown only if the last bound
                                                // row's strip has at least one child view. Otherwise
                                                // the tour ends here without the preference being
                                                // saved.
                                                if (holder.recycler_view_list.getChildCount() > 0)
                                                    showTourCamera();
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
            }, Constants.TOUR_GUIDE_DELAY);
        }


    /**
     * Show tour guidance for camera list items
     */
    private void showTourCamera() {
            // Spotlights the first child view of the last bound row's camera strip with a rounded
            // outline, after the same delay as the first step.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        fShowCase_2 = new FancyShowCaseView.Builder((Activity) mbrContext)
                                .focusOn(holder.recycler_view_list.getChildAt(0))
                                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                                .focusBorderColor(Color.WHITE)
                                .focusBorderSize(Constants.TOUR_GUIDE_BOARDER_SIZE)
                                .closeOnTouch(false)
                                .customView(R.layout.tour_layout, new OnViewInflateListener() {
                                    @Override
                                    public void onViewInflated(@NotNull View view) {
                                        TextView title = view.findViewById(R.id.tv_title);
                                        TextView description = view.findViewById(R.id.tv_description);
                                        Button btnNext = view.findViewById(R.id.btn_next);
                                        Button btnSkip = view.findViewById(R.id.btn_skip);
                                        Button btnPrev = view.findViewById(R.id.btn_prev);
                                        title.setText(mbrContext.getString(R.string.tour_camera_title));
                                        description.setText(mbrContext.getString(R.string.tour_camera_desc));
                                            // This is the last step, so the next button reads as
                                            // done.
                                            btnNext.setText(R.string.title_done);

                                        btnSkip.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                fShowCase_2.hide();
                                                SharedPreferenceHelper.setTourGuidePref(mbrContext, "site_list", true);
                                            }
                                        });

                                        btnPrev.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                fShowCase_2.hide();
                                                // Previous goes back to the site step, which waits
                                                // out the tour delay again before it appears.
                                                showTourSiteListItem();
                                            }
                                        });

                                        btnNext.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                fShowCase_2.hide();
                                                // Done saves the preference under the same key as
                                                // skip, so finishing and skipping both mark the tour
                                                // as seen.
                                                SharedPreferenceHelper.setTourGuidePref(mbrContext, "site_list", true);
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
}
