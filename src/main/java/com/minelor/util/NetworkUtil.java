/*
 * Three yes-or-no checks on the active network, each fetching it anew from ConnectivityManager and
 * giving false when there is none.
 */
package com.minelor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态，取自当前活动网络
 */
public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Also true while a connection is still being set up, which isReady does not accept.
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isReady(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network can be available without being connected, so this may be true where both other
        // checks are false.
        return info != null && info.isAvailable();
    }
}
