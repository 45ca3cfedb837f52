/*
 * Fills a grid of camera settings, each cell showing a setting name and icon, using the classic
 * BaseAdapter recycling pattern with a ViewHolder stored in the view's tag. A per-position
 * SparseBooleanArray decides whether each cell's check mark is visible, and resetAll sets every
 * stored flag to false and redraws. Cell taps pass the setting model and its position to the
 * ICameraSettingListener.
 */
package com.renvovo.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovo.R;
import com.renvovo.interfaces.ICameraSettingListener;
import com.renvovo.model.CameraSettingModel;

import java.util.List;

public class CameraSettingGridAdapter extends BaseAdapter {

    /**
     * Positions with no entry read as false, so a cell shows its check only when its position
     * holds true.
     */
    private SparseBooleanArray selectedItem = new SparseBooleanArray();

    private Context mbrContext;
    private List<CameraSettingModel> cameraSettingModels;
    /**
     * Holds only the model of the cell bound most recently by getView.
     */
    private CameraSettingModel boundCameraSetting;

    private ICameraSettingListener mbrCallback;

    public CameraSettingGridAdapter(Context context, List<CameraSettingModel> cameraSettingModels, ICameraSettingListener mbrCallback) {
        this.mbrContext = context;
        this.cameraSettingModels = cameraSettingModels;
        this.mbrCallback = mbrCallback;
    }

    @Override
    public int getCount() {
        return cameraSettingModels.size();
    }

    @Override
    public CameraSettingModel getItem(int position) {
        return cameraSettingModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get row view
        ViewHolder viewHolder;
        // A recycled cell reuses the ViewHolder from its tag; only a new cell is inflated and
        // looked up.
        if (convertView == null) {
            convertView = LayoutInflater.from(mbrContext).inflate(R.layout.camera_setting_grid_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Bind data to it
        boundCameraSetting = getItem(position);

        viewHolder.build(boundCameraSetting.getSettingParameter(),boundCameraSetting.getDrawable());

        // INVISIBLE keeps the check mark's space so cell layout does not shift when selection
        // changes.
        if(selectedItem.get(position)){
            viewHolder.iv_check.setVisibility(View.VISIBLE);
        }else{
            viewHolder.iv_check.setVisibility(View.INVISIBLE);
        }

        // The listener is replaced on every bind so a recycled cell reports its current position
        // and model.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mbrCallback.onCameraSettingClick(getItem(position),position);

            }
        });

        return convertView;
    }

    private class ViewHolder {
        private TextView settingNameText;
        private ImageView imageView;
        private ImageView iv_check;

        private View itemView;

        private ViewHolder(View itemView) {
            settingNameText = itemView.findViewById(R.id.tv_camera_settings);
            imageView = itemView.findViewById(R.id.iv_camera_setting);
            iv_check = itemView.findViewById(R.id.iv_check);
            this.itemView = itemView;
        }

        void build(String settingParameter, int drawable) {
            settingNameText.setText(settingParameter);
            imageView.setImageResource(drawable);
        }
    }

    public void resetAll(){
        // Only existing true entries are set to false; keys stay in the array.
        for(int i=0 ; i< selectedItem.size() ; i++){
            int key = selectedItem.keyAt(i);
            if(selectedItem.get(key)){
                selectedItem.put(key,false);
            }

        }

        // Redrawing makes every visible cell hide its check mark.
        notifyDataSetChanged();
    }


}
