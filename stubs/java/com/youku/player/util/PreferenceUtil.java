// Stand-in for the Youku player SDK's preference helper: keeps the value in the default SharedPreferences.
package com.youku.player.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    public static void savePreference(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
