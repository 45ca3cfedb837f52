/*
 * Declares the HTTP calls to the video API as a Retrofit service. The implementation comes from
 * the Retrofit instance built in APIClient, and each method returns a Call that is run once, by
 * execute or enqueue. Fixed paths such as token resolve against the base URL, while methods with
 * an @Url parameter take the address from the caller. Every call except login, isAuth, resendOTP
 * and forgotPassword sends the caller's Authorization header value, and Gson converts bodies to
 * and from the model classes.
 */
package com.renvovo.rest;

import com.renvovo.model.AuthorizeResponse;
import com.renvovo.model.CameraPreview;
import com.renvovo.model.CameraSettings;
import com.renvovo.model.ChangePasswordResponse;
import com.renvovo.model.Credentials;
import com.renvovo.model.DeleteResponse;
import com.renvovo.model.LoginResponse;
import com.renvovo.model.LogoutResponse;
import com.renvovo.model.PinToQuickViewResponse;
import com.renvovo.model.RecordFilterInputModel;
import com.renvovo.model.RecordingListItem;
import com.renvovo.model.SiteListDataModel;
import com.renvovo.model.StreamUrls;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface APIInterface {

    @POST("token")
    Call<LoginResponse> login(@Body Credentials credentials);

    @GET("customer/GetSiteList")
    Call<List<SiteListDataModel>> getSiteList(@Header("Authorization") String header);

    @POST("recording/GetRecordingListFilter")
    Call<List<RecordingListItem>> getRecordingFilteredList(@Header("Authorization") String header, @Body RecordFilterInputModel recordFilterInputModel);

    @GET
    Call<List<RecordingListItem>> getRecordingList(@Header("Authorization") String header, @Url String recordingUrlString);

    @POST("camera/UpdateCameraSettings")
    Call<Boolean> updateCameraSettings(@Header("Authorization") String header, @Body CameraSettings cameraSettings);

    @GET
    Call<Boolean> updateRecordResolution(@Header("Authorization") String header, @Url String updateResolutionUrlString);

    @GET
    Call<CameraSettings> getCameraSettings(@Header("Authorization") String header, @Url String cameraSettingsUrlString);

    @GET
    Call<CameraPreview> getCameraPreview(@Header("Authorization") String header, @Url String cameraPreviewUrl);

    /**
     * Call<Object> leaves the reply untyped, so Gson returns maps, lists, strings, numbers or
     * booleans depending on the JSON.
     */
    @GET
    Call<Object> lockRecording(@Header("Authorization") String header, @Url String lockRecordingUrlString);

    @GET
    Call<DeleteResponse> deleteRecording(@Header("Authorization") String header, @Url String deleteRecordingUrlString);

    @GET
    Call<Boolean> updateRecordMode(@Header("Authorization") String header, @Url String updateRecordModeUrlString);

    @GET
    Call<StreamUrls> getStreamUrls(@Header("Authorization") String header, @Url String streamUrlString);

    @POST
    Call<Object> reBootCamera(@Header("Authorization") String header, @Url String rebootCameraUrlString);

    @GET
    Call<Boolean> resetCameraSettings(@Header("Authorization") String header, @Url String resetCameraSettings);

    @POST("token/IsAuthorize")
    Call<AuthorizeResponse> isAuth(@Body Credentials credentials);

    @POST("token/ResendVarificationCode")
    Call<AuthorizeResponse> resendOTP(@Body Credentials credentials);

    /**
     * Gson serialises the map as a JSON object made of its string keys and values.
     */
    @Headers("Content-Type: application/json")
    @POST
    Call<ChangePasswordResponse> changePassword(@Header("Authorization") String header, @Url String changePasswordString, @Body Map<String, String> passwords);

    @Headers("Content-Type: application/json")
    @GET
    Call<ChangePasswordResponse> forgotPassword(@Url String forgotPasswordString);

    @GET
    @Streaming
    Call<ResponseBody> downloadRecording(@Header("Authorization") String header, @Url String downloadRecordingUrlString);

    @GET
    Call<PinToQuickViewResponse> pinToQuickView(@Header("Authorization") String header, @Url String pinToQuickViewString);

    @Headers("Content-Type: application/json")
    @POST
    Call<LogoutResponse> logout(@Header("Authorization") String header, @Url String logoutUrlString);
    
}
