/*
 * Path and string-preference helpers over the app's storage and its default SharedPreferences.
 */
package com.daltavio.cn.bqyy.tool;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

public class ToolUtil {

    /** The app's own folder; FileRemember keeps its records under its files/ folder. */
    public static String getDefaultBQPath(Context context) {
        // The parent of getFilesDir is the app's data folder, for example /data/data/<package>
        // when files is /data/data/<package>/files.
        return context.getFilesDir().getParent();
    }

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getStoreValue(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void storeValue(Context context, String key, String value) {
        // commit writes synchronously, so the caller waits until the value is saved.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
