/*
 * Answers connectivity questions from the active network reported by ConnectivityManager: whether
 * any network is connected, and whether that connection counts as fast.
 */
package com.sylanex.homeinspection.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkCheck {

    private final Context context;

    public NetworkCheck(Context context) {
        this.context = context;
    }

    private NetworkInfo getInfo() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network gives null, and both checks treat
        // null as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = getInfo();
        return info != null && info.isConnected();
    }

    /** Connected over Wi-Fi, or over a mobile network of 3G speed or better. */
    public boolean isConnectedFast() {
        NetworkInfo info = getInfo();
        if (info == null || !info.isConnected()) return false;
        // Any connection that is not mobile, such as Wi-Fi, counts as fast.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return true;
        // Only the listed older mobile subtypes are slow. Other subtypes, including unknown ones,
        // fall to the default and count as fast.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}
