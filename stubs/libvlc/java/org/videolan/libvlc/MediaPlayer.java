// Stand-in for libvlc-android 2.x MediaPlayer: decodes nothing. It keeps the play/pause/stop
// state, volume, rate and a position that advances with SystemClock.uptimeMillis() times the rate
// while playing, and posts its events and video layout on the main looper as the real player does.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.util.ArrayList;

/** Plays one Media, taken to be 1280x720 and to last LENGTH ms unless it is a live rtmp/rtsp stream. */
public class MediaPlayer {
    private static final long LENGTH = 60000;
    private static final int VIDEO_WIDTH = 1280, VIDEO_HEIGHT = 720;

    /** A player event; type is one of the constants below. */
    public static class Event {
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Vout mVout = new Vout();
    private EventListener mListener;
    private Media mMedia;
    /** Playing, Paused or Stopped. */
    private int mState = Event.Stopped;
    private int mVolume = 100;
    private float mRate = 1f;
    /** Position at uptime mSince. */
    private long mPosition, mSince;

    private final Runnable mEnd = new Runnable() {
        @Override
        public void run() {
            mState = Event.Stopped;
            mPosition = 0;
            post(Event.EndReached);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void setMedia(Media media) {
        stop();
        mMedia = media;
    }

    /** The media set last (lets tests see what was handed over). */
    public Media getMedia() {
        return mMedia;
    }

    /** Starts or resumes; does nothing without media or while already playing. */
    public void play() {
        if (mMedia == null || mState == Event.Playing)
            return;
        mState = Event.Playing;
        mSince = SystemClock.uptimeMillis();
        scheduleEnd();
        post(Event.Playing);
    }

    public void pause() {
        if (mState != Event.Playing)
            return;
        mark();
        mState = Event.Paused;
        mHandler.removeCallbacks(mEnd);
        post(Event.Paused);
    }

    /** Stops and rewinds to the start. */
    public void stop() {
        if (mState == Event.Stopped)
            return;
        mState = Event.Stopped;
        mPosition = 0;
        mHandler.removeCallbacks(mEnd);
        post(Event.Stopped);
    }

    /** Stops and drops the listener, so events still queued are not delivered. */
    public void release() {
        stop();
        mListener = null;
    }

    public boolean isPlaying() {
        return mState == Event.Playing;
    }

    /** Current position in ms. */
    public long getTime() {
        if (mState != Event.Playing)
            return mPosition;
        long time = mPosition + (long) ((SystemClock.uptimeMillis() - mSince) * mRate);
        return isLive() ? time : Math.min(LENGTH, time);
    }

    /** Length in ms, 0 without media or for a live stream. */
    public long getLength() {
        return mMedia == null || isLive() ? 0 : LENGTH;
    }

    /** Live streams have no end. */
    private boolean isLive() {
        String scheme = mMedia == null ? null : mMedia.getUri().getScheme();
        return scheme != null && (scheme.startsWith("rtmp") || scheme.startsWith("rtsp"));
    }

    public void setTime(long time) {
        mPosition = Math.max(0, Math.min(LENGTH, time));
        mSince = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    /** Returns 0 (success), as the real player does. */
    public int setVolume(int volume) {
        mVolume = volume;
        return 0;
    }

    public int getVolume() {
        return mVolume;
    }

    public void setRate(float rate) {
        mark();
        mRate = rate;
        scheduleEnd();
    }

    public float getRate() {
        return mRate;
    }

    private void mark() {
        mPosition = getTime();
        mSince = SystemClock.uptimeMillis();
    }

    /** Posts mEnd for when the position reaches LENGTH, if playing. */
    private void scheduleEnd() {
        mHandler.removeCallbacks(mEnd);
        if (mState == Event.Playing && !isLive())
            mHandler.postDelayed(mEnd, (long) ((LENGTH - mPosition) / mRate));
    }

    private void post(final int type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null)
                    mListener.onEvent(new Event(type));
            }
        });
    }

    /** The player's video output. */
    private class Vout implements IVLCVout {
        private final ArrayList<Callback> mCallbacks = new ArrayList<Callback>();
        private SurfaceView mView;
        private boolean mAttached;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            mView = videoSurfaceView;
        }

        @Override
        public void addCallback(Callback callback) {
            mCallbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            mCallbacks.remove(callback);
        }

        /** Posts onSurfacesCreated and then onNewLayout with the video size. */
        @Override
        public void attachViews() {
            if (mView == null)
                throw new IllegalStateException("setVideoView must be called before attachViews");
            mAttached = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mAttached)
                        return;
                    for (Callback c : new ArrayList<Callback>(mCallbacks)) {
                        c.onSurfacesCreated(Vout.this);
                        c.onNewLayout(Vout.this, VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
                    }
                }
            });
        }

        @Override
        public void detachViews() {
            if (!mAttached)
                return;
            mAttached = false;
            for (Callback c : new ArrayList<Callback>(mCallbacks))
                c.onSurfacesDestroyed(this);
        }
    }
}
