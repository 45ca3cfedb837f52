/*
 * Collects the app's shared constants: relative REST paths and query parameter names,
 * SharedPreferences keys, camera setting codes, date patterns and UI timings. SERVER_URL ends with
 * a slash and none of the paths starts with one, so joining them gives a single separator. Paths
 * that end in "=" take the value appended directly, and AND and EQUAL add further parameters. For
 * example, GET_RECORDING_LISE + "5" + AND + PAGE_INDEX + EQUAL + "1" gives
 * "recording/GetRecordingList?siteId=5&pageIndex=1".
 */
package com.renvovo.util;

import android.graphics.Color;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants {

    /**
     * DownloadFileService creates this subfolder under the public Downloads directory for each
     * saved file.
     */
    public static final String DOWNLOAD_FOLDER_NAME = "Renvovo";

    public static final String SERVER_URL = "https://server.example:8080/";

    /**
     * Path of the token endpoint. GRANT_TYPE below is a value ("password"), not a parameter name
     * like SITE_ID or API_KEY.
     */
    public static final String LOGIN = "token";
    public static final String GET_SITE_LISE = "customer/GetSiteList";
    public static final String SITE_ID = "siteId";
    public static final String GET_CAMERA_LISE = "camera/getallcameras?apikey=";
    public static final String API_KEY = "apiKey";
    public static final String GET_STREAM_URLS = "camera/getstreamurl?cameraId=";
    public static final String CAMERA_ID = "cameraId";
    public static final String IS_AUTH = "token/IsAuthorize";
    public static final String GET_CAMERA_PREVIEW = "camera/GetCameraPreview?cameraId=";
    public static final String GRANT_TYPE = "password";
    public static final String AND = "&";
    public static final String EQUAL = "=";
    public static final String RESOLUTION = "resolution";
    public static final String KEY_USER_DETAIL = "userdetail";
    /**
     * BEARER + SPACE + token produces "bearer <token>", the form of an HTTP Authorization header
     * value.
     */
    public static final String SPACE = " ";
    public static final String BEARER = "bearer";
    public static String SLASH = "/";
    public static final String RESEND_OTP = "token/ResendVarificationCode";
    public static final String KEY_KEEP_ME_LOGIN = "keep_me_login";
    public static final String IS_LOCKED = "isLock";

    public static final String AE_MODE_60_HZ = "flick60";
    public static final String AE_MODE_50_HZ = "flick50";
    public static final String AE_MODE_AUTO = "auto";

    /**
     * The codes run opposite to the names: DC_ON is "0" and DC_OFF is "1". Compare against these
     * constants rather than assuming "1" means on.
     */
    public static final String DC_ON = "0";
    public static final String DC_OFF = "1";
    /**
     * Orientation codes run from 0 to 3. BOTH_ORIENTATION equals HORIZONTAL_ORIENTATION |
     * VERTICAL_ORIENTATION, since 1 | 2 = 3.
     */
    public static final int NORMAL_ORIENTATION = 0;
    public static final int VERTICAL_ORIENTATION = 2;
    public static final int HORIZONTAL_ORIENTATION = 1;
    public static final int BOTH_ORIENTATION = 3;

    public static final String GET_CAMERA_SETTINGS = "camera/GetCameraSettings?cameraId=";
    public static final String RESET_CAMERA_SETTING = "camera/ResetCameraSettings?cameraId=";
    public static final String UPDATE_CAMERA_SETTINGS = "camera/UpdateCameraSettings";
    public static final String RE_BOOT_CAMERA = "camera/rebootcamera?cameraId=";
    public static final String CHANGE_PASSWORD = "user/changepassword?email=";
    public static final String FORGOT_PASSWORD = "user/forgetpassword?email=";
    public static final String LOGOUT = "user/Logout?email=";
    public static final String AUTH_TYPE_FORM = "form";
    public static final String AUTH_TYPE_2FA = "2fa";
    public static final String NEW_PASS = "newPassword";
    public static final String OLD_PASS = "oldPassword";
    public static final int SPLASH_ANIMATION_DURATION = 1200;
    public static final int SPLASH_FADE_IN_DURATION = 500;
    public static final int SPLASH_START_ANIMATION_DELAY = 1200;

    public static final int TOUR_GUIDE_BOARDER_SIZE = 3;
    public static final int TOUR_GUIDE_BOARDER_COLOR = Color.WHITE;
    public static final int TOUR_GUIDE_DELAY = 500;

    /**
     * Interface fields are implicitly public static final, so this groups key strings under one
     * name.
     */
    public interface PREFERENCE_KEY {
        String CAMERA_LIST = "camera_list";
        String SITE_LIST = "site_list";
        String CAMERA_PREVIEW = "camera_preview";
        String FILTER = "filter";
        String RECORDING_LIST = "recording_list";
        String RECORDING_PREVIEW = "recording_preview";
    }

    public static final int PLAYER_CONTROLS_VISIBILITY_TIMEOUT = 5000;

    public static final String INFRARED_MODE_AUTO = "auto";
    public static final String INFRARED_MODE_ON = "on";
    public static final String INFRARED_MODE_OFF = "off";
    /**
     * The raw values overlap: INFRARED_VALUE_OFF and INFRARED_VALUE_AUTO_LOW are both "0", and
     * INFRARED_VALUE_ON and INFRARED_VALUE_AUTO_MEDIUM are both "1". A value alone cannot tell
     * which mode it belongs to.
     */
    public static final String INFRARED_VALUE_ON = "1";
    public static final String INFRARED_VALUE_OFF = "0";

    public static final String INFRARED_VALUE_AUTO_LOW = "0";
    public static final String INFRARED_VALUE_AUTO_MEDIUM = "1";
    public static final String INFRARED_VALUE_AUTO_HIGH = "2";

    /**
     * WDR levels are ordered from "0" for LOWEST_WDR to "3" for HIGH_WDR.
     */
    public static final String LOWEST_WDR = "0";
    public static final String LOW_WDR = "1";
    public static final String MID_WDR = "2";
    public static final String HIGH_WDR = "3";

    /**
     * This has the same text as RESOLUTION, so either constant names the same parameter.
     */
    public static final String CAMERA_PREVIEW_RESOLUTION = "resolution";
    public static final String GET_RECORDING_LISE = "recording/GetRecordingList?siteId=";
    public static final String PAGE_INDEX = "pageIndex";
    public static final String PAGE_SIZE = "pageSize";

    public static final String RECORDING_ID = "recordingId";
    public static final String DOWNLOAD_RECORDING = "media/downloadrecording?recordingId=";
    public static final String PLAY_RECORDING = "media/playrecording?cameraId=";
    public static final String LOCK_RECORDING = "recording/Lockedrecordings?recordingId=";
    public static final String DELETE_RECORDING = "recording/DeleteRecordings?recordingId=";
    public static final String UPDATE_RECORD_RESOLUTION = "camera/UpdateResolution?resolution=";
    public static final String UPDATE_RECORD_MODE = "recording/UpdateRecordingMode?recordingMode=";

    /**
     * In these SimpleDateFormat patterns, HH is the 24-hour clock and MMM is the short month name,
     * whose text depends on the formatter's locale.
     */
    public static final String CAMERA_DATE_FORMAT = "dd/MM/yyyy - HH:mm";
    public static final String RECORDINGS_DATE_FORMAT = "dd MMM yyyy";
    public static final String RECORDINGS_DATE_TIME_FORMAT = "dd MMM yyyy - HH:mm";

    /**
     * Locale.ENGLISH keeps the formatted output independent of the device locale.
     */
    public static SimpleDateFormat FROM_TO_RECORD_FILTER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    public static final String SESSION_ID = "jSessionId";
    public static final String UPDATE_PIN_TO_QUICK_VIEW = "camera/PinToQickView?isPinToQuickView=";
    public static final String GET_FILTERED_RECORDING_LIST = "recording/GetRecordingListFilter";
    /**
     * The leading space lets it follow a number directly, e.g. 5 + MIN gives "5 min".
     */
    public static final String MIN = " min";

    public static final int FROM_DATE_POSITION = 3;
    public static final int TO_DATE_POSITION = 4;
    public static final String CONNECTED = "CONNECTED";
}
