/*
 * Builds one libVLC player at a time and ties it to the activity lifecycle and a play/pause
 * button. Subclasses call initPlayerViews from onCreate, then supply getPlayUrl. createPlayer runs
 * from onResume, from the button, and from any subclass that learns its URL later. It does nothing
 * without a URL or while a player exists. releasePlayer tears everything down and nulls the
 * fields, so a null mbrMediaPlayer always means no player.
 */
package com.renvovo.ui.activities;

import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renvovo.R;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;

/**
 * Full-screen libVLC playback shared by the camera and recording full-screen activities. The
 * player is built in onResume from getPlayUrl() and released in onPause, as the preview
 * fragments do.
 */
public abstract class FullScreenPlayerActivity extends AppCompatActivity implements MediaPlayer.EventListener {

    /**
     * Created and released together with mbrMediaPlayer, and null whenever no player exists.
     */
    protected LibVLC mbrLibVlc;
    protected MediaPlayer mbrMediaPlayer;
    protected SurfaceView mbrSurface;
    protected ImageView mbrIvPlayPause;

    /**
     * The URL to play, or null while it is not known yet.
     */
    protected abstract String getPlayUrl();

    /**
     * Call this from a subclass's onCreate after super.onCreate; requestWindowFeature must run
     * before setContentView, or Android throws.
     */
    protected void initPlayerViews(int layoutResId) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(layoutResId);
        mbrSurface = findViewById(R.id.surface);
        mbrIvPlayPause = findViewById(R.id.iv_play_pause);
        mbrIvPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A released player (stream end) is built again from the start.
                if (mbrMediaPlayer == null) {
                    createPlayer();
                } else if (mbrMediaPlayer.isPlaying()) {
                    mbrMediaPlayer.pause();
                } else {
                    mbrMediaPlayer.play();
                }
            }
        });
    }

    protected void createPlayer() {
        String url = getPlayUrl();
        // These checks keep the calls from onResume, from a fetch callback and from the button
        // from ever building two players.
        if (url == null || mbrMediaPlayer != null)
            return;
        ArrayList<String> options = new ArrayList<>();
        options.add("--aout=opensles");
        options.add("--audio-time-stretch");
        mbrLibVlc = new LibVLC(options);
        mbrMediaPlayer = new MediaPlayer(mbrLibVlc);
        mbrMediaPlayer.setEventListener(this);
        // The surface is attached before setMedia and play, so the video has a view to draw into.
        mbrMediaPlayer.getVLCVout().setVideoView(mbrSurface);
        mbrMediaPlayer.getVLCVout().attachViews();
        mbrMediaPlayer.setMedia(new Media(mbrLibVlc, Uri.parse(url)));
        mbrMediaPlayer.play();
    }

    protected void releasePlayer() {
        if (mbrMediaPlayer == null)
            return;
        // The player is stopped, detached and released before the LibVLC instance it was built
        // from. Nulling both fields lets createPlayer start again.
        mbrMediaPlayer.stop();
        mbrMediaPlayer.getVLCVout().detachViews();
        mbrMediaPlayer.release();
        mbrMediaPlayer = null;
        mbrLibVlc.release();
        mbrLibVlc = null;
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        // Only the button icon follows the playback state; every other event is ignored.
        switch (event.type) {
            case MediaPlayer.Event.Playing:
                mbrIvPlayPause.setImageResource(R.drawable.ic_pause);
                break;
            case MediaPlayer.Event.Paused:
                mbrIvPlayPause.setImageResource(R.drawable.ic_play);
                break;
            case MediaPlayer.Event.EndReached:
                mbrIvPlayPause.setImageResource(R.drawable.ic_play);
                // The native player is freed as soon as the media ends, not at onPause.
                releasePlayer();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Builds the player each time the activity returns to the foreground, or returns early
        // while the URL is still null.
        createPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here means playback starts over from the beginning after a pause and resume.
        releasePlayer();
    }
}
