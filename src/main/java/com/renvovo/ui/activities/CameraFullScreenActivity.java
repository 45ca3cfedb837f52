/*
 * Gets a stream address for the shared player through getPlayUrl. onCreate sets up the views and
 * reads the preview from the intent. When that preview has no URLs yet, the createPlayer call in
 * onResume finds a null URL and returns, and the player starts only after the fetch callback
 * stores the URLs and calls createPlayer. The preview object is the state shared by onCreate, the
 * callback and getPlayUrl.
 */
package com.renvovo.ui.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.renvovo.R;
import com.renvovo.model.CameraPreview;
import com.renvovo.model.LoginResponse;
import com.renvovo.model.StreamUrls;
import com.renvovo.rest.APIClient;
import com.renvovo.rest.APIInterface;
import com.renvovo.util.Constants;
import com.renvovo.util.SharedPreferenceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Plays a camera's live stream full screen. CameraPreviewFragment passes the camera id and its
 * CameraPreview in the "mData" bundle; the stream URLs stored in that preview are used, and
 * fetched again with the stored token when the preview has none yet.
 */
public class CameraFullScreenActivity extends FullScreenPlayerActivity {

    /**
     * Filled from the intent; if it had no stream URLs, it gets the fetched ones, which getPlayUrl
     * then reads.
     */
    private CameraPreview mbrCameraPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before onResume, whose createPlayer attaches the player to the
        // surface.
        initPlayerViews(R.layout.activity_camera_full_screen);
        Bundle mData = getIntent().getBundleExtra("mData");
        mbrCameraPreview = (CameraPreview) mData.getSerializable("cameraPreview");
        if (mbrCameraPreview.getStreamUrls() == null)
            getStreamUrls(mData.getString("cameraId"));
    }

    @Override
    protected String getPlayUrl() {
        StreamUrls streamUrls = mbrCameraPreview.getStreamUrls();
        // Joins the RTMP base path and the stream name with Constants.SLASH between them; with no
        // URLs yet it returns null, which createPlayer treats as nothing to play.
        return streamUrls == null ? null : streamUrls.getRtmpPath() + Constants.SLASH + streamUrls.getStreamName();
    }

    private void getStreamUrls(String cameraId) {
        // The Authorization value is Constants.BEARER, Constants.SPACE and the stored access
        // token; the camera id is appended to Constants.GET_STREAM_URLS to form the path.
        LoginResponse loginResponse = SharedPreferenceHelper.getSharedPreferenceUser(this, Constants.KEY_USER_DETAIL, "");
        APIClient.getClient().create(APIInterface.class)
                .getStreamUrls(Constants.BEARER + Constants.SPACE + loginResponse.getAccess_token(), Constants.GET_STREAM_URLS + cameraId)
                .enqueue(new Callback<StreamUrls>() {
                    @Override
                    public void onResponse(Call<StreamUrls> call, Response<StreamUrls> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            mbrCameraPreview.setStreamUrls(response.body());
                            // The URLs are stored first so getPlayUrl is non-null here;
                            // createPlayer still returns early if a player already exists.
                            createPlayer();
                        } else {
                            Toast.makeText(CameraFullScreenActivity.this, getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<StreamUrls> call, Throwable t) {
                        Toast.makeText(CameraFullScreenActivity.this, getString(R.string.some_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
