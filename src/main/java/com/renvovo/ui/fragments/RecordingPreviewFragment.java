/*
 * Plays one recording in a SurfaceView through libVLC, with a seek bar, a time label, mute,
 * playback speed and a full-screen hand-off, and shows the recording's details beside it. Lock,
 * delete and download go to the REST API through Retrofit, each with the stored access token as a
 * bearer header, and each reports back through toasts, alerts or a shared failure handler. The
 * player is built in onResume and released in onPause. Its Playing event starts a once-a-second
 * ticker that drives the seek bar and label, and onNewLayout sizes the surface to the video.
 * setRecord and setmFilePath must be called before the view is created, because initViews and
 * onResume read both.
 */
package com.renvovo.ui.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovo.R;
import com.renvovo.adapter.PlaybackSpeedAdapter;
import com.renvovo.interfaces.IActivityFinishListener;
import com.renvovo.interfaces.IPlaybackListener;
import com.renvovo.model.DeleteResponse;
import com.renvovo.model.LoginResponse;
import com.renvovo.model.PlaybackSpeed;
import com.renvovo.model.RecordingListItem;
import com.renvovo.rest.APIClient;
import com.renvovo.rest.APIInterface;
import com.renvovo.ui.activities.RecordingFullScreenActivity;
import com.renvovo.util.AlertUtil;
import com.renvovo.util.Constants;
import com.renvovo.util.RenvovoCommonUtilities;
import com.renvovo.util.DownloadFileService;
import com.renvovo.util.NetworkUtil;
import com.renvovo.util.ProgressBarHandler;
import com.renvovo.util.SharedPreferenceHelper;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the libVLC video-output callback (onNewLayout and the surface events), as the click
 * handler for the player buttons and the delete strip, and as the finish listener handed to the
 * shared failure handler.
 */
public class RecordingPreviewFragment extends Fragment implements IVLCVout.Callback, View.OnClickListener, IActivityFinishListener {

    public static final String TAG = "RecordingPreviewFragment";

    private APIInterface mbrApiInterface;
    /**
     * Read from shared preferences under "userdetail" in initViews; each API call returns early
     * when its user id is null or empty.
     */
    private LoginResponse mbrLoginResponse;
    /**
     * Shown by createPlayer and by each API call, and hidden by the Playing event, by each API
     * callback and in onDestroy.
     */
    private ProgressBarHandler mbrProgressBar;

    /**
     * Read without a null check by initViews, the lock listener, onClick and onDestroy, so it must
     * be set through setRecord before the view is created.
     */
    private RecordingListItem record;
    private SurfaceView mSurface;
    /**
     * Set in createPlayer and cleared in releasePlayer; while it is null, setSize does nothing.
     */
    private SurfaceHolder holder;
    /**
     * Created and released together with mMediaPlayer; releasePlayer uses a null libvlc as its
     * sign that there is nothing to release.
     */
    private LibVLC libvlc;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Video size in pixels as reported by onNewLayout; set back to 0 by releasePlayer.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Parsed with Uri.parse in createPlayer and passed on to the full-screen activity.
     */
    private String mFilePath;
    /**
     * Kept across player rebuilds; the Playing event applies it to each new player, so a muted
     * state survives a pause and resume.
     */
    private boolean isMute = false;

    private ImageView ivSetting, ivAudio, ivMaximize, ivPlay;
    private SeekBar seekBar;
    private TextView tvActualTime, tvTotalTime, tvLock, tvCameraName, tvDuration, tvSiteName, tvRecordingType;
    private RelativeLayout rlDeleteRecording, rlLock, rlPlayerControls;
    private String cameraId;
    private Switch swLock;
    /**
     * Set when the full-screen activity is opened and read once by the next onResume, which then
     * clears it.
     */
    private boolean fromNextScreen = false;
    /**
     * Request code matched in onRequestPermissionsResult to tie the storage-permission answer back
     * to the download menu item.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;

    /**
     * Loaded in onCreateView and shown as the choices in the playback-speed sheet.
     */
    private ArrayList<PlaybackSpeed> playbackSpeeds;
    /**
     * Kept in fields so the back key can hide whichever tour overlay is showing.
     */
    private FancyShowCaseView fShowCase_1, fShowCase_2;

    /**
     * Handler that mTimeTick reposts itself to; stopTimeCounting removes its pending posts from
     * here.
     */
    private Handler mHandler = new Handler();

    /**
     * Smooths the player's time when it reports the same value on repeated calls: the elapsed
     * wall-clock time since that value was first seen is added to it. Requires a live
     * mMediaPlayer.
     */
    public long getCurrentTime() {
        long time = mMediaPlayer.getTime();
        // Example: getTime returns 5000 and that is stored with the wall clock; a call 400 ms
        // later that still gets 5000 returns 5400. A new value, or 0 at the start, replaces the
        // stored pair instead.
        if (lastPlayTime == time && lastPlayTime != 0) {
            time += System.currentTimeMillis() - lastPlayTimeGlobal;
        } else {
            lastPlayTime = time;
            lastPlayTimeGlobal = System.currentTimeMillis();
        }
        return time;
    }

    /**
     * Turns milliseconds into "mm:ss" for the time label; hours are dropped rather than shown.
     */
    private String formatTime(long millis) {
        long minutes, seconds;
        String result = "";

        // Minutes within the current hour and seconds within the current minute. Example: 125000
        // ms gives 2 and 5, so "02:05"; 3725000 ms (1 h 2 min 5 s) also gives "02:05".
        minutes = TimeUnit.MILLISECONDS.toMinutes(millis) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
        seconds = TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));

        result = String.format("%02d:%02d", minutes, seconds);
        return result;
    }

    /**
     * Once-a-second ticker that moves the seek bar and the elapsed-time label.
     */
    private Runnable mTimeTick = new Runnable() {

        @Override
        public void run()

        {
            // The seek bar works in whole seconds, matching the max set in startTimeCounting. The
            // repost happens even while the player is null, so only stopTimeCounting ends the
            // loop.
            if (mMediaPlayer != null) {
                //----- seekbar -------
                seekBar.setProgress((int) getCurrentTime() / 1000);
                //milliseconds to mm:ss

                String actTime = formatTime(getCurrentTime());
                //------ label ---------
                tvActualTime.setText(actTime);
            }
            //-------- loop ----------
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * The failure handler receives this fragment through the checkFailureResponse calls below;
     * when asked, it closes the host activity if one is still attached.
     */
    @Override
    public void onActivityFinished() {
        if (getActivity() != null)
            getActivity().finish();
    }

    /**
     * Without this, the fragment's menu callbacks below are never called.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Last raw player time seen by getCurrentTime and the wall-clock millisecond at which it was
     * seen.
     */
    private long lastPlayTime = 0;
    private long lastPlayTimeGlobal = 0;

    /**
     * Puts the controls back to their start state after the recording ends.
     */
    private void videoStopped() {
        seekBar.setProgress(0);
        ivPlay.setImageResource(R.drawable.ic_play);
    }

    /**
     * Runs the ticker at once on the UI thread, and from then on it repeats itself. The seek bar
     * max is the media length in whole seconds, read when the player reports Playing.
     */
    private void startTimeCounting() {
        getActivity().runOnUiThread(mTimeTick);
        if (mMediaPlayer != null) {
            seekBar.setMax((int) mMediaPlayer.getLength() / 1000);
        }
    }

    /**
     * removeCallbacks drops every pending post of mTimeTick, so a single call ends the ticker
     * however many times it was started.
     */
    private void stopTimeCounting() {
        mHandler.removeCallbacks(mTimeTick);
    }

    /**
     * Inner class, so its event handling calls the fragment's methods and fields directly.
     */
    private class MyPlayerListener implements MediaPlayer.EventListener {

        private WeakReference<RecordingPreviewFragment> mOwner;

        public MyPlayerListener(RecordingPreviewFragment owner) {
            mOwner = new WeakReference<RecordingPreviewFragment>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            // Events not listed here are ignored.
            switch (event.type) {
                // The player is released at the end, so the next play press builds a new one
                // through createPlayer and playback starts again from the beginning.
                case MediaPlayer.Event.EndReached:
                    Log.d(TAG, "MediaPlayerEndReached");
                    videoStopped();
                    releasePlayer();
                    stopTimeCounting();
                    break;
                // The first Playing event of a new player ends the loading state begun in
                // createPlayer and sets the seek bar's range.
                case MediaPlayer.Event.Playing:
                    startTimeCounting();
                    mbrProgressBar.hide();
                    // A rebuilt player starts at its own volume, so the saved mute state is
                    // applied again here.
                    if (isMute) {
                        mMediaPlayer.setVolume(0);
                    } else {
                        mMediaPlayer.setVolume(100);
                    }

                    // Called on every Playing event; the delayed check inside startTourGuide keeps
                    // the guide from showing once it has been finished.
                    startTourGuide();

                    break;
                // Only the ticker stops; the player and its position stay as they are.
                case MediaPlayer.Event.Paused:
                    stopTimeCounting();
                    break;
                case MediaPlayer.Event.Stopped:
                    stopTimeCounting();

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the view, fills the detail fields when a record is set, and loads the playback-speed
     * choices. The player itself is created later in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View root = inflater.inflate(R.layout.fragment_recording_preview, container, false);

        // Must come first, since setViews writes into the TextViews that initViews looks up.
        initViews(root);

        if (record != null){
            setViews(record);
            getActivity().setTitle(record.getCameraName());
        }

        // The path comes from setmFilePath, which has to be called before onResume builds the
        // player.
        mFilePath = getmFilePath();
        playbackSpeeds = RenvovoCommonUtilities.getInstance(getActivity()).getPlaybackSpeedList();

        return root;
    }

    /**
     * Adds the download action to the toolbar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_recording_preview, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hides the filter action whenever the menu holds one.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_filter);
        if (item != null)
            item.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_download:
                // Asks for storage permission before downloading; onRequestPermissionsResult
                // continues the download once it is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    downloadRecording();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Needs a network connection. On Wi-Fi the download starts at once; on any other network the
     * user must confirm first.
     */
    private void downloadRecording() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            // Any non-Wi-Fi connection, mobile data for example, goes through the Proceed/Cancel
            // dialog.
            if (NetworkUtil.getNetworkType(getActivity()) == ConnectivityManager.TYPE_WIFI) {
                downloadRecordingAPICall(record.getRecordingId(), record.getCameraId());
            } else {
                AlertUtil.showAlertDialog(AlertUtil.CONFIRM_ALERT, getActivity(), getString(R.string.msg_recording_download_recording_alert),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadRecordingAPICall(record.getRecordingId(), record.getCameraId());
                            }
                        }, getString(R.string.title_proceed), getString(R.string.title_cancel));
            }
        } else {
            AlertUtil.messageAlert(getActivity(), getString(R.string.msg_no_internet));
        }
    }

    /**
     * Only the storage request code is handled; other codes fall through without any action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // grantResults is empty when the request is cancelled, so the length check comes
                // before reading the first entry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadRecording();
                } else {
                    AlertUtil.messageAlert(getActivity(), getString(R.string.permission_denied_msg));
                }
                break;
            }
        }
    }

    /**
     * True only for a mounted, writable state; a read-only mount reports a different state and
     * returns false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }


    /**
     * Sets up the API client and login data, finds every view, and wires the seek bar, lock
     * switch, delete strip and back-key handling.
     */
    private void initViews(View root) {

        // A user without an id makes the lock, delete and download calls return before they send
        // anything.
        mbrLoginResponse = SharedPreferenceHelper.getSharedPreferenceUser(getContext(), "userdetail", "");
        mbrProgressBar = new ProgressBarHandler(getContext());
        mbrApiInterface = APIClient.getClient().create(APIInterface.class);

        mSurface = root.findViewById(R.id.surface);
        rlLock = root.findViewById(R.id.rl_lock);
        rlPlayerControls = root.findViewById(R.id.rl_player_controls);
        tvLock = root.findViewById(R.id.tv_lock_value);
        tvCameraName = root.findViewById(R.id.tv_camera_name_value);
        tvDuration = root.findViewById(R.id.tv_duration_value);
        tvTotalTime = root.findViewById(R.id.tv_duration);
        tvSiteName = root.findViewById(R.id.tv_site_value);
        tvRecordingType = root.findViewById(R.id.tv_type_value);

        ivPlay = root.findViewById(R.id.iv_play_pause);
        ivSetting = root.findViewById(R.id.iv_setting);
        ivAudio = root.findViewById(R.id.iv_volume);
        ivMaximize = root.findViewById(R.id.iv_maximize);
        seekBar = root.findViewById(R.id.seekbar);
        tvActualTime = root.findViewById(R.id.tv_actual_time);
        rlDeleteRecording = root.findViewById(R.id.rl_bottom_strip);

        ivPlay.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        ivAudio.setOnClickListener(this);
        ivMaximize.setOnClickListener(this);

        // Lets the user seek by dragging the seek bar.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser keeps the ticker's own setProgress calls from seeking the player back
                // to the position it just reported.
                if (mMediaPlayer != null && fromUser) {
                    // Progress is in seconds: dragging to 42 seeks to 42000 ms. play() follows, so
                    // seeking also resumes a paused player.
                    mMediaPlayer.setTime(progress * 1000);
                    mMediaPlayer.play();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        swLock = root.findViewById(R.id.sw_lock);

        if (record != null) {
            if (record.isLocked()) {
                swLock.setChecked(true);
            } else {
                swLock.setChecked(false);
            }
        }
        // The listener is attached only after the initial setChecked above, so showing the stored
        // lock state never fires a lock request; any later toggle away from the stored state,
        // including one made from code, does.
        swLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A lock that was not changed sets the switch back to the stored state, which
                // sends nothing.
                if (isChecked == record.isLocked())
                    return;
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    lockRecordingAPICall(record.getRecordingId(), isChecked, record.getCameraId());
                } else {
                    swLock.setChecked(record.isLocked());
                    AlertUtil.messageAlert(getActivity(), getString(R.string.msg_no_internet));
                }
            }
        });

        // Only the edit permission value makes the delete strip clickable; any other value hides
        // both the lock row and the delete strip.
        if (getRecord().getPermission().equalsIgnoreCase(getString(R.string.edit_recording_permission))) {
            rlDeleteRecording.setOnClickListener(this);
        } else {
            rlLock.setVisibility(View.GONE);
            rlDeleteRecording.setVisibility(View.GONE);
        }

        // The root view needs focus to receive key events, including the back key handled below.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes any tour overlay, and returning false lets the normal back
                // navigation go on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dismissTourGuide();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Sends the new lock state. On success the record and the detail label are updated; on any
     * failure the switch is set back to the stored state.
     */
    private void lockRecordingAPICall(final String recordingId, final boolean isLock, String cameraId) {
        try {
            // With no user id nothing is sent, and the switch is set back to match the stored lock
            // state.
            if (mbrLoginResponse.getUserId() == null || mbrLoginResponse.getUserId().isEmpty()) {
                swLock.setChecked(record.isLocked());
                return;
            }
            mbrProgressBar.show();

            // Query string built by concatenation; a boolean prints as "true" or "false", for
            // example "recording/Lockedrecordings?recordingId=r1&isLock=true&cameraId=c1".
            String url = "recording/Lockedrecordings" +
                    "?recordingId=" + recordingId +
                    "&isLock=" + isLock +
                    "&cameraId=" + cameraId;

            // Every API call in this class sends the token in this same "bearer" header form.
            Call<Object> call = mbrApiInterface.lockRecording("bearer " + mbrLoginResponse.getAccess_token(), url);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // The progress bar is hidden before the attachment check, so a fragment that
                    // has gone away does not leave it showing.
                    mbrProgressBar.hide();
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        // The record is updated first, because later toggles of the switch are
                        // compared against its stored state.
                        record.setLocked(isLock);
                        String msg = getString(R.string.recording_lock_success_msg);
                        if (isLock) {
                            tvLock.setText(getString(R.string.title_yes));
                        } else {
                            msg = getString(R.string.recording_unlock_success_msg);
                            tvLock.setText(getString(R.string.title_no));
                        }
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Setting the switch back to the stored state sends no new request,
                        // because the listener returns early when the two match.
                        swLock.setChecked(record.isLocked());
                        try {
                            RenvovoCommonUtilities commonUtilities = RenvovoCommonUtilities.getInstance(getActivity());
                            if (response == null || response.errorBody() == null) {
                                Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The error body is turned into a message and passed to the shared
                            // handler together with the HTTP code, and that handler may finish the
                            // activity through onActivityFinished.
                            String str_error_response = commonUtilities.getErrorMessage(response.errorBody().string());
                            RenvovoCommonUtilities.getInstance(getActivity()).checkFailureResponse(response.code(), str_error_response, RecordingPreviewFragment.this, false);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    mbrProgressBar.hide();
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    // Same reset as on an error response; the switch always ends up showing the
                    // stored state.
                    swLock.setChecked(record.isLocked());
                    AlertUtil.messageAlert(getContext(), getString(R.string.some_error));
                }
            });
        } catch (Exception e) {
            // Covers exceptions raised while the call is built, for example a null login response.
            mbrProgressBar.hide();
            e.printStackTrace();
        }
    }

    /**
     * Fills the detail fields from the record; the duration is shown both in the details and as
     * the total-time label.
     */
    private void setViews(RecordingListItem item) {
        if (item.isLocked()) {
            tvLock.setText(getString(R.string.title_yes));
        } else {
            tvLock.setText(getString(R.string.title_no));
        }
        tvCameraName.setText(item.getCameraName());
        tvDuration.setText(item.getRecordingDuration());
        tvTotalTime.setText(item.getRecordingDuration());
        tvSiteName.setText(item.getSiteName());
        try {
            // Capitalises the first letter, so "motion" becomes "Motion". A null value, or one too
            // short for substring, throws, and the catch then shows the value unchanged.
            tvRecordingType.setText(item.getRecordingEventType().substring(0, 1).toUpperCase() + item.getRecordingEventType().substring(1));
        } catch (Exception e) {
            tvRecordingType.setText(item.getRecordingEventType());
        }
    }

    /**
     * libVLC calls this with the decoded video size; a zero width or height carries no size and is
     * ignored.
     */
    @Override
    public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        if (width * height == 0) {
            return;
        }

        this.mVideoWidth = width;
        this.mVideoHeight = height;

        setSize(mVideoWidth, mVideoHeight);
    }

    /**
     * Sizes the surface to the largest area that fits the window at the video's aspect ratio, and
     * sets the surface buffer to the video's own size.
     */
    private void setSize(int width, int height) {
        if (getActivity() == null || !isVisible()) {
            return;
        }

        mVideoWidth = width;
        mVideoHeight = height;
        // Leaves out sizes with no usable area, including 1x1.
        if (mVideoWidth * mVideoHeight <= 1) {
            return;
        }

        if (holder == null || mSurface == null) {
            return;
        }

        // get screen size
        int w = getActivity().getWindow().getDecorView().getWidth();
        int h = getActivity().getWindow().getDecorView().getHeight();

        // getWindow().getDecorView() doesn't always take orientation into
        // account, we have to correct the values
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        // Example: a 1080x1920 portrait window and a 1280x720 video give videoAR 1.78 and screenAR
        // 0.56, so the width stays 1080 and the height becomes 607. A 1920x1080 window with a
        // 640x480 video keeps the height and sets the width to 1440.
        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;

        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // force surface buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);

        // set display size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        // The layout size is the fitted display size, which is separate from the buffer size set
        // through the holder.
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }

    /**
     * Required by IVLCVout.Callback; surface creation needs no extra work here.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {
    }

    /**
     * One handler for the four player buttons and the delete strip; the strip only gets this
     * listener when the user has edit permission.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting:
                showPlaybackSpeed();
                break;
            case R.id.iv_play_pause:
                playPause();
                break;
            case R.id.iv_volume:
                muteUnMute();
                break;
            case R.id.iv_maximize:
                navigateToFullScreen();
                break;
            case R.id.rl_bottom_strip:
                // A locked recording cannot be deleted; deleting also needs a connection and a Yes
                // on the confirmation dialog.
                if (!record.isLocked()) {
                    if (NetworkUtil.isNetworkAvailable(getActivity())) {
                        AlertUtil.showAlertDialog(AlertUtil.CONFIRM_ALERT, getActivity(), getString(R.string.recording_delete_msg),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteRecordingAPICall(record.getRecordingId(), record.getCameraId());
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, getString(R.string.title_yes), getString(R.string.title_no));
                    } else {
                        AlertUtil.messageAlert(getActivity(), getString(R.string.msg_no_internet));
                    }
                } else {
                    AlertUtil.messageAlert(getContext(), getString(R.string.error_msg_deleting_locked_recording));
                }
                break;
        }
    }

    /**
     * Requests the recording file and passes a successful response to DownloadFileService, which
     * carries out the download. It returns without a message when there is no user id.
     */
    private void downloadRecordingAPICall(String recordingId, String cameraId) {
        try {
            if (mbrLoginResponse.getUserId() == null || mbrLoginResponse.getUserId().isEmpty()) {

                return;
            }
            mbrProgressBar.show();

            String url = "media/downloadrecording" +
                    "?recordingId=" + recordingId +
                    "&cameraId=" + cameraId;

            Call<ResponseBody> call = mbrApiInterface.downloadRecording("bearer " + mbrLoginResponse.getAccess_token(), url);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    mbrProgressBar.hide();
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        new DownloadFileService(getActivity(), response, false).startDownload();
                    } else {
                        // Only a 401 goes to the shared failure handler, with the HTTP status
                        // message; any other error just shows the download-failed toast.
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            RenvovoCommonUtilities.getInstance(getActivity()).checkFailureResponse(response.code(), response.message(), RecordingPreviewFragment.this, false);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    mbrProgressBar.hide();
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    Toast.makeText(getActivity(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            mbrProgressBar.hide();
            e.printStackTrace();
        }
    }

    /**
     * Deletes the recording on the server and, on success, leaves this screen.
     */
    private void deleteRecordingAPICall(final String recordingId, String cameraId) {
        try {
            if (mbrLoginResponse.getUserId() == null || mbrLoginResponse.getUserId().isEmpty()) {
                return;
            }
            mbrProgressBar.show();

            String url = "recording/DeleteRecordings" +
                    "?recordingId=" + recordingId +
                    "&cameraId=" + cameraId;

            Call<DeleteResponse> call = mbrApiInterface.deleteRecording("bearer " + mbrLoginResponse.getAccess_token(), url);
            call.enqueue(new Callback<DeleteResponse>() {
                @Override
                public void onResponse(Call<DeleteResponse> call, Response<DeleteResponse> response) {
                    mbrProgressBar.hide();
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        Toast.makeText(getActivity(), getString(R.string.recording_delete_success_msg), Toast.LENGTH_SHORT).show();
                        // Pops back only when an entry exists; with an empty back stack the
                        // fragment stays in place after the success toast.
                        FragmentManager fm = getFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            fm.popBackStack();
                        }
                    } else {
                        try {
                            RenvovoCommonUtilities commonUtilities = RenvovoCommonUtilities.getInstance(getActivity());
                            if (response == null || response.errorBody() == null) {
                                Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String str_error_response = commonUtilities.getErrorMessage(response.errorBody().string());
                            RenvovoCommonUtilities.getInstance(getActivity()).checkFailureResponse(response.code(), str_error_response, RecordingPreviewFragment.this, false);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<DeleteResponse> call, Throwable t) {
                    mbrProgressBar.hide();
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    AlertUtil.messageAlert(getContext(), getString(R.string.some_error));
                }
            });
        } catch (Exception e) {
            mbrProgressBar.hide();
            e.printStackTrace();
        }
    }

    private void showSettings() {
        View view = getLayoutInflater().inflate(R.layout.recording_setting, null);
        LinearLayout llQuality = view.findViewById(R.id.ll_quality);
        LinearLayout llPlaybackSpeed = view.findViewById(R.id.ll_playback_speed);
        TextView tvQuality = view.findViewById(R.id.tv_quality_value);
        TextView tvPlaybackSpeed = view.findViewById(R.id.tv_playback_speed_value);
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(view);
        llPlaybackSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();
    }

    /**
     * Shows the speed choices in a bottom sheet; picking one closes the sheet and applies that
     * rate.
     */
    private void showPlaybackSpeed() {
        View view = getLayoutInflater().inflate(R.layout.playback_speed, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(view);
        recyclerView.setAdapter(new PlaybackSpeedAdapter(getContext(), playbackSpeeds, new IPlaybackListener() {
            @Override
            public void onPlaybackListClick(PlaybackSpeed playbackSpeed) {
                dialog.dismiss();
                setPlaybackSpeed((float) playbackSpeed.getPlaybackSpeed());
            }
        }));
        dialog.show();
    }

    /**
     * Does nothing without a player. The rate is not stored, so a player rebuilt later by
     * createPlayer does not get it.
     */
    private void setPlaybackSpeed(float speed) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setRate(speed);
        }
    }

    /**
     * Opens full-screen playback with the camera id and the media path, bundled under "mData".
     */
    private void navigateToFullScreen() {

        Intent fullScreenIntent = new Intent(getActivity(), RecordingFullScreenActivity.class);
        Bundle extras = new Bundle();
        extras.putString("cameraId",getCameraId());
        extras.putString("mFilePath",getmFilePath());
        fullScreenIntent.putExtra("mData",extras);
        startActivity(fullScreenIntent);

        // Makes the next onResume take the rebuild branch.
        fromNextScreen = true;
    }

    /**
     * Only works on a live player; the flag flips after the volume change, so the Playing event
     * can apply it again to later players.
     */
    private void muteUnMute() {
        if (mMediaPlayer != null) {
            if (!isMute) {
                ivAudio.setImageResource(R.drawable.ic_mute);
                mMediaPlayer.setVolume(0);
            } else {
                ivAudio.setImageResource(R.drawable.ic_volume);
                mMediaPlayer.setVolume(100);
            }
            isMute = !isMute;
        }
    }

    /**
     * Pauses a playing player. Otherwise it resumes the existing player, or builds a new one when
     * it was released, for example after the end was reached.
     */
    private void playPause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            ivPlay.setImageResource(R.drawable.ic_play);
            mMediaPlayer.pause();
        } else {
            if (mMediaPlayer != null) {
                mMediaPlayer.play();
            } else {
                createPlayer(mFilePath);
            }
            ivPlay.setImageResource(R.drawable.ic_pause);
        }
    }

    /**
     * onPause always releases the player, so after a pause this normally rebuilds from mFilePath;
     * releasePlayer returns at once when nothing is held.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMediaPlayer != null && !fromNextScreen) {
            mMediaPlayer.play();
        } else {
            releasePlayer();
            createPlayer(mFilePath);
        }
        fromNextScreen = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The player and libVLC are released and the time counting stops on every pause. The next
     * onResume builds a new player from mFilePath, so playback restarts from the beginning, and its
     * Playing event starts the counting again.
     */
    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
        stopTimeCounting();
    }

    /**
     * Puts the site name back as the activity title in place of the camera name set in
     * onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mbrProgressBar.hide();
        getActivity().setTitle(record.getSiteName());
    }

    /**
     * The progress bar shown here is hidden by the Playing event, or at once if the player
     * cannot be built.
     */
    private void createPlayer(String media) {
        mbrProgressBar.show();
        try {
            // The holder is kept so setSize can set the buffer size once the video dimensions
            // arrive.
            holder = mSurface.getHolder();
            // Create a new media player
            ArrayList<String> options = new ArrayList<String>();
            // Selects OpenSL ES audio output. Time stretching keeps the audio usable when
            // setPlaybackSpeed changes the rate.
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv"); // verbosity
            libvlc = new LibVLC(options);
            holder.setKeepScreenOn(true);

            // Create media player
            mMediaPlayer = new MediaPlayer(libvlc);
            // The listener drives the ticker, the loading indicator, the mute state and the tour
            // guide from player events.
            mMediaPlayer.setEventListener(mPlayerListener);

            // Set up video output
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);

            // Registers this fragment so onNewLayout receives the video size once decoding starts.
            vout.addCallback(this);
            vout.attachViews();

            // mFilePath is parsed as a URI, so it may be a local path or a stream address.
            Media m = new Media(libvlc, Uri.parse(media));
            mMediaPlayer.setMedia(m);
            mMediaPlayer.play();
        } catch (Exception e) {
            e.printStackTrace();
            mbrProgressBar.hide();
            Toast.makeText(getContext(), "Error in creating player!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops playback and frees the native resources; calling it again afterwards does nothing.
     */
    private void releasePlayer() {
        if (libvlc == null)
            return;
        // The player is stopped and its views detached before libVLC and the player are released.
        mMediaPlayer.stop();
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        // Clearing the holder makes any setSize call that arrives late return without touching the
        // surface.
        holder = null;
        libvlc.release();
        libvlc = null;

        mMediaPlayer.release();
        mMediaPlayer = null;

        // The stored size is cleared so that a rebuilt player takes its size only from its own
        // onNewLayout.
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    /**
     * Created when the fragment is constructed and attached to each new player in createPlayer.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);

    public String getmFilePath() {
        return mFilePath;
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public RecordingListItem getRecord() {
        return record;
    }

    public void setRecord(RecordingListItem record) {
        this.record = record;
    }

    /**
     * After Constants.TOUR_GUIDE_DELAY, highlights the download menu item with a one-step guide,
     * unless the "recording_preview" tour flag is already set.
     */
    private void startTourGuide() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is checked when the delayed task runs, so a guide finished between
                // Playing events is not shown again.
                if (SharedPreferenceHelper.getTourGuidePref(getActivity(), "recording_preview", false))
                    return;
                try {
                    // Any exception while finding the menu view or building the overlay is logged
                    // and no guide is shown.
                    fShowCase_1 = new FancyShowCaseView.Builder(getActivity())
                            .focusOn(getActivity().findViewById(R.id.menu_download))
                            .closeOnTouch(false)
                            .focusBorderColor(Color.WHITE)
                            .focusBorderSize(Constants.TOUR_GUIDE_BOARDER_SIZE)
                            .customView(R.layout.tour_layout, new OnViewInflateListener() {
                                @Override
                                public void onViewInflated(@NotNull View view) {
                                    TextView tvTitle = view.findViewById(R.id.tv_title);
                                    TextView tvDesc = view.findViewById(R.id.tv_description);
                                    Button btnNext = view.findViewById(R.id.btn_next);
                                    Button btnSkip = view.findViewById(R.id.btn_skip);
                                    Button btnPrev = view.findViewById(R.id.btn_prev);
                                    // A single step: there is no previous button, and the next
                                    // button reads "Done".
                                    btnPrev.setVisibility(View.GONE);
                                    btnNext.setText(R.string.title_done);
                                    tvTitle.setText(getString(R.string.tour_download_title));
                                    tvDesc.setText(getString(R.string.tour_download_desc));
                                    btnSkip.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fShowCase_1.hide();
                                            // Skip and Done both hide the overlay and set the
                                            // flag, so the guide is shown only until one of them
                                            // is pressed.
                                            SharedPreferenceHelper.setTourGuidePref(getActivity(), "recording_preview", true);
                                        }
                                    });
                                    btnNext.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fShowCase_1.hide();
                                            SharedPreferenceHelper.setTourGuidePref(getActivity(), "recording_preview", true);
                                        }
                                    });
                                }
                            })
                            .build();
                    fShowCase_1.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Constants.TOUR_GUIDE_DELAY);
    }

    /**
     * Second guide step, focused on the player controls. Its previous button hides it and shows
     * the download step again.
     */
    private void playerControlsTour() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    fShowCase_2 = new FancyShowCaseView.Builder(getActivity())
                            .focusOn(rlPlayerControls)
                            .closeOnTouch(false)
                            .focusShape(FocusShape.ROUNDED_RECTANGLE)
                            .customView(R.layout.tour_layout, new OnViewInflateListener() {
                                @Override
                                public void onViewInflated(@NotNull View view) {
                                    TextView tvTitle = view.findViewById(R.id.tv_title);
                                    TextView tvDesc = view.findViewById(R.id.tv_description);
                                    Button btnNext = view.findViewById(R.id.btn_next);
                                    Button btnSkip = view.findViewById(R.id.btn_skip);
                                    Button btnPrev = view.findViewById(R.id.btn_prev);
                                    tvTitle.setText(getString(R.string.tour_player_controls_title));
                                    tvDesc.setVisibility(View.GONE);
                                    btnSkip.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fShowCase_2.hide();
                                            SharedPreferenceHelper.setSharedPreferenceBoolean(getActivity(), "recording_preview", true);
                                        }
                                    });
                                    btnNext.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fShowCase_2.hide();
                                            SharedPreferenceHelper.setSharedPreferenceBoolean(getActivity(), "recording_preview", true);
                                        }
                                    });
                                    btnPrev.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fShowCase_2.hide();
                                            startTourGuide();
                                        }
                                    });
                                }
                            })
                            .build();
                    fShowCase_2.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Constants.TOUR_GUIDE_DELAY);
    }

    /**
     * Hides whichever tour overlay has been created; called when the back key is released.
     */
    private void dismissTourGuide() {
        if (fShowCase_1 != null)
            fShowCase_1.hide();
        if (fShowCase_2 != null)
            fShowCase_2.hide();
    }
}
