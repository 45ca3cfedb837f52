/*
 * Callback delivering a selected PlaybackSpeed option to the implementer.
 */
package com.renvovo.interfaces;

import com.renvovo.model.PlaybackSpeed;

public interface IPlaybackListener {

    public void onPlaybackListClick(PlaybackSpeed option);
}
