// Stand-in for libvlc-android 2.x IVLCVout: the video output of a MediaPlayer.
package org.videolan.libvlc;

import android.view.SurfaceView;

/** Video output; attachViews reports the surfaces and the video size to the callbacks. */
public interface IVLCVout {

    /** Receives surface and video layout changes on the main thread. */
    interface Callback {
        void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);

        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    void setVideoView(SurfaceView videoSurfaceView);

    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    void attachViews();

    void detachViews();
}
