/*
 * Static helpers that read device, screen, network and package facts through the application
 * context in Article.S_CTX, which must be set before any method here runs. Identity lookups check
 * the needed permission first and fall back to a default string instead of failing. getNetworkType
 * folds the active connection into one of six codes. getMacAddress stores the last address it read
 * in SharedPreferences, so it can return that value when the system reports none.
 */
package com.ralnevio.everydayessays.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ralnevio.everydayessays.Article;

public class DeviceUtil {

    private final static String UNIQID_FOR_PAD = "";

    /**
     * These are the codes getNetworkType returns, from 1 for wifi through 6 for an unrecognised
     * connection or no network at all.
     */
    private static int NETWORK_TYPE_WIFI = 0x01;
    private static int NETWORK_TYPE_2G = 0x02;
    private static int NETWORK_TYPE_3G = 0x03;
    private static int NETWORK_TYPE_4G = 0x04;
    private static int NETWORK_TYPE_PROXY = 0x05;
    private static int NETWORK_TYPE_OTHER = 0x06;

    @SuppressLint("NewApi")
    private static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Masks out the size bits of screenLayout; both large and xlarge pass, so any screen at or
     * above the large bucket counts.
     */
    private static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static boolean isHoneycombTablet(Context context) {
        return isHoneycomb() && isTablet(context);
    }

    /**
     * Returns an empty string if any step throws.
     */
    public static String getIpAddress() {
        String ip = "";
        try {
            // get wifi manager
            WifiManager wifiManager = (WifiManager) Article.S_CTX
                    .getSystemService(Context.WIFI_SERVICE);
            boolean isTurnOn = false;
            // If wifi was off, it is switched on only long enough to read the connection info and
            // then switched off again, so the radio ends in its earlier state.
            if (!wifiManager.isWifiEnabled()) {
                isTurnOn = true;
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo info = wifiManager.getConnectionInfo();
            int ipAddr = info.getIpAddress();
            ip = intToIp(ipAddr);
            if (isTurnOn) {
                wifiManager.setWifiEnabled(false);
            }
        } catch (Exception e) {
        }
        return ip;
    }

    /**
     * The lowest byte of the int becomes the first dotted part; for example, 0x04030201 yields the
     * parts 1, 2, 3 and 4 in that order.
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }

    public static String getMacAddress() {
        String wmac = "";
        // Without ACCESS_WIFI_STATE, the result stays an empty string.
        if (Article.S_CTX.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            WifiManager wm = (WifiManager) Article.S_CTX
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if (info != null) {
                wmac = info.getMacAddress();
                SharedPreferences sp = Article.S_CTX.getSharedPreferences("WMAC",
                        Context.MODE_PRIVATE);
                if (wmac != null) {
                    // A fresh address is saved with its colons removed, so a later call that gets
                    // null from the system can still return the last known value.
                    wmac = wmac.replaceAll(":", "");
                    Editor editor = sp.edit();
                    editor.putString("WMAC_ID", wmac).commit();
                } else {
                    // If nothing was stored earlier, this yields an empty string.
                    wmac = sp.getString("WMAC_ID", "");
                }

            }
        }

        if (wmac == null) {
            wmac = "wmac";
        }

        return wmac.replaceAll(":", "");
    }

    /**
     * Uses the telephony device id when READ_PHONE_STATE is granted; without that permission, or
     * when the id is null, UNIQID_FOR_PAD is returned instead.
     */
    public static String getUniqId() {
        String unqId = null;
        if (Article.S_CTX.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) Article.S_CTX
                    .getSystemService(Context.TELEPHONY_SERVICE);
            unqId = tm.getDeviceId();
        }

        // no device id available
        if (unqId == null) {
            unqId = UNIQID_FOR_PAD;
        }
        return unqId;
    }

    /**
     * True only on API 11 or higher with a screen in the large size bucket or above.
     */
    public static boolean isPad() {
        return isHoneycombTablet(Article.S_CTX);
    }

    public static String getOs() {
        return android.os.Build.MODEL;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static int getNetworkType() {
        // Get connect mangaer
        final ConnectivityManager connMgr = (ConnectivityManager) Article.S_CTX
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Get network info
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        // With no active network, the result is NETWORK_TYPE_OTHER (6).
        if (info == null) {
            return NETWORK_TYPE_OTHER;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            // wifi network
            return NETWORK_TYPE_WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // mobile nework
            int networkType = info.getSubtype();
            // Mobile subtypes are grouped by generation; for example, HSPAP maps to 3G (3) and LTE
            // to 4G (4). Any subtype not listed falls to NETWORK_TYPE_OTHER.
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS: // 联通2g
                case TelephonyManager.NETWORK_TYPE_EDGE: // 移动2g
                case TelephonyManager.NETWORK_TYPE_CDMA: // 电信2g
                case TelephonyManager.NETWORK_TYPE_1xRTT: // 电信2g
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NETWORK_TYPE_2G;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return NETWORK_TYPE_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NETWORK_TYPE_4G;
                default:
                    return NETWORK_TYPE_OTHER;
            }
        } else {
            // A connection that is neither wifi nor mobile counts as proxy only when a default
            // proxy host is set and its port is nonzero; otherwise it returns 6.
            String proxyHost = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            if (!TextUtils.isEmpty(proxyHost) && port != 0) {
                return NETWORK_TYPE_PROXY;
            } else {
                return NETWORK_TYPE_OTHER;
            }
        }
    }

    /**
     * Returns the pixel width as text; getIntWidth returns the same value as an int.
     */
    public static String getWidth() {
        DisplayMetrics disMetrics = Article.S_CTX.getResources().getDisplayMetrics();
        return Integer.toString(disMetrics.widthPixels);
    }

    public static int getIntWidth(){
        DisplayMetrics disMetrics = Article.S_CTX.getResources().getDisplayMetrics();
        return disMetrics.widthPixels;
    }



    public static String getHeight() {

        DisplayMetrics disMetrics = Article.S_CTX.getResources().getDisplayMetrics();
        return Integer.toString(disMetrics.heightPixels);
    }

    public static float getDensity() {

        DisplayMetrics disMetrics = Article.S_CTX.getResources().getDisplayMetrics();
        return disMetrics.density;
    }

    /**
     * Returns the numeric operator code from TelephonyManager, or an empty string when
     * READ_PHONE_STATE is missing or nothing is reported.
     */
    public static String getNetworkOperator() {
        String operator = "";
        if (Article.S_CTX.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) Article.S_CTX
                    .getSystemService(Context.TELEPHONY_SERVICE);
            operator = tm.getNetworkOperator();
        }
        return operator == null ? "" : operator;
    }

    /**
     * Returns an empty string if the package manager cannot find this app's own package.
     */
    public static String getPkgVersionName(){
        String name = "";
        try {
            name = Article.S_CTX.getPackageManager().getPackageInfo(Article.S_CTX.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return name;
    }



}
