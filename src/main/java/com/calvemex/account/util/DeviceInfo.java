/*
 * Reports the active network's type name, or "NONE" when nothing is connected, and bases the
 * availability check on that string.
 */
package com.calvemex.account.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceInfo {

    public static boolean isNetworkAvailable(Context context) {
        return !"NONE".equals(checkNetworkInfo(context));
    }

    /* 当前网络类型，无网络时为 "NONE" */
    public static String checkNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts the same as having no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected also gives "NONE".
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }
}
