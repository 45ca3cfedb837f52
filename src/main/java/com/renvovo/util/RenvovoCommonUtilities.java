/*
 * Shared helpers reached through one lazily created instance that keeps the most recently passed
 * context in a static field; that context backs the failure alerts, error-message parsing and
 * playback-speed list. A 401 failure is shown as a token-expired alert whose OK button logs the
 * user out to the login screen. The rest covers date formatting and comparison, a static
 * key-to-fragment cache and a password-pattern check.
 */
package com.renvovo.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.renvovo.R;
import com.renvovo.interfaces.IActivityFinishListener;
import com.renvovo.model.LoginErrorResponse;
import com.renvovo.model.PlaybackSpeed;
import com.renvovo.ui.activities.SplashLoginActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

public class RenvovoCommonUtilities {

	private ProgressDialog pd = null;

	/**
	 * Static and overwritten by every getInstance call, so instance methods use whichever context
	 * was passed last.
	 */
	private static Context mbrContext = null;

	private static RenvovoCommonUtilities commonUtilities = null;

	private static HashMap<String, Fragment> savedFragments = new HashMap<>();

	/**
	 * The instance is created once, but the context is replaced on every call, including after
	 * creation.
	 */
	public static RenvovoCommonUtilities getInstance(Context context) {
		if (commonUtilities == null) {
			commonUtilities = new RenvovoCommonUtilities();
		}
		mbrContext = context;
		return commonUtilities;
	}

	public void checkFailureResponse(int statusCode, String response,
			final IActivityFinishListener listener, boolean alert) {
		// A null or empty response falls back to the unknown-error string before any branch uses
		// it.
		if (TextUtils.isEmpty(response)) {
			response = mbrContext.getString(R.string.error_unknown);
		}

		// A 401 ignores the response text entirely and the alert flag too; logout happens only
		// when the user presses OK.
		if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			response = mbrContext.getString(R.string.token_expired_error);
			AlertUtil.messageAlert(mbrContext, response, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					RenvovoCommonUtilities.logOut(listener, mbrContext);
					dialog.dismiss();
				}
			});
		} else {
			if (alert) {
				AlertUtil.messageAlert(mbrContext, response);
			} else {
				Toast.makeText(mbrContext, response, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public String getDateString(String format, long time) {
		return DateFormat.format(format, new Date(time))
				.toString();
	}

	/**
	 * Returns null when the text does not match the pattern, so callers must check for null.
	 */
	public Date getDate(String format, String date) {
		java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(format);
		Date parsedDate = null;
		try {
			parsedDate = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return parsedDate;
	}

	public static int compareTwoDates(Date date1, Date date2) {
		int returnType = 0;
		// A null on either side also yields -1, so -1 alone does not prove date1 is earlier.
		if (null == date1 || null == date2) {
			returnType = -1;
		} else {
			int result = date1.compareTo(date2);
			if (result > 0) {
				returnType = 1;
			} else if (result == 0) {
				returnType = 0;
			} else {
				returnType = -1;
			}
		}
		return returnType;
	}

	/**
	 * Builds a new list each call with six speeds, 1.0, 1.5, 2, 3, 4 and 8; only 1.0 starts
	 * checked.
	 */
	public ArrayList<PlaybackSpeed> getPlaybackSpeedList() {
		ArrayList<PlaybackSpeed> playbackSpeedList = new ArrayList<PlaybackSpeed>();
		PlaybackSpeed playbackSpeed_1 = new PlaybackSpeed(mbrContext);
		playbackSpeed_1.setPlaybackSpeed(1.0);
		playbackSpeed_1.setChecked(true);
		playbackSpeedList.add(playbackSpeed_1);

		PlaybackSpeed playbackSpeed_1_5 = new PlaybackSpeed(mbrContext);
		playbackSpeed_1_5.setPlaybackSpeed(1.5);
		playbackSpeedList.add(playbackSpeed_1_5);

		PlaybackSpeed playbackSpeed_2 = new PlaybackSpeed(mbrContext);
		playbackSpeed_2.setPlaybackSpeed(2.0);
		playbackSpeedList.add(playbackSpeed_2);

		PlaybackSpeed playbackSpeed_3 = new PlaybackSpeed(mbrContext);
		playbackSpeed_3.setPlaybackSpeed(3.0);
		playbackSpeedList.add(playbackSpeed_3);

		PlaybackSpeed playbackSpeed_4 = new PlaybackSpeed(mbrContext);
		playbackSpeed_4.setPlaybackSpeed(4.0);
		playbackSpeedList.add(playbackSpeed_4);

		PlaybackSpeed playbackSpeed_8 = new PlaybackSpeed(mbrContext);
		playbackSpeed_8.setPlaybackSpeed(8.0);
		playbackSpeedList.add(playbackSpeed_8);

		return playbackSpeedList;
	}

	/**
	 * Saving under an existing key replaces the earlier fragment.
	 */
	public static void saveFragmentState(String key, Fragment fragment) {
		if (savedFragments != null) {
			savedFragments.put(key, fragment);
		}
	}

	public static Fragment restoreFragmentState(String key) {
		if (savedFragments != null) {
			// Removal makes each saved fragment one-shot: a second restore with the same key
			// returns null.
			return savedFragments.remove(key);
		}
		return null;
	}

	public static void logOut(IActivityFinishListener listener, Context mContext) {
		// Preferences are cleared before the login screen starts; the flags clear the existing
		// task so back cannot return to it.
		SharedPreferenceHelper.clearSharedPreferences(mContext);
		Intent logoutIntent = new Intent(mContext, SplashLoginActivity.class);
		logoutIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(logoutIntent);

		// The listener is told only after the login activity has been started.
		if (listener != null) {
			listener.onActivityFinished();
		}
	}

	public String getErrorMessage(String errorResponse) {
		String errorMessage = null;
		JsonParser jsonParser = new JsonParser();
		try {
			JsonElement jsonElement = jsonParser.parse(errorResponse);
			if (jsonElement != null) {
				// The JSON is mapped onto LoginErrorResponse; a missing error_description, a null
				// parse result or any exception falls back to the generic error string.
				LoginErrorResponse loginErrorResponse = new Gson().fromJson(
						jsonElement, LoginErrorResponse.class);
				errorMessage = loginErrorResponse
						.getError_description() != null ? loginErrorResponse
						.getError_description() : mbrContext
						.getString(R.string.some_error);
			} else {
				errorMessage = mbrContext.getString(R.string.some_error);
			}
		} catch (Exception e) {
			errorMessage = mbrContext.getString(R.string.some_error);
		}

		return errorMessage;
	}

	public static boolean isValidPassword(String pass) {
		// Requires at least one lowercase letter, one uppercase letter and one digit, with 12 to
		// 25 characters drawn only from letters, digits and a fixed set of symbols.
		Pattern pattern = Pattern
				.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])[\\\\$#\\\\+{}:\\\\?\\\\.,~@!>%^\"a-zA-Z0-9]{12,25}$");
		return pattern.matcher(pass).matches();
	}
}
