/*
 * Feeds the recording URL to the shared player through getPlayUrl. It adds a once-a-second tick
 * that copies the player's position and length onto the seek bar and time label. The tick runs
 * only while the player reports Playing, because every event cancels it and only Playing restarts
 * it. Dragging the bar seeks to the chosen whole second.
 */
package com.renvovo.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvovo.R;

import org.videolan.libvlc.MediaPlayer;

/**
 * Plays a recording full screen from the playback URL that RecordingPreviewFragment passes as
 * "mFilePath" in the "mData" bundle, with a seek bar in whole seconds and the elapsed time.
 */
public class RecordingFullScreenActivity extends FullScreenPlayerActivity {

    private String mbrFilePath;
    private SeekBar mbrSeekBar;
    private TextView mbrTvActualTime;
    private final Handler mbrHandler = new Handler();

    /**
     * Re-posts itself every second while a player exists; the null check ends the loop once
     * releasePlayer has cleared the player.
     */
    private final Runnable mbrTimeTick = new Runnable() {
        @Override
        public void run() {
            if (mbrMediaPlayer != null) {
                // Length and time are in milliseconds and are divided into whole seconds. For
                // example, a length of 125400 ms gives max 125, and a time of 65000 ms shows as
                // 01:05.
                mbrSeekBar.setMax((int) (mbrMediaPlayer.getLength() / DateUtils.SECOND_IN_MILLIS));
                mbrSeekBar.setProgress((int) (mbrMediaPlayer.getTime() / DateUtils.SECOND_IN_MILLIS));
                mbrTvActualTime.setText(DateUtils.formatElapsedTime(mbrMediaPlayer.getTime() / DateUtils.SECOND_IN_MILLIS));
                mbrHandler.postDelayed(this, DateUtils.SECOND_IN_MILLIS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPlayerViews(R.layout.activity_recording_full_screen);
        mbrFilePath = getIntent().getBundleExtra("mData").getString("mFilePath");
        mbrSeekBar = findViewById(R.id.seekbar);
        mbrTvActualTime = findViewById(R.id.tv_actual_time);
        mbrSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the tick's own setProgress calls, which would otherwise
                // seek the player to where it already is.
                if (mbrMediaPlayer != null && fromUser) {
                    // Progress is in seconds, so it is multiplied back to milliseconds: progress
                    // 30 seeks to 30000 ms.
                    mbrMediaPlayer.setTime(progress * DateUtils.SECOND_IN_MILLIS);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected String getPlayUrl() {
        return mbrFilePath;
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        // The base class first updates the icon and, on EndReached, releases the player.
        super.onEvent(event);
        // Removing before any post keeps a single tick loop, even if Playing arrives twice.
        mbrHandler.removeCallbacks(mbrTimeTick);
        if (event.type == MediaPlayer.Event.Playing)
            mbrHandler.post(mbrTimeTick);
    }
}
