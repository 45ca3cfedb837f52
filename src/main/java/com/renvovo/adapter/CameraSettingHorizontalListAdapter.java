/*
 * Shows camera settings in a RecyclerView as a single-selection strip, each item showing a setting
 * name and icon. A SparseBooleanArray keyed by position records which item is selected; binding
 * paints a selected item with the primary dark colour and hides its top view, and other items get
 * the gray colour with the top view shown. A tap clears every flag, marks the tapped position,
 * redraws all items so the previous highlight disappears, and then reports the setting and
 * position to the ICameraSettingListener.
 */
package com.renvovo.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovo.R;
import com.renvovo.interfaces.ICameraSettingListener;
import com.renvovo.model.CameraSettingModel;

import java.util.List;

public class CameraSettingHorizontalListAdapter extends RecyclerView.Adapter<CameraSettingHorizontalListAdapter.CameraSettingViewHolder> {

    /**
     * Holds at most one true entry after any tap, because the click handler clears all positions
     * first.
     */
    private SparseBooleanArray selectedItem = new SparseBooleanArray();

    private Context mbrContext;
    private List<CameraSettingModel> cameraSettingModels;
    /**
     * Holds only the model of the item bound most recently.
     */
    private CameraSettingModel boundCameraSetting;

    private ICameraSettingListener mbrCallback;

    public CameraSettingHorizontalListAdapter(Context context, List<CameraSettingModel> cameraSettingModels, ICameraSettingListener mbrCallback) {
        this.mbrContext = context;
        this.cameraSettingModels = cameraSettingModels;
        this.mbrCallback = mbrCallback;
    }

    public CameraSettingModel getItem(int position) {
        return cameraSettingModels.get(position);
    }

    @NonNull
    @Override
    public CameraSettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_setting_horizontal_list_item, null);
        return new CameraSettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CameraSettingViewHolder cameraSettingViewHolder, final int position) {
        boundCameraSetting = getItem(position);

        cameraSettingViewHolder.build(boundCameraSetting.getSettingParameter(),boundCameraSetting.getDrawable());


        // Positions without an entry read as false, so nothing is highlighted until the first tap.
        if(selectedItem.get(position)){
            cameraSettingViewHolder.itemView.setBackgroundColor(ContextCompat.getColor (mbrContext, R.color.colorPrimaryDark));
            cameraSettingViewHolder.vw_top.setVisibility(View.INVISIBLE);
        }else{
            cameraSettingViewHolder.itemView.setBackgroundColor(ContextCompat.getColor (mbrContext, R.color.gray_holo_dark));
            cameraSettingViewHolder.vw_top.setVisibility(View.VISIBLE);
        }

        // The captured position is the one from this bind; recycled holders get a fresh listener
        // each bind.
        cameraSettingViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Writing false for every position guarantees a single selection: tapping item 2
                // after item 0 leaves only position 2 true.
                for ( int i=0;i < cameraSettingModels.size(); i++) {
                    selectedItem.put(i, false);
                }



                selectedItem.put(position,true);

                // Paints the tapped item at once; the following redraw applies the same colours
                // through onBindViewHolder.
                cameraSettingViewHolder.itemView.setBackgroundColor(ContextCompat.getColor (mbrContext, R.color.colorPrimaryDark));
                cameraSettingViewHolder.vw_top.setVisibility(View.INVISIBLE);

                // The full redraw rebinds every visible item so the previously selected one
                // returns to gray before the callback runs.
                notifyDataSetChanged();
                mbrCallback.onCameraSettingClick(getItem(position),position);

            }
        });
    }

    @Override
    public int getItemCount() {
        return cameraSettingModels.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as id, so ids follow list order.
        return position;
    }

    public class CameraSettingViewHolder extends RecyclerView.ViewHolder {

        private TextView settingNameText;
        private ImageView imageView;
        private ImageView iv_check;

        /**
         * Top view that is hidden for the selected item and shown for all others.
         */
        private View vw_top;
        private View itemView;

        private CameraSettingViewHolder(View itemView) {
            super(itemView);
            settingNameText = itemView.findViewById(R.id.tv_camera_settings);
            imageView = itemView.findViewById(R.id.iv_camera_setting);
            iv_check = itemView.findViewById(R.id.iv_check);
            vw_top = itemView.findViewById(R.id.vw_top);
            this.itemView = itemView;
        }

        void build(String settingParameter, int drawable) {
            settingNameText.setText(settingParameter);
            imageView.setImageResource(drawable);

        }
    }



}
