/*
 * Shows a list of cameras as either one-column swipeable rows or two-column grid tiles, with a
 * name search filter. The view type is read from the shared GridLayoutManager's current span
 * count, so the same adapter inflates different layouts and binds different fields depending on
 * that count. Bound data comes from mItems, which the filter swaps for a matching subset, while
 * mbrdataList keeps the full list for every search. Row taps, swipe-revealed actions and search
 * outcomes are reported to the IOnCameraItemClickListener, and swipe state is held by a
 * ViewBinderHelper that callers can save to and restore from a Bundle.
 */
package com.renvovo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvovo.R;
import com.renvovo.interfaces.IOnCameraItemClickListener;
import com.renvovo.model.SiteListCameraListItemModel;
import com.renvovo.ui.view.SwipeRevealLayout;
import com.renvovo.ui.view.ViewBinderHelper;
import com.renvovo.util.RenvovoCommonUtilities;
import com.renvovo.util.GlideApp;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

public class CameraListGridAdapter extends RecyclerView.Adapter<CameraListGridAdapter.ItemViewHolder> implements Filterable{

    /**
     * Only SPAN_COUNT_ONE is compared in this adapter; any other span count produces small grid
     * tiles.
     */
    public static final int SPAN_COUNT_ONE = 1;
    public static final int SPAN_COUNT_TWO = 2;
    private static final int VIEW_TYPE_SMALL = 1;
    private static final int VIEW_TYPE_BIG = 2;
    /**
     * Binds each big row's swipe layout to its item model and can close it by model; saveStates
     * and restoreStates pass its state through a Bundle.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();

    private GridLayoutManager mLayoutManager;
    /**
     * The list currently displayed; publishResults replaces it with each filter result.
     */
    private List<SiteListCameraListItemModel> mItems;
    private List<SiteListCameraListItemModel> mbrdataList;
    /**
     * Starts as the same list reference as mItems but is never reassigned, so filtering always
     * searches the complete list.
     */
    private ValueFilter valueFilter;
    private Context mbrContext;
    private IOnCameraItemClickListener mbrCallback;
    Typeface typeface;
    Typeface regular_typeface;

    public CameraListGridAdapter(Context context, List<SiteListCameraListItemModel> items,
                                 GridLayoutManager layoutManager, IOnCameraItemClickListener callback) {
        this.mbrContext = context;
        this.mItems = items;
        this.mbrdataList = items;
        this.mLayoutManager = layoutManager;
        this.mbrCallback = callback;

        // Both fonts are loaded once here and reused on every bind.
        typeface = ResourcesCompat.getFont(mbrContext,R.font.sf_ui_display_semibold);
        regular_typeface = ResourcesCompat.getFont(mbrContext,R.font.sf_ui_display_regular);
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a span count of 1 gives VIEW_TYPE_BIG (swipeable list row) and a span count
        // of 2 gives VIEW_TYPE_SMALL (grid tile).
        if (mLayoutManager.getSpanCount() == SPAN_COUNT_ONE) {
            return VIEW_TYPE_BIG;
        } else {
            return VIEW_TYPE_SMALL;
        }
    }

    @Override
    public CameraListGridAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_BIG) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_camera_list,
                    parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_camera_grid,
                    parent, false);
        }
        return new ItemViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Positions index mItems, so after a search they refer to the filtered subset, not the
        // full list.
        final SiteListCameraListItemModel item = mItems.get(position);
        holder.title.setTypeface(typeface);
        holder.title.setText(item.getName());
        RequestOptions requestOptions = new RequestOptions();
        // The spinner is shown before each load and hidden in both listener callbacks; returning
        // false from them lets Glide still put the error drawable or the loaded image into the
        // ImageView.
        holder.progressBar.setVisibility(View.VISIBLE);
        GlideApp.with(mbrContext)
                .load(item.getThumbnailImage())
                .error(mbrContext.getDrawable(R.drawable.camera_placeholder))
                .placeholder(mbrContext.getDrawable(R.drawable.camera_placeholder))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.iv);

        // Only big rows have swipe, info and status views; in small tiles those holder fields stay
        // null, so this block must run only for VIEW_TYPE_BIG.
        if (getItemViewType(position) == VIEW_TYPE_BIG) {
            // Guards the second lookup so binding the swipe layout and row actions only happens
            // for a position inside the current list.
            if(position !=-1 && mItems != null && position >= 0 && position < mItems.size() ){
                SiteListCameraListItemModel itemModel = mItems.get(position);
                binderHelper.bind(holder.swipeLayout, itemModel);
                holder.bind(itemModel);
            }

            // Formats the last recording start time as two-digit day, month, four-digit year, then
            // 24-hour hour and minute.
            String lastRecording_date = RenvovoCommonUtilities.getInstance(mbrContext).getDateString("dd/MM/yyyy - HH:mm", item.getLastRecordingStartTime());

            // The last-recording text appears only when a date was produced and the camera state,
            // compared in upper case, is CONNECTED; otherwise the not-available label is shown.
            // getCameraState must not be null here.
            if(lastRecording_date != null && item.getCameraState().toUpperCase().equals("CONNECTED")){
                holder.info.setText(mbrContext.getText(R.string.label_last_recordings)+" "+lastRecording_date);
            }else {
                holder.info.setText(mbrContext.getText(R.string.lbl_na));
            }

        }


        // A tap anywhere on the row opens camera details; big rows also get the same callback on
        // their front layout in bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mbrCallback.onCameraDetailCallback(item.getCameraId(),item.getName());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public Filter getFilter() {
        // Created on first request and then reused, so every getFilter call returns the same
        // filter.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {
        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // Matching is a case-insensitive substring test: the constraint "cam" matches the name
            // "Front Camera" because "FRONT CAMERA" contains "CAM".
            if (constraint != null && constraint.length() > 0) {

                List<SiteListCameraListItemModel> filterList = new ArrayList<>();
                for (int i = 0; i < mbrdataList.size(); i++) {
                    if ((mbrdataList.get(i).getName().toUpperCase())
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


        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Tells the callback whether the search found anything before redrawing, so the screen
            // can switch between results and an empty state.
            mItems = (List<SiteListCameraListItemModel>) results.values;
            if(mItems != null &&  mItems.size() >0){
                mbrCallback.onSearchList();
            }else{
                mbrCallback.onSearchEmptyList();
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Call with the host's saved-state Bundle so swipe state can be restored later through
     * restoreStates.
     */
    public void saveStates(Bundle outState) {
        binderHelper.saveStates(outState);
    }

    public void restoreStates(Bundle inState) {
        binderHelper.restoreStates(inState);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iv;
        private TextView title;
        private ProgressBar progressBar;
        private TextView status;
        private TextView info;
        private SwipeRevealLayout swipeLayout;
        private View frontLayout;
        private View deleteLayout;

        /**
         * Per-holder map of adapter positions; onClick flips the flag for the holder's current
         * position.
         */
        private SparseBooleanArray selectedItem = new SparseBooleanArray();

        ItemViewHolder(View itemView, int viewType) {
            super(itemView);
            // Big rows look up the swipe, front, action and status views; small tiles only find
            // their image and title.
            if (viewType == VIEW_TYPE_BIG) {
                swipeLayout = itemView.findViewById(R.id.swipe_layout);
                frontLayout = itemView.findViewById(R.id.front_layout);
                deleteLayout = itemView.findViewById(R.id.delete_layout);
                iv = itemView.findViewById(R.id.image_big);
                title = itemView.findViewById(R.id.title_big);
                info = itemView.findViewById(R.id.tv_info);
                status = itemView.findViewById(R.id.tv_camera_status);
            } else {
                iv = itemView.findViewById(R.id.image_small);
                title = itemView.findViewById(R.id.title_small);
            }
            progressBar = itemView.findViewById(R.id.progress_bar);
        }

        @Override
        public void onClick(View view) {
            if (selectedItem.get(getAdapterPosition(), false)) {
                selectedItem.delete(getAdapterPosition());

            } else {
                selectedItem.put(getAdapterPosition(), true);
            }
        }

        /**
         * Called only for big rows; wires the swipe-revealed action and the front tap, and styles
         * the status badge from the camera state.
         */
        public void bind(final SiteListCameraListItemModel data) {
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mbrCallback.onViewRecordingClick(data.getCameraId());
                    // Closing the swipe layout after the recording callback returns the row to its
                    // front face.
                    binderHelper.closeLayout(data);
                }
            });


            // CONNECTED, compared in upper case, gets the connected colour for the outline and
            // text; any other state gets the disconnected colour.
            if (data.getCameraState().toUpperCase().equals("CONNECTED")){

                GradientDrawable shape = new GradientDrawable ();
                shape.setShape (GradientDrawable.RECTANGLE);
                shape.setColor (Color.TRANSPARENT);
                shape.setStroke (2, mbrContext.getColor(R.color.connected_color));
                // A transparent fill with a 2-pixel stroke and a 50-pixel corner radius draws a
                // rounded outline badge around the state text.
                shape.setCornerRadius(50);
                status.setBackground(shape);
                status.setTextColor(mbrContext.getColor(R.color.connected_color));
             }
            else{

                GradientDrawable shape = new GradientDrawable ();
                shape.setShape (GradientDrawable.RECTANGLE);
                shape.setColor (Color.TRANSPARENT);
                shape.setStroke (2, mbrContext.getColor(R.color.disconnected_color));
                shape.setCornerRadius(50);
                status.setBackground(shape);
                status.setTextColor(mbrContext.getColor(R.color.disconnected_color));
             }
            // The state string is shown as received, not upper-cased.
            status.setText(data.getCameraState());
            status.setTypeface(regular_typeface);
            info.setTypeface(regular_typeface);

            frontLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mbrCallback.onCameraDetailCallback(data.getCameraId(),data.getName());
                    Log.d("RecyclerAdapter", data + " clicked");
                }
            });
        }
    }
}
