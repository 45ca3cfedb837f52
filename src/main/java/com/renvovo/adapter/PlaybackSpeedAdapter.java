/*
 * Shows playback speeds as a single-choice list, each row with the speed's text and a check mark.
 * Tapping a row makes it the only checked speed, redraws the list and passes that speed to
 * IPlaybackListener.
 */
package com.renvovo.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovo.R;
import com.renvovo.interfaces.IPlaybackListener;
import com.renvovo.model.PlaybackSpeed;

import java.util.ArrayList;

public class PlaybackSpeedAdapter extends RecyclerView.Adapter<PlaybackSpeedAdapter.PlaybackSpeedViewHolder> {

    private ArrayList<PlaybackSpeed> playbackSpeeds;
    private Context mContext;
    private IPlaybackListener listener;


    public PlaybackSpeedAdapter(Context context, ArrayList<PlaybackSpeed> playbackSpeeds,IPlaybackListener listener){
           mContext = context;
           this.playbackSpeeds = playbackSpeeds;
           this.listener = listener;
    }

    @NonNull
    @Override
    public PlaybackSpeedViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the root layout parameters of the item layout are not
        // applied and RecyclerView supplies default ones.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.playback_speed_item,null);
        return new PlaybackSpeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PlaybackSpeedViewHolder holder, final int position) {
        final PlaybackSpeed playbackSpeed = playbackSpeeds.get(position);
        holder.build(playbackSpeed.toString(),playbackSpeed.isChecked());
        // A new listener is set on every bind, capturing the position and model of this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checked state is updated and the list redrawn before the listener runs, so
                // the listener sees the new choice in the shared list.
                setItemCheck(position);
                listener.onPlaybackListClick(playbackSpeed);
            }
        });
    }

    /**
     * Checks only index pos and unchecks all others; a pos outside the list leaves nothing
     * checked.
     */
    private void setItemCheck(int pos) {
        for (int i=0;i< playbackSpeeds.size();i++){
            PlaybackSpeed playbackSpeed = playbackSpeeds.get(i);
            if (i==pos){
                playbackSpeed.setChecked(true);
            } else {
                playbackSpeed.setChecked(false);
            }
        }
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return playbackSpeeds.size();
    }

    public class PlaybackSpeedViewHolder extends RecyclerView.ViewHolder{
    private TextView tvPlaybackSpeedValue;
    private ImageView ivCheck;

        public PlaybackSpeedViewHolder(@NonNull View view){
            super(view);
            ivCheck = view.findViewById(R.id.iv_check);
            tvPlaybackSpeedValue = view.findViewById(R.id.tv_playback_speed_value);

        }

        void build(String value, boolean isChecked){
             tvPlaybackSpeedValue.setText(value);
             if (isChecked){
                 ivCheck.setVisibility(View.VISIBLE);
             } else {
                 // INVISIBLE keeps the check mark's space, so the speed text stays aligned across
                 // rows.
                 ivCheck.setVisibility(View.INVISIBLE);
             }
        }


    }
}
