// Stand-in for the Youku base library's logger: writes to android.util.Log.
package com.baseproject.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "Youku";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
