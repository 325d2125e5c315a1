/*
 * Stand-in for the share service (not served): its logger.
 */
package com.umeng.socialize.utils;

public class Log {

    public static void e(String msg) {
        android.util.Log.e("umeng", msg);
    }
}
