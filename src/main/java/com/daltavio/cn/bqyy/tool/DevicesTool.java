package com.daltavio.cn.bqyy.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.daltavio.cn.bqyy.CrashHandler;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The device's figures that ControlPad sends: CPU use, storage size, free memory, MAC and IMEI.
 */
public class DevicesTool {
    private static DevicesTool instance;

    public static DevicesTool GetInstance() {
        if (instance == null)
            instance = new DevicesTool();
        return instance;
    }

    private Context context() {
        return CrashHandler.getInstance().getApplicationContext();
    }

    /** CPU use in percent over a short span, from /proc/stat; 0 where the platform refuses it. */
    public float readUsage() {
        try {
            long[] first = readCpuTimes();
            Thread.sleep(360);
            long[] second = readCpuTimes();
            long total = second[0] - first[0];
            return total <= 0 ? 0 : 100f * (total - (second[1] - first[1])) / total;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Total and idle jiffies of the "cpu" line. */
    private long[] readCpuTimes() throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"));
        try {
            String[] parts = reader.readLine().trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < parts.length; i++) {
                total += Long.parseLong(parts[i]);
            }
            return new long[]{total, Long.parseLong(parts[4])};
        } finally {
            reader.close();
        }
    }

    /** Size of the data partition in MB. */
    public int getMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return (int) (stat.getTotalBytes() / (1024 * 1024));
    }

    /** Free memory in MB. */
    public int getSystemMemory() {
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return (int) (info.availMem / (1024 * 1024));
    }

    public String getMacAddress() {
        try {
            WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** The IMEI, or the Android id where the platform withholds it. */
    public String getIMEI() {
        String id = null;
        try {
            id = ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // withheld: fall back below
        }
        if (id == null) {
            id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }
}
