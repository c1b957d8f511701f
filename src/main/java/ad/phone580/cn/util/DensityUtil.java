package ad.phone580.cn.util;

import ad.phone580.cn.SdkTexts;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

public class DensityUtil {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The channel named in the manifest's meta-data CHANNEL, or "" when it names none. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (Exception e) {
            // no channel
        }
        return "";
    }

    public static String getDefaultChannel(Context context) {
        return context.getPackageName();
    }

    /** Ends with a separator: the SDK cache folder is this plus its name. */
    public static String getCacheRoot(Context context) {
        return context.getCacheDir().getAbsolutePath() + "/";
    }

    /** A file in the SDK cache folder, the ad service's stand-in. */
    public static File getCacheFile(Context context, String name) {
        return new File(getCacheRoot(context) + new SdkTexts().getCacheDirName(), name);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Ends with a separator. */
    public static String getDownloadDir(Context context) {
        return getExternalStoragePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
    }

    /** "" when no external storage is mounted. */
    public static String getExternalStoragePath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return "";
    }

    /** An apk is complete when the platform can read its package from it. */
    public static boolean isApkComplete(Context context, String path) {
        try {
            return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
