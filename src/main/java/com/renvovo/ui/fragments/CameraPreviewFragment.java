/*
 * Shows one camera's live stream and lets the user view and change its recording and image
 * settings. When the view is built, the fragment reads the CameraPreview, camera id, name and site
 * model set on it beforehand, fills the info labels and requests the camera's current settings.
 * onResume then fetches the stream URL and builds a libVLC player on the surface, and onPause and
 * each new fetch release it again. Bottom sheets edit record mode, resolution and image settings,
 * and each change goes to the server through an APIInterface call with a bearer token. Image edits
 * collect in updatedCameraSettings, which is compared with the saved copy inside cameraPreview
 * before each update is sent.
 */
package com.renvovo.ui.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovo.R;
import com.renvovo.adapter.CameraSettingGridAdapter;
import com.renvovo.adapter.CameraSettingHorizontalListAdapter;
import com.renvovo.interfaces.IActivityFinishListener;
import com.renvovo.interfaces.ICameraSettingListener;
import com.renvovo.interfaces.IOnCameraItemClickListener;
import com.renvovo.model.CameraPreview;
import com.renvovo.model.CameraSettingModel;
import com.renvovo.model.CameraSettings;
import com.renvovo.model.LoginResponse;
import com.renvovo.model.PinToQuickViewResponse;
import com.renvovo.model.SiteListDataModel;
import com.renvovo.model.StreamUrls;
import com.renvovo.rest.APIClient;
import com.renvovo.rest.APIInterface;
import com.renvovo.ui.activities.CameraFullScreenActivity;
import com.renvovo.ui.activities.DashboardActivity;
import com.renvovo.util.AlertUtil;
import com.renvovo.util.RenvovoCommonUtilities;
import com.renvovo.util.Constants;
import com.renvovo.util.NetworkUtil;
import com.renvovo.util.ProgressBarHandler;
import com.renvovo.util.SharedPreferenceHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

import org.jetbrains.annotations.NotNull;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CameraPreviewFragment extends Fragment implements IVLCVout.Callback, View.OnClickListener, IActivityFinishListener {

    /**
     * Log tag used when a stream starts playing and when it reaches its end.
     */
    public static final String TAG = "DashboardActivity";
    /**
     * Play/pause icon. playPause swaps its image so it shows the action the next tap will perform.
     */
    private ImageView ivPlayPause;
    private ImageView ivCrop;
    private ImageView ivAudio;
    private ImageView ivRecordResolution;
    private ImageView ivRecordMode;
    private ImageView ivReboot;
    /**
     * Labels for the current recording mode and resolution. They are set from cameraPreview in
     * setViews and again after a successful update request.
     */
    private TextView tvRecordMode;
    private TextView tvRecordResolution;
    private RelativeLayout rlRecordMode;
    private RelativeLayout rlRecordRsolution;
    private RelativeLayout rlCameraReboot;
    private RelativeLayout rlCameraSettings;
    /**
     * Container of the player controls. It is the focus target of the second tour step.
     */
    private RelativeLayout rlPlayerControls;
    private ImageView ivCameraStatus;
    /**
     * Yes/No label for the pin state. It changes only after the server accepts a pin request,
     * unlike the switch, which moves as soon as it is tapped.
     */
    private TextView tvPinToSiteList;
    private TextView tvSiteName;
    private TextView tvFirmware;
    private TextView tvStatus;
    private Switch swPinToQuickView;
    /**
     * Surface that the libVLC output is attached to in createPlayer. setSize resizes it to keep
     * the video's aspect ratio.
     */
    private SurfaceView mSurface;
    /**
     * Holder of mSurface. It is taken just before createPlayer and cleared in releasePlayer, and
     * setSize does nothing while it is null.
     */
    private SurfaceHolder holder;
    /**
     * libVLC instance created for the current player. releasePlayer uses it as its guard, so it
     * must be cleared together with the player.
     */
    private LibVLC libvlc;
    /**
     * Video size reported by libVLC in onNewLayout. Both are reset to 0 on release, so setSize
     * skips resizing until the next layout arrives.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Camera id set by the caller through setCameraId. It goes into the query string of every
     * request made for this camera.
     */
    private String cameraId;
    /**
     * Logged-in user read from shared preferences in initViews. Its user id gates each request,
     * and its access token forms the bearer header.
     */
    private LoginResponse mbrLoginResponse;
    /**
     * A single progress overlay shared by all requests and by player start-up. Whichever callback
     * runs first after a show hides it.
     */
    private ProgressBarHandler mbrProgressBar;
    private APIInterface mbrApiInterface;
    /**
     * Camera data set before the view is built. Its CameraSettings act as the saved copy that
     * pending edits are compared with, and it carries the stream URLs to the full-screen activity.
     */
    private CameraPreview cameraPreview;
    private String cameraName = "";
    /**
     * Pending image settings edited in the detail sheet. It starts as an empty object, is replaced
     * by the server copy once getCameraSettings succeeds, and is sent whole by applySettings.
     */
    private CameraSettings updatedCameraSettings;
    /**
     * Set only through the one-argument constructor. When present, the recording menu item hands
     * over to it instead of opening a site detail screen.
     */
    private IOnCameraItemClickListener callbackFragment;
    /**
     * Current libVLC player, or null before the first start and after releasePlayer. muteUnMute
     * and playPause check it before use.
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * Site shown before this screen. It is passed on to the site detail screen and used in
     * onDestroy to restore the activity title.
     */
    private SiteListDataModel siteListDataModel;
    //Tour guide
    private FancyShowCaseView fShowCase_1;
    /**
     * Second tour step. dismissTourGuide hides it together with the first step when back is
     * pressed.
     */
    private FancyShowCaseView fShowCase_2;

    /**
     * Mute state kept across players. Each new player takes its volume from this flag when it
     * reports Playing.
     */
    private boolean isMute = false; //Initially unmute audio
    /**
     * Flip and mirror selections for the orientation setting. setRemainingData turns the pair into
     * one orientation constant.
     */
    private boolean isHorizontalChecked = false;
    private boolean isVerticalChecked = false;

    /**
     * Created once per fragment and attached to every new player in createPlayer.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);

    /**
     * No-argument constructor, used by createInstance and by the system when it recreates the
     * fragment.
     */
    public CameraPreviewFragment() {
    }

    /**
     * Lint's ValidFragment check is silenced for this constructor. A recreated fragment is built
     * with the no-argument constructor instead, so callbackFragment is null then and the recording
     * menu item takes its fallback path.
     */
    @SuppressLint("ValidFragment")
    public CameraPreviewFragment(IOnCameraItemClickListener callback) {
        callbackFragment = callback;
    }

    public static CameraPreviewFragment createInstance() {
        return new CameraPreviewFragment();
    }

    /**
     * Adds the camera preview menu. Its recording item is handled in onOptionsItemSelected and is
     * the target of the first tour step.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_camera_preview, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hides the search and layout-switch items. The null checks cover menus that contain neither
     * item.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItemSearch = menu.findItem(R.id.menu_camera_search_view);
        MenuItem menuItemSwitchLayout = menu.findItem(R.id.menu_switch_layout);

        if (menuItemSwitchLayout != null)
            menuItemSwitchLayout.setVisible(false);

        if (menuItemSearch != null)
            menuItemSearch.setVisible(false);
    }

    /**
     * Only the recording item is handled here. Every other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_recording: {
                // The progress bar shown here is hidden again in onDetach once this fragment is
                // popped.
                mbrProgressBar.show();
                // With a listener, the listener is told to show recordings for this camera and
                // this fragment is popped. Without one, a site detail screen filtered to this
                // camera replaces this fragment on the back stack, and it receives the site model
                // as a serializable argument.
                if (callbackFragment != null) {
                    callbackFragment.onViewRecordingClick(cameraId);
                    getFragmentManager().popBackStack();
                } else {
                    SiteDetailFragment mbrSiteDetailFragment = new SiteDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.cameraIdForFilter), cameraId);
                    bundle.putSerializable(getString(R.string.site_list_data), getSiteListDataModel());
                    mbrSiteDetailFragment.setArguments(bundle);
                    getFragmentManager().popBackStack();
                    replaceFragmentStack(R.id.content_frame, mbrSiteDetailFragment, mbrSiteDetailFragment.getClass().getName());
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Enables the options menu callbacks above for this fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Builds the view in order: views and listeners first, then labels and title from
     * cameraPreview, then a fresh empty pending-settings object and the request that will replace
     * it. Playback does not start here but in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mbrView = inflater.inflate(R.layout.fragment_camera_preview, container, false);
        initViews(mbrView);
        if (getCameraPreview() != null) {
            setViews(getCameraPreview());
            getActivity().setTitle(cameraName);
        }
        // Created empty so that setRemainingData can fill any field the server copy has not yet
        // supplied. It is replaced wholesale when getCameraSettings succeeds.
        updatedCameraSettings = new CameraSettings();
        getCameraSettings();
        return mbrView;
    }


    /**
     * Finds the views and binds their listeners. It needs cameraPreview to be set beforehand,
     * since the permission is read from it without a null check.
     */
    private void initViews(View mbrView) {

        // The user is stored under the key userdetail. Every request below reads its user id and
        // access token.
        mbrLoginResponse = SharedPreferenceHelper.getSharedPreferenceUser(getContext(), "userdetail", "");
        mbrProgressBar = new ProgressBarHandler(getContext());
        // One Retrofit service instance for all calls made by this fragment.
        mbrApiInterface = APIClient.getClient().create(APIInterface.class);

        mSurface = mbrView.findViewById(R.id.surface);
        CameraPreview mbrCameraPreview = getCameraPreview();
        String role = mbrCameraPreview.getCameraPermission();
        rlCameraSettings = mbrView.findViewById(R.id.rl_camera_settings);
        rlRecordMode = mbrView.findViewById(R.id.rl_record_mode);
        rlRecordRsolution = mbrView.findViewById(R.id.rl_record_resolution);
        rlCameraReboot = mbrView.findViewById(R.id.rl_camera_re_boot);

        rlPlayerControls = mbrView.findViewById(R.id.rl_player_controls);
        ivPlayPause = mbrView.findViewById(R.id.iv_play_pause);
        ivPlayPause.setOnClickListener(this);
        ivCameraStatus = mbrView.findViewById(R.id.iv_camera_status);
        ivCameraStatus.setOnClickListener(this);
        ivAudio = mbrView.findViewById(R.id.iv_audio);
        ivAudio.setOnClickListener(this);
        ivCrop = mbrView.findViewById(R.id.iv_crop);
        ivCrop.setOnClickListener(this);

        ivReboot = mbrView.findViewById(R.id.iv_reboot);
        ivRecordMode = mbrView.findViewById(R.id.iv_record_mode);
        ivRecordResolution = mbrView.findViewById(R.id.iv_record_resolution);
        tvPinToSiteList = mbrView.findViewById(R.id.tv_pint_to_site_list);
        tvRecordResolution = mbrView.findViewById(R.id.tv_record_resolution);
        tvRecordMode = mbrView.findViewById(R.id.tv_record_mode);

        tvSiteName = mbrView.findViewById(R.id.tv_site_name);
        tvFirmware = mbrView.findViewById(R.id.tv_firmware);
        tvStatus = mbrView.findViewById(R.id.tv_status);

        // The switch's starting state is set before its listener is attached, so showing the saved
        // value does not send a pin request.
        swPinToQuickView = mbrView.findViewById(R.id.sw_pin_to_site_list);
        if (cameraPreview != null) {
            if (cameraPreview.getPinToQuickView()) {
                swPinToQuickView.setChecked(true);
            } else {
                swPinToQuickView.setChecked(false);
            }
        }
        // Each later toggle sends the new state at once. The Yes/No label follows only when the
        // server accepts it.
        swPinToQuickView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pinToQuickView(true);
                } else {
                    pinToQuickView(false);
                }
            }
        });

        // Editing needs both a permission that matches the edit permission string, ignoring case,
        // and a status of exactly CONNECTED. Otherwise the reboot and settings rows are hidden,
        // the edit arrows are removed, and mode and resolution remain plain white text without a
        // click listener.
        if (!TextUtils.isEmpty(role) && role.equalsIgnoreCase(getString(R.string.edit_camera_permission))
                && mbrCameraPreview.getCameraStatus().equals("CONNECTED")) {
            rlCameraSettings.setOnClickListener(this);
            rlRecordMode.setOnClickListener(this);
            rlCameraReboot.setOnClickListener(this);
            rlRecordRsolution.setOnClickListener(this);
        } else {
            rlCameraReboot.setVisibility(View.GONE);
            ivRecordMode.setVisibility(View.GONE);
            tvRecordMode.setTextColor(Color.WHITE);
            ivRecordResolution.setVisibility(View.GONE);
            tvRecordResolution.setTextColor(Color.WHITE);
            rlCameraSettings.setVisibility(View.GONE);
        }

        // The root view takes focus so its key listener receives the back key.
        mbrView.setFocusableInTouchMode(true);
        mbrView.requestFocus();
        mbrView.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Releasing the back key only closes any open tour step. Returning false leaves
                // the back press to normal handling, so the screen still goes back.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
                {
                    // handle back button's click listener
                    dismissTourGuide();
                }
                return false;
            }
        });
    }

    /**
     * Fills the info area. The status icon and the pin label depend on exact matches, while the
     * other fields are shown as given.
     */
    private void setViews(CameraPreview mbrCameraPreview) {

        // This comparison is case-sensitive, unlike the permission check in initViews. Any status
        // other than exactly CONNECTED shows the disconnected icon.
        if (mbrCameraPreview.getCameraStatus().equals("CONNECTED")) {
            ivCameraStatus.setImageResource(R.drawable.ic_connected);
        } else {
            ivCameraStatus.setImageResource(R.drawable.ic_disconnected);
        }

        if (mbrCameraPreview.getPinToQuickView()) {
            tvPinToSiteList.setText(getString(R.string.title_yes));
        } else {
            tvPinToSiteList.setText(getString(R.string.title_no));
        }
        tvRecordResolution.setText(mbrCameraPreview.getReocrdResolution());
        tvRecordMode.setText(mbrCameraPreview.getRecordingMode());
        tvSiteName.setText(mbrCameraPreview.getSiteName());
        tvFirmware.setText(mbrCameraPreview.getFarmware());
        tvStatus.setText(mbrCameraPreview.getCameraStatus());
    }

    /**
     * Called by libVLC when the video size becomes known or changes. A zero width or height is
     * ignored, so the previous size and layout stay as they were.
     */
    @Override
    public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        if (width * height == 0)
            return;
        mVideoWidth = width;
        mVideoHeight = height;
        setSize(mVideoWidth, mVideoHeight);
    }

    /**
     * Rotation keeps the fragment in place. The surface is refitted to the new screen using the
     * last known video size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSize(mVideoWidth, mVideoHeight);
    }

    /**
     * No work is needed here, because the surface is attached in createPlayer.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    /**
     * Any leftover player is released before a fresh URL is fetched. Returning to the screen
     * therefore always starts a new player on the live stream.
     */
    @Override
    public void onResume() {
        super.onResume();
        releasePlayer();
        getStreamUrls(cameraId);
    }

    /**
     * Releasing on pause stops the stream whenever the screen is hidden, including when the
     * full-screen activity opens on top.
     */
    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    /**
     * Restores the site name as the activity title. siteListDataModel must have been set, since it
     * is read without a null check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().setTitle(siteListDataModel.getSiteName());
    }

    /**
     * Hides the shared progress bar only while an activity is still attached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() != null) {
            mbrProgressBar.hide();
        }
    }

    /**
     * Fits the surface into the screen at the video's aspect ratio. Example in portrait with a
     * 1080 by 1920 decor view and a 1280 by 720 video: the screen ratio of 0.5625 is below 1.778,
     * so the height becomes (int)(1080 / 1.778) = 607. The surface is laid out at 1080 by 607, and
     * its buffer stays at 1280 by 720.
     */
    private void setSize(int width, int height) {

        // Called from libVLC and configuration callbacks, which can arrive while the fragment is
        // detached or hidden.
        if (getActivity() == null || !isVisible())
            return;

        mVideoWidth = width;
        mVideoHeight = height;
        // A product of 0 or 1 means there is no real video size yet, for example after
        // releasePlayer has reset both values to 0.
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        // holder is null between releasePlayer and the next stream start.
        if (holder == null || mSurface == null)
            return;

        // get screen size
        int w = getActivity().getWindow().getDecorView().getWidth();
        int h = getActivity().getWindow().getDecorView().getHeight();
        // Right after a rotation, the decor size can lag behind the configuration. When width and
        // height disagree with the reported orientation they are swapped: a 1920 by 1080 decor
        // view while in portrait gives w 1080 and h 1920.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        // The side that is too long for the video's ratio is shrunk. In landscape at 1920 by 1080
        // with a 640 by 480 video, the screen ratio of 1.778 is not below 1.333, so the width
        // becomes (int)(1080 * 1.333) = 1440 and the surface is 1440 by 1080.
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
        // Only the layout size changes here. The surface keeps its buffer at the video size set
        // above and scales it to fit this size.
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }

    /**
     * The caller must set holder from mSurface first. The progress bar shown here is hidden by the
     * Playing event. Any exception, including one from a missing holder, hides it and shows a toast.
     */
    private void createPlayer(String url) {
        // Shown before anything is built, so the user sees loading until the Playing event
        // arrives.
        mbrProgressBar.show();
        try {
            //Create a new media player
            ArrayList<String> options = new ArrayList<>();
            // libVLC options: OpenSL ES audio output, audio time stretching and verbose logging.
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv"); // verbosity
            // Each player gets a new libVLC instance, and releasePlayer frees both of them.
            libvlc = new LibVLC(options);
            // Keeps the screen awake while the surface is shown.
            holder.setKeepScreenOn(true);

            // Initialize the media player
            mMediaPlayer = new MediaPlayer(libvlc);
            // The listener is attached before play, so the Playing and EndReached events reach
            // MyPlayerListener.
            mMediaPlayer.setEventListener(mPlayerListener);
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            // Video goes to mSurface, and this fragment receives layout changes through
            // onNewLayout. The views are attached before the media is set and play is called.
            vout.setVideoView(mSurface);
            vout.addCallback(this);
            vout.attachViews();
            // The stream URL is wrapped in a Media object for this libVLC instance.
            Media m = new Media(libvlc, Uri.parse(url));
            mMediaPlayer.setMedia(m);
            mMediaPlayer.play();

        } catch (Exception e) {
            // Any exception, including one from a null holder, ends here. The overlay is hidden
            // and a toast is shown.
            mbrProgressBar.hide();
            Toast.makeText(getContext(), "Error in creating player!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the stream path for a camera and then restarts playback with it. It is called from
     * onResume and from playPause when nothing is playing. Nothing is requested when the stored
     * user has no id.
     */
    private void getStreamUrls(String cameraId) {
        try {
            if (mbrLoginResponse.getUserId() != null && !mbrLoginResponse.getUserId().isEmpty()) {
                mbrProgressBar.show();
                // The endpoint path and its query travel as one relative string, and the token is
                // prefixed with bearer.
                Call<StreamUrls> mbrCall = mbrApiInterface.getStreamUrls("bearer " + mbrLoginResponse.getAccess_token(), "camera/getstreamurl?cameraId=" + cameraId + "&resolution=resolution");
                mbrCall.enqueue(new Callback<StreamUrls>() {
                    @Override
                    public void onResponse(Call<StreamUrls> call, Response<StreamUrls> response) {
                        // Responses that arrive after the fragment is detached or hidden are
                        // dropped before any view is touched.
                        if (getActivity() == null || !isVisible())
                            return;
                        mbrProgressBar.hide();
                        if (response.isSuccessful()) {
                            StreamUrls mbrStreamUrl = response.body();
                            // Stored on cameraPreview, so the full-screen activity, which receives
                            // cameraPreview, has the URLs too.
                            cameraPreview.setStreamUrls(mbrStreamUrl);

                            /*Get stream url*/
                            String url = mbrStreamUrl.getRtmpPath() + Constants.SLASH + mbrStreamUrl.getStreamName();
                            // The URL is the path and the stream name joined by Constants.SLASH.
                            if (url != null) {
                                Log.d(TAG, "Playing: " + url);
                                // Any player created in the meantime, for example by a second
                                // fetch, is released first, so only one player is kept.
                                releasePlayer();
                                // The holder is taken from the surface right before createPlayer,
                                // which depends on it.
                                holder = mSurface.getHolder();
                                createPlayer(url);
                            }
                        } else {
                            try {
                                // On an error status the player is released, so the surface shows
                                // nothing. The error body becomes a message that is passed to
                                // checkFailureResponse, with this fragment as the listener whose
                                // onActivityFinished can close the host activity. A missing body
                                // or a failure while reading it shows a generic toast.
                                releasePlayer();
                                RenvovoCommonUtilities mbrCommonUtilities =
                                        RenvovoCommonUtilities.getInstance(getActivity());
                                if (response != null && response.errorBody() != null) {
                                    String errorMessage = mbrCommonUtilities.getErrorMessage(response.errorBody().string());
                                    RenvovoCommonUtilities.getInstance(getActivity())
                                            .checkFailureResponse(response.code(), errorMessage, CameraPreviewFragment.this, false);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<StreamUrls> call, Throwable t) {
                        // A network failure hides the overlay and shows a generic alert.
                        if (getActivity() == null || !isVisible())
                            return;
                        mbrProgressBar.hide();
                        AlertUtil.messageAlert(getContext(), getString(R.string.some_error));
                    }
                });
            }
        } catch (Exception e) {
            // A synchronous exception while building the call is printed, and the overlay is
            // hidden.
            mbrProgressBar.hide();
            e.printStackTrace();
        }
    }

    /**
     * Tears down the current player. It returns at once when libvlc is null, so repeated calls do
     * nothing.
     */
    private void releasePlayer() {
        if (libvlc == null)
            return;
        // The order is: stop, unhook the callbacks, detach the surface, then free libVLC and the
        // player. Zeroing the size makes setSize ignore the surface until a new layout arrives.
        mMediaPlayer.stop();
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        holder = null;
        libvlc.release();
        libvlc = null;
        mMediaPlayer.release();
        mMediaPlayer = null;
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    /**
     * Routes clicks from the player controls and, when editing is allowed, from the settings rows.
     * The rows reach this method only if initViews attached this listener to them.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_camera_settings) {
            showBottomCameraSettingsSheetDialog();
        } else if (id == R.id.rl_camera_re_boot) {
            // A reboot asks for confirmation first and is sent only after Yes. Without a network,
            // a message is shown instead.
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                AlertUtil.showAlertDialog(AlertUtil.CONFIRM_ALERT, getActivity(), getString(R.string.reboot_camera_confirmation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reBootCamera();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.title_yes), getString(R.string.title_no));
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertUtil.messageAlert(getContext(), getString(R.string.msg_no_internet));
                    }
                });
            }

        } else if (id == R.id.rl_record_resolution) {
            showBottomRecordResolutionSheetDialog();
        } else if (id == R.id.rl_record_mode) {
            showBottomRecordModeSheetDialog();
        } else if (id == R.id.iv_play_pause) {
            // Play/pause, mute and full-screen clicks are handled whatever the permission is.
            playPause();
        } else if (id == R.id.iv_audio) {
            muteUnMute();
        } else if (id == R.id.iv_crop) {
            navigateToFullScreen();
        }
    }

    /**
     * Opens the full-screen player. The camera id and the serializable CameraPreview go into a
     * Bundle stored under the extra mData, so the activity must read that Bundle first.
     */
    private void navigateToFullScreen() {
        Intent mbrIntent = new Intent(getActivity(), CameraFullScreenActivity.class);
        Bundle mData = new Bundle();
        mData.putString("cameraId", getCameraId());
        mData.putSerializable("cameraPreview", getCameraPreview());

        mbrIntent.putExtra("mData", mData);
        startActivity(mbrIntent);
    }

    /**
     * Replaces the content with the given fragment and adds it to the back stack under its tag.
     * commitAllowingStateLoss lets this run after state is saved, but the change is then lost if
     * the activity is later restored. The host must be a DashboardActivity for the cast that
     * follows.
     */
    protected void replaceFragmentStack(int resId, Fragment fragment, String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(resId, fragment, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
        ((DashboardActivity) getActivity()).showUpButton(true);
    }

    /**
     * Toggles the volume between 0 and 100, only while a player exists. Example: with isMute
     * false, the volume is set to 0 and the mute icon is shown, and then isMute becomes true. The
     * next Playing event applies the flag again.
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
     * Pausing keeps the current player. Resuming does not continue that player: a fresh stream URL
     * is fetched and a new player replaces the paused one, so playback rejoins the live stream.
     */
    private void playPause() {
        // the player is released when the stream ends, so it may be null here
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            ivPlayPause.setImageResource(R.drawable.ic_play);
            mMediaPlayer.pause();
        } else {
            ivPlayPause.setImageResource(R.drawable.ic_pause);
            getStreamUrls(cameraId);
        }
    }

    /**
     * Listener method passed to checkFailureResponse. It closes the host activity if one is still
     * attached.
     */
    @Override
    public void onActivityFinished() {

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Camera id used by the requests and the sheets.
     */
    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Shows a bottom sheet for the recording resolution. The current value is preselected first
     * and the listener attached afterwards, so the preselection sends nothing. Each later pick
     * sends an update, and the sheet is dismissed when it succeeds.
     */
    public void showBottomRecordResolutionSheetDialog() {
        View view = getLayoutInflater().inflate(R.layout.camera_bottom_record_resolution, null);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        RadioGroup rgRecordResolution = view.findViewById(R.id.rg_record_resolution);
        RadioButton rbHigh = view.findViewById(R.id.rb_high);
        RadioButton rbMedium = view.findViewById(R.id.rb_medium);
        RadioButton rbLow = view.findViewById(R.id.rb_low);
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(view);
        dialog.show();

        // Matching ignores case on both sides. A value that matches none of the three titles
        // leaves every button unchecked.
        if (getCameraPreview() != null) {
            if (getCameraPreview().getReocrdResolution().toLowerCase().equals(getString(R.string.title_record_resolution_high).toLowerCase())) {
                rbHigh.setChecked(true);
            } else if (getCameraPreview().getReocrdResolution().toLowerCase().equals(getString(R.string.title_record_resolution_medium).toLowerCase())) {
                rbMedium.setChecked(true);
            } else if (getCameraPreview().getReocrdResolution().toLowerCase().equals(getString(R.string.title_record_resolution_low).toLowerCase())) {
                rbLow.setChecked(true);
            }
        }

        rgRecordResolution.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each pick needs a camera id and a network connection. The localized title is the
                // value sent and stored.
                if (checkedId == R.id.rb_high) {
                    if (getCameraId() != null) {
                        if (NetworkUtil.isNetworkAvailable(getContext())) {
                            // The button is already checked by the tap. Setting the same state
                            // again does not notify the group a second time.
                            rbHigh.setChecked(true);
                            updateRecordResolution(getString(R.string.title_record_resolution_high), getCameraId(), dialog);
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertUtil.messageAlert(getContext(), getString(R.string.msg_no_internet));
                                }
                            });
                        }
                    }
                } else if (checkedId == R.id.rb_medium) {
                    if (getCameraId() != null) {
                        if (NetworkUtil.isNetworkAvailable(getContext())) {
                            rbMedium.setChecked(true);
                            updateRecordResolution(getString(R.string.title_record_resolution_medium), getCameraId(), dialog);
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertUtil.messageAlert(getContext(), getString(R.string.msg_no_internet));
                                }
                            });
                        }
                    }
                } else if (checkedId == R.id.rb_low) {
                    if (getCameraId() != null) {
                        if (NetworkUtil.isNetworkAvailable(getContext())) {
                            rbLow.setChecked(true);
                            updateRecordResolution(getString(R.string.title_record_resolution_low), getCameraId(), dialog);
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertUtil.messageAlert(getContext(), getString(R.string.msg_no_internet));
                                }
                            });
                        }
                    }
                }
            }
        });

        // Cancel closes the sheet without sending anything.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Recording mode sheet, built like the resolution sheet. The current mode is preselected by a
     * case-insensitive match against four titles, and the listener is attached afterwards, so only
     * user picks call updateRecordMode.
     */
    public void showBottomRecordModeSheetDialog() {
        View view = getLayoutInflater().inflate(R.layout.camera_bottom_record_mode, null);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        RadioGroup rgRecordMode = view.findViewById(R.id.rg_record_mode);
        RadioButton rbDontRecord = view.findViewById(R.id.rb_dont_record);
        RadioButton rbAlwaysRecord = view.findViewById(R.id.rb_always_record);
        RadioButton rbonlyMotion = view.findViewById(R.id.rb_only_motion);
        RadioButton rbonSchedule = view.findViewById(R.id.rb_on_schedule);
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(view);
        dialog.show();

        if (getCameraPreview() != null) {
            if (getCameraPreview().getRecordingMode().toLowerCase().equals(getString(R.string.title_record_mode_dont_record).toLowerCase())) {
                rbDontRecord.setChecked(true);
            } else if (getCameraPreview().getRecordingMode().toLowerCase().equals(getString(R.string.title_record_mode_always_record).toLowerCase())) {
                rbAlwaysRecord.setChecked(true);
            } else if (getCameraPreview().getRecordingMode().toLowerCase().equals(getString(R.string.title_record_mode_only_motion).toLowerCase())) {
                rbonlyMotion.setChecked(true);
            } else if (getCameraPreview().getRecordingMode().toLowerCase().equals(getString(R.string.title_record_mode_on_schedule).toLowerCase())) {
                rbonSchedule.setChecked(true);
            }
        }

        rgRecordMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_dont_record) {
                    if (getCameraId() != null) {
                        if (NetworkUtil.isNetworkAvailable(getContext())) {
                            rbDontRecord.setChecked(true);
                            // The mode title is sent as given, without lowercasing, unlike the
                            // resolution.
                            updateRecordMode(getString(R.string.title_record_mode_dont_record), getCameraId(), dialog);
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertUtil.messageAlert(getContext(), getString(R.string.msg_no_internet));
                                }
                            });
                        }
                    }
                } else if (checkedId == R.id.rb_always_record) {
                    if (getCameraId() != null) {
                        if (NetworkUtil.isNetworkAvailable(getContext())) {
                            rbAlwaysRecord.setChecked(true);
                            updateRecordMode(getString(R.string.title_record_mode_always_record), getCameraId(), dialog);
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertUtil.messageAlert(getContext(), getString(R.string.msg_no_internet));
                                }
                            });

                        }
                    }
                } else if (checkedId == R.id.rb_only_motion) {
                    if (getCameraId() != null) {
                        if (NetworkUtil.isNetworkAvailable(getContext())) {
                            rbonlyMotion.setChecked(true);
                            updateRecordMode(getString(R.string.title_record_mode_only_motion), getCameraId(), dialog);
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertUtil.messageAlert(getContext(), getString(R.string.msg_no_internet));
                                }
                            });
                        }
                    }
                } else if (checkedId == R.id.rb_on_schedule) {
                    if (getCameraId() != null) {
                        if (NetworkUtil.isNetworkAvailable(getContext())) {
                            rbonSchedule.setChecked(true);
                            updateRecordMode(getString(R.string.title_record_mode_on_schedule), getCameraId(), dialog);
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertUtil.messageAlert(getContext(), getString(R.string.msg_no_internet));
                                }
                            });
                        }
                    }
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Grid of all image settings. Tapping a tile opens the detail sheet at that tile's index and
     * closes the grid. Reset asks the adapter to reset its items and the server to restore the
     * defaults.
     */
    public void showBottomCameraSettingsSheetDialog() {
        View view = getLayoutInflater().inflate(R.layout.camera_bottom_settings, null);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvReset = view.findViewById(R.id.tv_reset_all);
        GridView gridView = view.findViewById(R.id.gridView1);
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        // Outside touches do not close the sheet, and the dim is cleared so the live video behind
        // it stays visible.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();

        // Built by getCameraListModel, the same source the detail sheet uses, so the index passed
        // on points to the same setting there.
        List<CameraSettingModel> list = getCameraListModel();
        CameraSettingGridAdapter settingAdapter = new CameraSettingGridAdapter(getContext(), list, new ICameraSettingListener() {
            @Override
            public void onCameraSettingClick(CameraSettingModel cameraSettingModel, int position) {
                showBottomCameraSettingDetailDialog(cameraSettingModel, position);
                dialog.dismiss();
            }
        });

        gridView.setAdapter(settingAdapter);
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset request needs a camera id. Without one, the adapter is reset but the
                // sheet stays open.
                if (settingAdapter != null) {
                    settingAdapter.resetAll();
                }
                if (getCameraId() != null) {
                    resetCameraSettings();
                    dialog.dismiss();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Detail sheet for one setting, with a horizontal list for moving between settings. Current
     * choices are highlighted from the pending settings, while orientation comes from the saved
     * copy. Every button tap or slider release sends the full pending object through
     * applySettings, and the item at position is selected automatically after a short delay.
     */
    public void showBottomCameraSettingDetailDialog(CameraSettingModel model, int position) {
        // Settings not loaded yet, e.g. when the settings request failed, show the saved values.
        setRemainingData(updatedCameraSettings);
        View view = getLayoutInflater().inflate(R.layout.camera_bottom_setting_2, null);
        TextView tvTitleSetting = view.findViewById(R.id.tv_title_setting);
        LinearLayout llDetailWithProgress = view.findViewById(R.id.ll_detail_with_progress);
        LinearLayout llDetailOntation = view.findViewById(R.id.ll_detail_orientation);
        LinearLayout llDetailInfrared = view.findViewById(R.id.ll_detail_infrared);
        LinearLayout llDetailWdr = view.findViewById(R.id.ll_detail_wdr);
        LinearLayout llDetailAeMode = view.findViewById(R.id.ll_detail_ae_mode);
        LinearLayout llDistortionCorrection = view.findViewById(R.id.ll_detail_distortion_correction);

        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvApply = view.findViewById(R.id.tv_apply);
        SeekBar seekBar = view.findViewById(R.id.seekBar1);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview1);

        //WDR Views
        Button btnWdrV1 = view.findViewById(R.id.btn_lowest);
        Button btnWdrV2 = view.findViewById(R.id.btn_low);
        Button btnWdrV3 = view.findViewById(R.id.btn_mid);
        Button btnWdrV4 = view.findViewById(R.id.btn_high);

        // A switch on a null String throws, so this relies on setRemainingData having supplied the
        // WDR value. Values 0 to 2 mark the first three buttons, and anything else, including 3,
        // marks the fourth.
        switch (updatedCameraSettings.getWdr()) {
            case "0":
                btnWdrV1.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                break;
            case "1":
                btnWdrV2.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                break;
            case "2":
                btnWdrV3.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                break;
            default:
                btnWdrV4.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                break;
        }

        //AEMode Views
        Button btnAuto = view.findViewById(R.id.btn_ae_mode_auto);
        Button btn50Hz = view.findViewById(R.id.btn_50_hz);
        Button btn60Hz = view.findViewById(R.id.btn_60_hz);
        // auto and flick50 mark their own buttons. Any other value, such as flick60, marks 60 Hz.
        switch (updatedCameraSettings.getAeMode()) {
            case "auto":
                btnAuto.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                break;
            case "flick50":
                btn50Hz.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                break;
            default:
                btn60Hz.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                break;
        }

        //Orientation Views
        LinearLayout llOrientationView = view.findViewById(R.id.ll_orientation_lbl_view);
        ImageView ivHorizontal = view.findViewById(R.id.iv_horizontal);
        ImageView ivVertical = view.findViewById(R.id.iv_vertical);
        // The orientation flags start from the saved copy in cameraPreview, not from the pending
        // object. They are fields so that setRemainingData can read them. In the single-flag
        // branches only the selected icon is set, and the other keeps the layout's default image.
        int orientation = cameraPreview.getCameraSettings().getOrientation();
        if (orientation == Constants.BOTH_ORIENTATION) {
            isVerticalChecked = true;
            isHorizontalChecked = true;
            ivHorizontal.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_flipped_selected));
            ivVertical.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_mirrored_selected));
        } else if (orientation == Constants.HORIZONTAL_ORIENTATION) {
            isVerticalChecked = false;
            isHorizontalChecked = true;
            ivHorizontal.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_flipped_selected));
        } else if (orientation == Constants.VERTICAL_ORIENTATION) {
            isVerticalChecked = true;
            isHorizontalChecked = false;
            ivVertical.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_mirrored_selected));
        } else {
            isVerticalChecked = false;
            isHorizontalChecked = false;
            ivHorizontal.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_flipped));
            ivVertical.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_mirrored));
        }

        //Infrared Views
        Button btnInfraredAuto = view.findViewById(R.id.btn_auto);
        Button btnInfraredOn = view.findViewById(R.id.btn_on);
        Button btnInfraredOff = view.findViewById(R.id.btn_off);

        // Level choices for the infrared auto mode. They are shown only after the Auto button is
        // pressed.
        RadioGroup rgAuto = view.findViewById(R.id.rg_auto);

        // auto and on mark their own buttons, and anything else marks Off.
        switch (updatedCameraSettings.getInfraredMode()) {
            case "auto":
                btnInfraredAuto.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));

                break;
            case "on":
                btnInfraredOn.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                break;
            default:
                btnInfraredOff.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                break;
        }

        //Distortion Correction Views
        Button btnDisCorrectOn = view.findViewById(R.id.btn_dc_on);
        Button btnDisCorrectOff = view.findViewById(R.id.btn_dc_off);

        // A value of 0 marks On and anything else marks Off, matching the 0 stored by the On
        // button and the 1 stored by the Off button below.
        if (updatedCameraSettings.getDistortionCorrection().equals("0")) {
            btnDisCorrectOn.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
        } else {
            btnDisCorrectOff.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // A second list from getCameraListModel, in the same order as the grid, so position
        // selects the tile that was tapped.
        List<CameraSettingModel> list = getCameraListModel();
        // Runs for each tap in the horizontal list and for the delayed automatic click. It stamps
        // the camera id on the pending settings, shows the chosen title, makes one detail panel
        // visible and hides the rest, and binds that panel's controls. Binding again on each tap
        // replaces the previous listeners.
        ICameraSettingListener settingListener = new ICameraSettingListener() {
            @Override
            public void onCameraSettingClick(CameraSettingModel cameraSettingModel, int position) {
                updatedCameraSettings.setCameraId(getCameraId());
                tvTitleSetting.setVisibility(View.VISIBLE);
                tvTitleSetting.setText(cameraSettingModel.getSettingParameter());

                if (cameraSettingModel.getSettingParameter().equals(getString(R.string.camera_setting_orientation))) {
                    llDetailWithProgress.setVisibility(View.GONE);
                    llDetailInfrared.setVisibility(View.GONE);
                    llDetailWdr.setVisibility(View.GONE);
                    llDetailAeMode.setVisibility(View.GONE);
                    llDistortionCorrection.setVisibility(View.GONE);
                    llDetailOntation.setVisibility(View.VISIBLE);

                    // Each tap flips one flag, updates its icon and sends at once. Example: with
                    // only horizontal set, tapping vertical makes both flags true, which
                    // setRemainingData turns into BOTH_ORIENTATION.
                    ivHorizontal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isHorizontalChecked = !isHorizontalChecked;
                            if (isHorizontalChecked) {
                                ivHorizontal.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_flipped_selected));
                            } else {
                                ivHorizontal.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_flipped));
                            }
                            applySettings();
                        }
                    });

                    ivVertical.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isVerticalChecked = !isVerticalChecked;
                            if (isVerticalChecked) {
                                ivVertical.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_mirrored_selected));
                            } else {
                                ivVertical.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_mirrored));
                            }
                            applySettings();
                        }
                    });
                } else if (cameraSettingModel.getSettingParameter().equals(getString(R.string.camera_setting_infrared))) {
                    llDetailWithProgress.setVisibility(View.GONE);
                    llDetailWdr.setVisibility(View.GONE);
                    llDetailAeMode.setVisibility(View.GONE);
                    llDistortionCorrection.setVisibility(View.GONE);
                    llDetailOntation.setVisibility(View.GONE);
                    llDetailInfrared.setVisibility(View.VISIBLE);

                    // Auto only changes the pending mode and shows the levels. Nothing is sent
                    // until a level is pressed or another setting is applied.
                    btnInfraredAuto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnInfraredAuto.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                            btnInfraredOn.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            btnInfraredOff.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            updatedCameraSettings.setInfraredMode("auto");
                            rgAuto.setVisibility(View.VISIBLE);
                            // Preselects the stored level: 0 is low, 1 is medium, 2 is high, and
                            // anything else is low. These are programmatic checks, which the level
                            // listener below ignores.
                            switch (updatedCameraSettings.getInfraredValue()) {
                                case "0":
                                    rgAuto.check(R.id.rb_low);
                                    break;
                                case "1":
                                    rgAuto.check(R.id.rb_medium);
                                    break;
                                case "2":
                                    rgAuto.check(R.id.rb_high);
                                    break;
                                default:
                                    rgAuto.check(R.id.rb_low);
                                    break;
                            }
                        }
                    });

                    // The level listener is bound each time infrared is chosen, and each binding
                    // replaces the one before.
                    rgAuto.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // isPressed is true only while a touch is in progress, so the checks
                            // made by the Auto button do not send a request. Example: a user tap
                            // on medium stores 1 and applies it.
                            if (group.findViewById(R.id.rb_high).isPressed() && checkedId == R.id.rb_high) {
                                updatedCameraSettings.setInfraredValue("2");
                                applySettings();
                            } else if (group.findViewById(R.id.rb_medium).isPressed() && checkedId == R.id.rb_medium) {
                                updatedCameraSettings.setInfraredValue("1");
                                applySettings();
                            } else if (group.findViewById(R.id.rb_low).isPressed() && checkedId == R.id.rb_low) {
                                updatedCameraSettings.setInfraredValue("0");
                                applySettings();
                            }
                        }
                    });

                    // On stores the mode together with level 1, and Off stores it with level 0.
                    // Both hide the auto levels and apply at once.
                    btnInfraredOn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnInfraredOn.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                            btnInfraredAuto.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            btnInfraredOff.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            rgAuto.setVisibility(View.GONE);
                            updatedCameraSettings.setInfraredMode("on");
                            updatedCameraSettings.setInfraredValue("1");
                            applySettings();
                        }
                    });

                    btnInfraredOff.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnInfraredOff.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                            btnInfraredOn.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            btnInfraredAuto.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            rgAuto.setVisibility(View.GONE);
                            updatedCameraSettings.setInfraredMode("off");
                            updatedCameraSettings.setInfraredValue("0");
                            applySettings();
                        }
                    });
                } else if (cameraSettingModel.getSettingParameter().equals(getString(R.string.camera_setting_wdr))) {
                    llDetailWithProgress.setVisibility(View.GONE);
                    llDetailInfrared.setVisibility(View.GONE);
                    llDetailAeMode.setVisibility(View.GONE);
                    llDistortionCorrection.setVisibility(View.GONE);
                    llDetailOntation.setVisibility(View.GONE);
                    llDetailWdr.setVisibility(View.VISIBLE);

                    // Each WDR button highlights itself, clears the other three, stores its level
                    // from 0 to 3 and applies at once.
                    btnWdrV1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnWdrV1.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                            btnWdrV2.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            btnWdrV3.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            btnWdrV4.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            updatedCameraSettings.setWdr("0");
                            applySettings();
                        }
                    });

                    btnWdrV2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnWdrV2.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                            btnWdrV1.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            btnWdrV3.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            btnWdrV4.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            updatedCameraSettings.setWdr("1");
                            applySettings();
                        }
                    });

                    btnWdrV3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnWdrV3.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                            btnWdrV1.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            btnWdrV2.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            btnWdrV4.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            updatedCameraSettings.setWdr("2");
                            applySettings();
                        }
                    });

                    btnWdrV4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnWdrV4.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                            btnWdrV1.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            btnWdrV2.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            btnWdrV3.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            updatedCameraSettings.setWdr("3");
                            applySettings();
                        }
                    });

                } else if (cameraSettingModel.getSettingParameter().equals(getString(R.string.camera_setting_ae_mode))) {
                    llDetailWithProgress.setVisibility(View.GONE);
                    llDetailInfrared.setVisibility(View.GONE);
                    llDetailWdr.setVisibility(View.GONE);
                    llDistortionCorrection.setVisibility(View.GONE);
                    llDetailOntation.setVisibility(View.GONE);
                    llDetailAeMode.setVisibility(View.VISIBLE);

                    // The AE buttons store auto, flick50 or flick60 and apply immediately.
                    btnAuto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnAuto.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                            btn50Hz.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            btn60Hz.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            updatedCameraSettings.setAeMode("auto");
                            applySettings();
                        }
                    });

                    btn50Hz.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn50Hz.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                            btnAuto.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            btn60Hz.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            updatedCameraSettings.setAeMode("flick50");
                            applySettings();
                        }
                    });

                    btn60Hz.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btn60Hz.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                            btnAuto.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            btn50Hz.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            updatedCameraSettings.setAeMode("flick60");
                            applySettings();
                        }
                    });

                } else if (cameraSettingModel.getSettingParameter().equals(getString(R.string.camera_setting_distortion_correction))) {
                    llDetailWithProgress.setVisibility(View.GONE);
                    llDetailInfrared.setVisibility(View.GONE);
                    llDetailWdr.setVisibility(View.GONE);
                    llDetailAeMode.setVisibility(View.GONE);
                    llDetailOntation.setVisibility(View.GONE);
                    llDistortionCorrection.setVisibility(View.VISIBLE);

                    // Distortion correction: On stores 0 and Off stores 1, each applied at once.
                    btnDisCorrectOn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnDisCorrectOn.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                            btnDisCorrectOff.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            updatedCameraSettings.setDistortionCorrection("0");
                            applySettings();
                        }
                    });

                    btnDisCorrectOff.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnDisCorrectOff.setBackground(getResources().getDrawable(R.drawable.btn_active_background, null));
                            btnDisCorrectOn.setBackground(getResources().getDrawable(R.drawable.button_with_boarder, null));
                            updatedCameraSettings.setDistortionCorrection("1");
                            applySettings();
                        }
                    });

                } else {
                    // The slider settings share one SeekBar. Its start value is the pending value
                    // when that is non-empty, and the saved value otherwise; either one must parse
                    // as an integer, or parseInt throws.
                    if (cameraSettingModel.getSettingParameter().equals(getString(R.string.camera_setting_brightness))) {
                        if (updatedCameraSettings != null && !TextUtils.isEmpty(updatedCameraSettings.getBrightness())) {
                            seekBar.setProgress(Integer.parseInt(updatedCameraSettings.getBrightness()));
                        } else {
                            seekBar.setProgress(Integer.parseInt(cameraPreview.getCameraSettings().getBrightness()));
                        }

                    } else if (cameraSettingModel.getSettingParameter().equals(getString(R.string.camera_setting_contrast))) {
                        if (updatedCameraSettings != null && !TextUtils.isEmpty(updatedCameraSettings.getContrast())) {
                            seekBar.setProgress(Integer.parseInt(updatedCameraSettings.getContrast()));
                        } else {
                            seekBar.setProgress(Integer.parseInt(cameraPreview.getCameraSettings().getContrast()));
                        }
                    } else if (cameraSettingModel.getSettingParameter().equals(getString(R.string.camera_setting_hue))) {
                        if (updatedCameraSettings != null && !TextUtils.isEmpty(updatedCameraSettings.getHue())) {
                            seekBar.setProgress(Integer.parseInt(updatedCameraSettings.getHue()));
                        } else {
                            seekBar.setProgress(Integer.parseInt(cameraPreview.getCameraSettings().getHue()));
                        }
                    } else if (cameraSettingModel.getSettingParameter().equals(getString(R.string.camera_setting_saturation))) {
                        if (updatedCameraSettings != null && !TextUtils.isEmpty(updatedCameraSettings.getSaturation())) {
                            seekBar.setProgress(Integer.parseInt(updatedCameraSettings.getSaturation()));
                        } else {
                            seekBar.setProgress(Integer.parseInt(cameraPreview.getCameraSettings().getSaturation()));
                        }
                    } else if (cameraSettingModel.getSettingParameter().equals(getString(R.string.camera_setting_denoise))) {
                        if (updatedCameraSettings != null && !TextUtils.isEmpty(updatedCameraSettings.getDenoise())) {
                            seekBar.setProgress(Integer.parseInt(updatedCameraSettings.getDenoise()));
                        } else {
                            seekBar.setProgress(Integer.parseInt(cameraPreview.getCameraSettings().getDenoise()));
                        }
                    } else if (cameraSettingModel.getSettingParameter().equals(getString(R.string.camera_setting_sharpness))) {
                        if (updatedCameraSettings != null && !TextUtils.isEmpty(updatedCameraSettings.getSharpness())) {
                            seekBar.setProgress(Integer.parseInt(updatedCameraSettings.getSharpness()));
                        } else {
                            seekBar.setProgress(Integer.parseInt(cameraPreview.getCameraSettings().getSharpness()));
                        }
                    }
                    // The slider panel is shown last, after its start value is set.
                    llDetailInfrared.setVisibility(View.GONE);
                    llDetailWdr.setVisibility(View.GONE);
                    llDetailAeMode.setVisibility(View.GONE);
                    llDistortionCorrection.setVisibility(View.GONE);
                    llDetailOntation.setVisibility(View.GONE);
                    llDetailWithProgress.setVisibility(View.VISIBLE);
                    // Only the release of a drag sends anything. The progress at that moment is
                    // stored as text under the setting this tap selected, then applied, and moves
                    // in between send nothing.
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar1) {
                            if (cameraSettingModel.getSettingParameter().equals(getString(R.string.camera_setting_brightness))) {
                                updatedCameraSettings.setBrightness(String.valueOf(seekBar1.getProgress()));
                            } else if (cameraSettingModel.getSettingParameter().equals(getString(R.string.camera_setting_contrast))) {
                                updatedCameraSettings.setContrast(String.valueOf(seekBar1.getProgress()));
                            } else if (cameraSettingModel.getSettingParameter().equals(getString(R.string.camera_setting_hue))) {
                                updatedCameraSettings.setHue(String.valueOf(seekBar1.getProgress()));
                            } else if (cameraSettingModel.getSettingParameter().equals(getString(R.string.camera_setting_saturation))) {
                                updatedCameraSettings.setSaturation(String.valueOf(seekBar1.getProgress()));
                            } else if (cameraSettingModel.getSettingParameter().equals(getString(R.string.camera_setting_denoise))) {
                                updatedCameraSettings.setDenoise(String.valueOf(seekBar1.getProgress()));
                            } else if (cameraSettingModel.getSettingParameter().equals(getString(R.string.camera_setting_sharpness))) {
                                updatedCameraSettings.setSharpness(String.valueOf(seekBar1.getProgress()));
                            }
                            applySettings();
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar1) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar1, int progress, boolean fromUser) {
                        }
                    });
                }
            }
        };

        // The list scrolls to the chosen index so the delayed click below can find its row already
        // laid out.
        CameraSettingHorizontalListAdapter adapter = new CameraSettingHorizontalListAdapter(getContext(), list, settingListener);
        recyclerView.setAdapter(adapter);
        recyclerView.getLayoutManager().scrollToPosition(position);

        // select the chosen setting once the list has laid out its items
        // If the view holder at that position is still not laid out after 50 ms,
        // findViewHolderForAdapterPosition returns null. In that case nothing is selected and the
        // user has to tap an item. performClick stands in for the user's tap on the item.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null && recyclerView.findViewHolderForAdapterPosition(position) != null) {
                    recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                }
            }
        }, 50);


        // Placeholder listener that only records progress locally. It is set synchronously, before
        // the delayed click runs settingListener, which replaces it with the sending listener for
        // slider settings.
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress = progresValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        // The sheet is created and shown only after all views are bound. Like the grid, it ignores
        // outside touches and leaves the video undimmed.
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();

        // Cancel only closes the sheet; changes already applied stay sent.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Fills any missing pending field, then sends only when CameraSettings.equals reports a
     * difference from the saved copy. Otherwise a no-changes toast is shown. The saved copy must
     * exist, since it is read without a check.
     */
    private void applySettings() {
        if (updatedCameraSettings != null) {
            setRemainingData(updatedCameraSettings);
        }

        if (updatedCameraSettings != null && !cameraPreview.getCameraSettings().equals(updatedCameraSettings)) {
            updateCameraSettings(updatedCameraSettings);
        } else {
            Toast.makeText(getContext(), getString(R.string.no_changes_detected), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Copies each field that is still null from the saved settings, so a partly filled object is
     * sent whole. Orientation is the exception and is always recomputed from the two flags. Any
     * exception, for example from a missing saved copy, stops the remaining steps and is only
     * printed.
     */
    private void setRemainingData(CameraSettings cameraSettings) {
        try {

            if (cameraSettings.getWdr() == null) {
                cameraSettings.setWdr(cameraPreview.getCameraSettings().getWdr());
            }

            if (cameraSettings.getAeMode() == null) {
                cameraSettings.setAeMode(cameraPreview.getCameraSettings().getAeMode());
            }

            if (cameraSettings.getHue() == null) {
                cameraSettings.setHue(cameraPreview.getCameraSettings().getHue());
            }

            if (cameraSettings.getDenoise() == null) {
                cameraSettings.setDenoise(cameraPreview.getCameraSettings().getDenoise());
            }

            if (cameraSettings.getSharpness() == null) {
                cameraSettings.setSharpness(cameraPreview.getCameraSettings().getSharpness());
            }

            if (cameraSettings.getBrightness() == null) {
                cameraSettings.setBrightness(cameraPreview.getCameraSettings().getBrightness());
            }

            if (cameraSettings.getContrast() == null) {
                cameraSettings.setContrast(cameraPreview.getCameraSettings().getContrast());
            }

            if (cameraSettings.getSaturation() == null) {
                cameraSettings.setSaturation(cameraPreview.getCameraSettings().getSaturation());
            }

            if (cameraSettings.getDistortionCorrection() == null) {
                cameraSettings.setDistortionCorrection(cameraPreview.getCameraSettings().getDistortionCorrection());
            }

            if (cameraSettings.getInfraredMode() == null) {
                cameraSettings.setInfraredMode(cameraPreview.getCameraSettings().getInfraredMode());
            }

            if (cameraSettings.getInfraredValue() == null) {
                cameraSettings.setInfraredValue(cameraPreview.getCameraSettings().getInfraredValue());
            }

            // Both flags are tested first, because the single-flag branches would also match that
            // case. Example: horizontal true and vertical false gives HORIZONTAL_ORIENTATION, and
            // neither flag gives NORMAL_ORIENTATION.
            if (isHorizontalChecked && isVerticalChecked) {
                cameraSettings.setOrientation(Constants.BOTH_ORIENTATION);
            } else if (isHorizontalChecked) {
                cameraSettings.setOrientation(Constants.HORIZONTAL_ORIENTATION);
            } else if (isVerticalChecked) {
                cameraSettings.setOrientation(Constants.VERTICAL_ORIENTATION);
            } else {
                cameraSettings.setOrientation(Constants.NORMAL_ORIENTATION);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting tiles in a fixed order, indexes 0 to 10: brightness, contrast, hue, saturation,
     * denoise and sharpness, then WDR, AE mode, orientation, infrared and distortion correction.
     * Both sheets index into this order, and settingListener dispatches on these same titles, so a
     * renamed title must be matched there too.
     */
    private List<CameraSettingModel> getCameraListModel() {
        List<CameraSettingModel> list = new ArrayList<CameraSettingModel>();

        list.add(new CameraSettingModel(R.drawable.ic_brightness, getString(R.string.camera_setting_brightness)));
        list.add(new CameraSettingModel(R.drawable.ic_contrast, getString(R.string.camera_setting_contrast)));
        list.add(new CameraSettingModel(R.drawable.ic_hue, getString(R.string.camera_setting_hue)));
        list.add(new CameraSettingModel(R.drawable.ic_saturation, getString(R.string.camera_setting_saturation)));
        list.add(new CameraSettingModel(R.drawable.ic_denoise, getString(R.string.camera_setting_denoise)));
        list.add(new CameraSettingModel(R.drawable.ic_sharpness, getString(R.string.camera_setting_sharpness)));
        list.add(new CameraSettingModel(R.drawable.ic_wdr, getString(R.string.camera_setting_wdr)));
        list.add(new CameraSettingModel(R.drawable.ic_ae_mode, getString(R.string.camera_setting_ae_mode)));
        list.add(new CameraSettingModel(R.drawable.ic_orientation, getString(R.string.camera_setting_orientation)));
        list.add(new CameraSettingModel(R.drawable.ic_infrared, getString(R.string.camera_setting_infrared)));
        list.add(new CameraSettingModel(R.drawable.ic_distortion_correction, getString(R.string.camera_setting_distortion_correction)));

        return list;
    }


    /**
     * Must be called before the view is created, since initViews and setViews read it without a
     * check.
     */
    public void setCameraPreview(CameraPreview camPreview) {
        cameraPreview = camPreview;
    }

    public CameraPreview getCameraPreview() {
        return cameraPreview;
    }


    /**
     * Sends a new recording mode for a camera, with the mode text placed in the query as given. On
     * success the saved mode and the label take that text and the sheet closes. Errors go through
     * the shared failure handling, and the sheet stays open.
     */
    public void updateRecordMode(final String recordingMode, String cameraId, final BottomSheetDialog dialog) {
        try {
            if (mbrLoginResponse.getUserId() != null && !mbrLoginResponse.getUserId().isEmpty()) {
                mbrProgressBar.show();
                Call<Boolean> mbrCall = mbrApiInterface.
                        updateRecordMode("bearer " + mbrLoginResponse.getAccess_token(),
                                "recording/UpdateRecordingMode?recordingMode=" + recordingMode + "&cameraId=" + cameraId);
                mbrCall.enqueue(new Callback<Boolean>() {
                    @Override
                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                        // Late responses are ignored, so a dismissed sheet or a detached fragment
                        // is not touched.
                        if (getActivity() == null || !isVisible())
                            return;

                        mbrProgressBar.hide();
                        if (response.isSuccessful()) {
                            cameraPreview.setRecordingMode(recordingMode);
                            tvRecordMode.setText(recordingMode);
                            dialog.dismiss();
                        } else {
                            try {
                                RenvovoCommonUtilities mbrCommonUtilities = RenvovoCommonUtilities.getInstance(getActivity());
                                if (response != null && response.errorBody() != null) {
                                    String errorMessage = mbrCommonUtilities.getErrorMessage(response.errorBody().string());
                                    RenvovoCommonUtilities.getInstance(getActivity())
                                            .checkFailureResponse(response.code(), errorMessage, CameraPreviewFragment.this, false);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Boolean> call, Throwable t) {
                        if (getActivity() == null || !isVisible())
                            return;

                        mbrProgressBar.hide();
                        AlertUtil.messageAlert(getContext(), getString(R.string.some_error));
                    }
                });
            }
        } catch (Exception e) {
            mbrProgressBar.hide();
            e.printStackTrace();
        }
    }

    /**
     * Resolution counterpart of updateRecordMode. The title is lowercased for the query, while
     * cameraPreview and the label keep it as given.
     */
    public void updateRecordResolution(final String recordResolution, String cameraId, final BottomSheetDialog dialog) {
        try {
            if (mbrLoginResponse.getUserId() != null && !mbrLoginResponse.getUserId().isEmpty()) {
                mbrProgressBar.show();
                Call<Boolean> mbrCall = mbrApiInterface.
                        updateRecordResolution("bearer " + mbrLoginResponse.getAccess_token(),
                                "camera/UpdateResolution?resolution=" + recordResolution.toLowerCase() + "&cameraId=" + cameraId);
                mbrCall.enqueue(new Callback<Boolean>() {
                    @Override
                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                        if (getActivity() == null || !isVisible())
                            return;

                        mbrProgressBar.hide();
                        if (response.isSuccessful()) {
                            cameraPreview.setReocrdResolution(recordResolution);
                            tvRecordResolution.setText(recordResolution);
                            dialog.dismiss();
                        } else {
                            try {
                                RenvovoCommonUtilities mbrCommonUtilities = RenvovoCommonUtilities.getInstance(getActivity());
                                if (response != null && response.errorBody() != null) {
                                    String errorMessage = mbrCommonUtilities.getErrorMessage(response.errorBody().string());
                                    RenvovoCommonUtilities.getInstance(getActivity())
                                            .checkFailureResponse(response.code(), errorMessage,
                                                    CameraPreviewFragment.this, false);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Boolean> call, Throwable t) {
                        if (getActivity() == null || !isVisible())
                            return;
                        mbrProgressBar.hide();
                        AlertUtil.messageAlert(getContext(), getString(R.string.some_error));
                    }
                });
            }
        } catch (Exception e) {
            mbrProgressBar.hide();
            e.printStackTrace();
        }
    }

    /**
     * Sends the pin state for the current camera. Success updates the Yes/No label, and errors use
     * the shared handling.
     */
    public void pinToQuickView(final boolean isPinToQuickView) {
        try {
            if (mbrLoginResponse.getUserId() != null && !mbrLoginResponse.getUserId().isEmpty()) {
                mbrProgressBar.show();
                Call<PinToQuickViewResponse> mbrCall = mbrApiInterface.
                        pinToQuickView("bearer " + mbrLoginResponse.getAccess_token(),
                                "camera/PinToQickView?isPinToQuickView=" + isPinToQuickView + "&cameraId=" + cameraId);
                mbrCall.enqueue(new Callback<PinToQuickViewResponse>() {
                    @Override
                    public void onResponse(Call<PinToQuickViewResponse> call, Response<PinToQuickViewResponse> response) {
                        if (getActivity() == null || !isVisible())
                            return;
                        mbrProgressBar.hide();
                        if (response.isSuccessful()) {
                            if (isPinToQuickView) {
                                tvPinToSiteList.setText(getString(R.string.title_yes));

                            } else {
                                tvPinToSiteList.setText(getString(R.string.title_no));
                            }

                        } else {
                            try {
                                RenvovoCommonUtilities mbrCommonUtilities = RenvovoCommonUtilities.getInstance(getActivity());
                                if (response != null && response.errorBody() != null) {
                                    String errorMessage = mbrCommonUtilities.getErrorMessage(response.errorBody().string());
                                    RenvovoCommonUtilities.getInstance(getActivity())
                                            .checkFailureResponse(response.code(), errorMessage,
                                                    CameraPreviewFragment.this, false);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<PinToQuickViewResponse> call, Throwable t) {
                        if (getActivity() == null || !isVisible())
                            return;
                        mbrProgressBar.hide();
                        AlertUtil.messageAlert(getContext(), getString(R.string.some_error));
                    }
                });
            }
        } catch (Exception e) {
            mbrProgressBar.hide();
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to reboot the current camera and shows a toast on success. The response body
     * is not read.
     */
    public void reBootCamera() {
        try {
            if (mbrLoginResponse.getUserId() != null && !mbrLoginResponse.getUserId().isEmpty()) {
                mbrProgressBar.show();
                Call<Object> mbrCall = mbrApiInterface.
                        reBootCamera("bearer " + mbrLoginResponse.getAccess_token(),
                                "camera/rebootcamera?cameraId=" + getCameraId());
                mbrCall.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (getActivity() == null || !isVisible())
                            return;
                        mbrProgressBar.hide();
                        if (response.isSuccessful()) {
                            Toast.makeText(getContext(), R.string.text_camera_re_boot_successfully, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                RenvovoCommonUtilities mbrCommonUtilities = RenvovoCommonUtilities.getInstance(getActivity());
                                if (response != null && response.errorBody() != null) {
                                    String errorMessage = mbrCommonUtilities.getErrorMessage(response.errorBody().string());
                                    RenvovoCommonUtilities.getInstance(getActivity())
                                            .checkFailureResponse(response.code(), errorMessage,
                                                    CameraPreviewFragment.this, false);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        if (getActivity() == null || !isVisible())
                            return;
                        mbrProgressBar.hide();
                        AlertUtil.messageAlert(getContext(), getString(R.string.some_error));
                    }
                });
            }
        } catch (Exception e) {
            mbrProgressBar.hide();
            e.printStackTrace();
        }
    }

    /**
     * Loads the camera's current settings. It is started from onCreateView and again after a
     * successful reset.
     */
    public void getCameraSettings() {
        try {
            if (mbrLoginResponse.getUserId() != null && !mbrLoginResponse.getUserId().isEmpty()) {
                mbrProgressBar.show();
                Call<CameraSettings> mbrCall = mbrApiInterface.
                        getCameraSettings("bearer " + mbrLoginResponse.getAccess_token(),
                                "camera/GetCameraSettings?cameraId=" + cameraId);
                mbrCall.enqueue(new Callback<CameraSettings>() {
                    @Override
                    public void onResponse(Call<CameraSettings> call, Response<CameraSettings> response) {
                        if (getActivity() == null || !isVisible())
                            return;
                        mbrProgressBar.hide();
                        // On success the server copy becomes the pending settings object, and a
                        // clone of it the saved copy, so that after a reset both hold the reset
                        // values. An empty body or a failure keeps the previous objects, and
                        // nothing is shown to the user.
                        if (response.isSuccessful() && response.body() != null) {
                            updatedCameraSettings = response.body();
                            try {
                                // The saved copy is a clone, so edits to the pending object never
                                // change the object it is compared with. A clone failure leaves
                                // the previous saved copy in place.
                                getCameraPreview().setCameraSettings((CameraSettings) updatedCameraSettings.clone());
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CameraSettings> call, Throwable t) {
                        if (getActivity() == null || !isVisible())
                            return;
                        // A failure only hides the overlay, and the pending and saved settings
                        // stay as they were.
                        mbrProgressBar.hide();
                    }
                });
            }
        } catch (Exception e) {
            mbrProgressBar.hide();
            e.printStackTrace();
        }
    }

    /**
     * Sends the whole settings object as the request body. Unlike the other requests, it shows no
     * progress overlay.
     */
    public void updateCameraSettings(CameraSettings cameraSettings) {
        try {
            if (mbrLoginResponse.getUserId() != null && !mbrLoginResponse.getUserId().isEmpty()) {
                // A snapshot taken before sending, so the saved copy stored on success matches
                // what was sent, even if more taps change the pending object while the request is
                // in flight.
                final CameraSettings sentSettings = (CameraSettings) cameraSettings.clone();
                Call<Boolean> mbrCall = mbrApiInterface.
                        updateCameraSettings("bearer " + mbrLoginResponse.getAccess_token(), cameraSettings);
                mbrCall.enqueue(new Callback<Boolean>() {
                    @Override
                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                        if (getActivity() == null || !isVisible())
                            return;
                        if (response.isSuccessful()) {
                            try {
                                // A clone of the settings as sent is stored, so that later edits
                                // to updatedCameraSettings do not also change the saved copy.
                                // applySettings compares the two objects to decide whether
                                // anything changed, so sharing one instance would make every
                                // later comparison equal.
                                CameraSettings newSettings = (CameraSettings) sentSettings.clone();
                                if (newSettings != null) {
                                    getCameraPreview().setCameraSettings(newSettings);
                                }
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            // The success toast follows each accepted update, and each button tap
                            // or slider release triggers one.
                            Toast.makeText(getContext(), R.string.text_camera_setting_updated_successfully, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                RenvovoCommonUtilities mbrCommonUtilities = RenvovoCommonUtilities.getInstance(getActivity());
                                if (response != null && response.errorBody() != null) {
                                    String errorMessage = mbrCommonUtilities.getErrorMessage(response.errorBody().string());
                                    RenvovoCommonUtilities.getInstance(getActivity())
                                            .checkFailureResponse(response.code(), errorMessage,
                                                    CameraPreviewFragment.this, false);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Boolean> call, Throwable t) {
                        if (getActivity() == null || !isVisible())
                            return;
                        // A network failure shows an alert and keeps the old saved copy, so the
                        // next applySettings still sees the difference.
                        AlertUtil.messageAlert(getContext(), getString(R.string.some_error));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to restore the camera's default settings, and refetches them when that
     * succeeds.
     */
    public void resetCameraSettings() {
        try {
            if (mbrLoginResponse.getUserId() != null && !mbrLoginResponse.getUserId().isEmpty()) {
                mbrProgressBar.show();
                Call<Boolean> mbrCall = mbrApiInterface.
                        resetCameraSettings("bearer " + mbrLoginResponse.getAccess_token(),
                                "camera/ResetCameraSettings?cameraId=" + getCameraId());
                mbrCall.enqueue(new Callback<Boolean>() {
                    @Override
                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                        if (getActivity() == null || !isVisible())
                            return;
                        mbrProgressBar.hide();
                        if (response.isSuccessful()) {
                            // Fetching again replaces updatedCameraSettings and the saved copy in
                            // cameraPreview with the reset values.
                            getCameraSettings();
                            Toast.makeText(getContext(), R.string.text_camera_setting_reset_successfully, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                RenvovoCommonUtilities mbrCommonUtilities = RenvovoCommonUtilities.getInstance(getActivity());
                                if (response != null && response.errorBody() != null) {
                                    String errorMessage = mbrCommonUtilities.getErrorMessage(response.errorBody().string());
                                    RenvovoCommonUtilities.getInstance(getActivity())
                                            .checkFailureResponse(response.code(), errorMessage,
                                                    CameraPreviewFragment.this, false);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Boolean> call, Throwable t) {
                        if (getActivity() == null || !isVisible())
                            return;
                        mbrProgressBar.hide();
                        AlertUtil.messageAlert(getContext(), getString(R.string.some_error));
                    }
                });
            }
        } catch (Exception e) {
            mbrProgressBar.hide();
            e.printStackTrace();
        }
    }

    /**
     * Name shown as the activity title while this screen is open.
     */
    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    /**
     * Site model passed on to the site detail screen and read in onDestroy.
     */
    public SiteListDataModel getSiteListDataModel() {
        return siteListDataModel;
    }

    public void setSiteListDataModel(SiteListDataModel siteListDataModel) {
        this.siteListDataModel = siteListDataModel;
    }

    /**
     * Handles libVLC player events for this fragment, calling the fragment's own members directly.
     */
    private class MyPlayerListener implements MediaPlayer.EventListener {
        /**
         * Weak reference to the owning fragment, set in the constructor.
         */
        private WeakReference<CameraPreviewFragment> mOwner;

        public MyPlayerListener(CameraPreviewFragment owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                // The end of the stream releases the player, so the next play tap fetches the URL
                // again.
                case MediaPlayer.Event.EndReached:
                    Log.d(TAG, "MediaPlayerEndReached");
                    releasePlayer();
                    break;
                // Playback has started: the overlay is hidden, the mute choice is applied to this
                // player, and the tour is started. Control then falls through to the break shared
                // with the ignored events.
                case MediaPlayer.Event.Playing:
                    mbrProgressBar.hide();
                    if (isMute) {
                        mMediaPlayer.setVolume(0);
                    } else {
                        mMediaPlayer.setVolume(100);
                    }
                    startTourGuide();
                // Paused and Stopped need no action.
                case MediaPlayer.Event.Paused:
                case MediaPlayer.Event.Stopped:
                default:
                    break;

            }
        }
    }

    /*Tour Guide code*/
    private void startTourGuide() {

        // After Constants.TOUR_GUIDE_DELAY, shows step one around the recording menu item, unless
        // the camera_preview tour flag is already set. Skip stores the flag, and Next hides this
        // step and starts step two. Exceptions, for example when no activity is attached after
        // leaving, are printed and the step is not shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!SharedPreferenceHelper.getTourGuidePref(getActivity(), "camera_preview", false)) {
                    try {
                        // Focuses the menu item's view in the activity, so the menu must already
                        // be laid out when this runs.
                        fShowCase_1 = new FancyShowCaseView.Builder(getActivity())
                                .focusOn(getActivity().findViewById(R.id.menu_recording))
                                .closeOnTouch(false)
                                .focusBorderColor(Color.WHITE)
                                .focusBorderSize(Constants.TOUR_GUIDE_BOARDER_SIZE)
                                .customView(R.layout.tour_layout, new OnViewInflateListener() {
                                    @Override public void onViewInflated(@NotNull View view) {
                                        TextView tvTitle = view.findViewById(R.id.tv_title);
                                        TextView tvDesc = view.findViewById(R.id.tv_description);
                                        Button btnNext = view.findViewById(R.id.btn_next);
                                        Button btnSkip = view.findViewById(R.id.btn_skip);
                                        Button btnPrev = view.findViewById(R.id.btn_prev);
                                        btnPrev.setVisibility(View.GONE);

                                        tvTitle.setText(getString(R.string.tour_filter_camera_id_title));
                                        tvDesc.setText(getString(R.string.tour_filter_camera_id_desc));
                                        btnSkip.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                fShowCase_1.hide();
                                                SharedPreferenceHelper.setTourGuidePref(getActivity(), "camera_preview", true);
                                            }
                                        });

                                        btnNext.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                fShowCase_1.hide();
                                                playerControlsTour();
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
            }
        }, Constants.TOUR_GUIDE_DELAY);
    }

    /**
     * Step two, shown after the same delay around the player controls. Done and Skip both store
     * the flag, so the tour does not come back. Previous hides this step and calls startTourGuide,
     * which shows step one again while the flag is still unset.
     */
    private void playerControlsTour() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    fShowCase_2 = new FancyShowCaseView.Builder(getActivity())
                            .focusOn(rlPlayerControls)
                            .closeOnTouch(false)
                            .focusBorderColor(Color.WHITE)
                            .focusBorderSize(Constants.TOUR_GUIDE_BOARDER_SIZE)
                            .focusShape(FocusShape.ROUNDED_RECTANGLE)
                            .customView(R.layout.tour_layout, new OnViewInflateListener() {
                                @Override public void onViewInflated(@NotNull View view) {
                                    TextView tvTitle = view.findViewById(R.id.tv_title);
                                    TextView tvDesc = view.findViewById(R.id.tv_description);
                                    Button btnNext = view.findViewById(R.id.btn_next);
                                    Button btnSkip = view.findViewById(R.id.btn_skip);
                                    Button btnPrev = view.findViewById(R.id.btn_prev);
                                    tvTitle.setText(getString(R.string.tour_player_controls_title));
                                    tvDesc.setVisibility(View.GONE);
                                    // The Next button is relabelled Done, because this is the last
                                    // step.
                                    btnNext.setText(R.string.title_done);


                                    btnSkip.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fShowCase_2.hide();
                                            SharedPreferenceHelper.setTourGuidePref(getActivity(), "camera_preview", true);
                                        }
                                    });

                                    btnNext.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fShowCase_2.hide();
                                            SharedPreferenceHelper.setTourGuidePref(getActivity(), "camera_preview", true);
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
     * Hides whichever tour steps have been built. Steps that were never built are still null and
     * are skipped.
     */
    private void dismissTourGuide() {
        if (fShowCase_1 != null)
            fShowCase_1.hide();

        if (fShowCase_2 != null)
            fShowCase_2.hide();
    }
}
