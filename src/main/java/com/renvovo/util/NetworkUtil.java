/*
 * Both public checks ask ConnectivityManager for the active network's NetworkInfo, which is null
 * when no network is active.
 */
package com.renvovo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks through ConnectivityManager (needs ACCESS_NETWORK_STATE).
 */
public class NetworkUtil {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network can be active but not yet connected, so both checks are needed.
        return info != null && info.isConnected();
    }

    /**
     * The active network's ConnectivityManager.TYPE_* value, or -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null ? -1 : info.getType();
    }
}
