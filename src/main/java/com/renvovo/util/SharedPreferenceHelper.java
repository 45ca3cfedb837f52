/*
 * Static wrappers over three private SharedPreferences files: PREF_FILE for general values, and
 * TRUSTED_DEVICE and TOUR_GUIDE for their own boolean flags. clearSharedPreferences empties only
 * PREF_FILE, so trusted-device and tour-guide flags survive it. Most methods do nothing or return
 * the given default on a null context. setSharedPreferenceString, setSharedPreferenceInt and
 * getSharedPreferenceUser dereference it directly and throw NullPointerException instead. Writes
 * use the asynchronous apply, except the user and clear methods, which commit synchronously.
 */
package com.renvovo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvovo.model.LoginResponse;
import com.google.gson.Gson;

public class SharedPreferenceHelper {

    private static final String PREF_FILE = "RENVOVO_PREFERENCES";
    private final static String TRUSTED_DEVICE = "TRUSTED_DEVICE";
    private final static String TOUR_GUIDE = "TOUR_GUIDE";

    public static void setSharedPreferenceString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        // Per SharedPreferences, putting a null string is the same as removing the key.
        preferencesEditor.putString(key, value);
        preferencesEditor.apply();
    }

    public static void setSharedPreferenceInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putInt(key, value);
        preferencesEditor.apply();
    }

    public static void setSharedPreferenceBoolean(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
            preferencesEditor.putBoolean(key, value);
            preferencesEditor.apply();
        }
    }

    /**
     * Stores the object as a JSON string. Gson writes a null value as the text "null", which reads
     * back as null.
     */
    public static void setSharedPreferenceUser(Context context, String key, LoginResponse value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
            Gson gson = new Gson();
            String userJson = gson.toJson(value);

            preferencesEditor.putString(key, userJson);
            // commit writes to disk before returning, so the user is stored once this call ends.
            preferencesEditor.commit();
        }
    }


    /**
     * defaultValue must be JSON for a LoginResponse, because it is parsed like a stored value when
     * the key is missing. A null default makes fromJson return null.
     */
    public static LoginResponse getSharedPreferenceUser(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // A stored value that is not valid JSON for LoginResponse makes fromJson throw
        // JsonSyntaxException.
        String json = sharedPreferences.getString(key, defaultValue);
        return gson.fromJson(json, LoginResponse.class);
    }

    public static String getSharedPreferenceString(Context context, String key, String defaultValue) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            return sharedPreferences.getString(key, defaultValue);
        }
        // A null context yields the default without opening any file.
        return defaultValue;
    }

    public static int getSharedPreferenceInt(Context context, String key, int defaultValue) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            return sharedPreferences.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static boolean getSharedPreferenceBoolean(Context context, String key, boolean defaultValue) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public static void clearSharedPreferences(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
            preferencesEditor.clear();
            preferencesEditor.commit();
            preferencesEditor.apply();
        }
    }

    /**
     * Same pattern as setSharedPreferenceBoolean but in the TRUSTED_DEVICE file, so a key set here
     * is not visible to getSharedPreferenceBoolean.
     */
    public static void setTrustedDevice(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(TRUSTED_DEVICE, Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
            preferencesEditor.putBoolean(key, value);
            preferencesEditor.apply();
        }
    }

    public static boolean isTrustedDevice(Context context, String key, boolean defaultValue) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(TRUSTED_DEVICE, Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Tour guide flags live in TOUR_GUIDE and are read back only through getTourGuidePref with the
     * same key.
     */
    public static void setTourGuidePref(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(TOUR_GUIDE, Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
            preferencesEditor.putBoolean(key, value);
            preferencesEditor.apply();
        }
    }

    public static boolean getTourGuidePref(Context context, String key, boolean defaultValue) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(TOUR_GUIDE, Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }
}
