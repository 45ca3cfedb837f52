/*
 * A selectable playback speed holding a multiplier and a checked flag; its Context serves only to
 * fetch the label for normal speed.
 */
package com.renvovo.model;

import android.content.Context;

import com.renvovo.R;

public class PlaybackSpeed {

    private Context context;

    private double playbackSpeed;

    private boolean isChecked = false;

    public PlaybackSpeed(Context context) {

        this.context = context;
    }

    @Override
    public String toString() {
        // Exactly 1.0 shows the normal string; otherwise, for example, 1.5 gives "1.5x" and 2
        // gives "2.0x".
        return playbackSpeed == 1.0 ? context.getString(R.string.normal): Double.toString(playbackSpeed)+"x";
    }

    public double getPlaybackSpeed() {
        return playbackSpeed;
    }

    public void setPlaybackSpeed(double playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
