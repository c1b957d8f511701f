/*
 * Stores one line per recorded action in a file per day and uploads the days that are over.
 * Remember appends the Gson JSON of a record plus a trailing comma to <BQ
 * path>/files/<yyyy-MM-dd>.Rem. Sumbit starts a RememberSender thread, which every 500 ms scans
 * that folder, turns each earlier day's file into a JSON array with readRememberFile, and posts it
 * with the device id from ControlPad. A file the server accepts is renamed with a .Send suffix so
 * it is not sent again. The static running flag, shared by Sumbit and the sender, keeps a second
 * sender from starting.
 */
package com.daltavio.cn.bqyy;

import android.annotation.SuppressLint;
import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.google.gson.Gson;
import com.daltavio.cn.bqyy.data.clickRemember;
import com.daltavio.cn.bqyy.tool.FileUtils;
import com.daltavio.cn.bqyy.tool.ToolUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FileRemember {
    /**
     * True while a sender thread runs. The sender clears it on every exit path, so the next Sumbit
     * can start a new one.
     */
    private static boolean running = false;
    /**
     * The pattern is zero-padded, so comparing these strings orders them by date.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");

    /**
     * 作用：记录
     *
     * @param context
     *            活动环境 ，r行为类
     * @return 无
     */
    public static void Remember(Context context, clickRemember r) {
        Date d = new Date();
        String dateString;
        // The formatter is shared with the sender thread, and is not thread-safe.
        synchronized (dateFormat) {
            dateString = dateFormat.format(d);
        }
        String fileName = dateString + ".Rem";
        String jsonString = "";
        try {
            Gson gs = new Gson();
            // The trailing comma lets readRememberFile join the lines into an array body. If Gson
            // throws, only an empty line is written.
            jsonString = gs.toJson(r) + ",";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The folder is built from the crash handler's context, not from the context argument.
        String dirPath = ToolUtil.getDefaultBQPath(CrashHandler.getInstance().getApplicationContext()) + "/files/";
        File dirFile = new File(dirPath);

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        dirPath += fileName;
        fileName = dirPath;

        File file = new File(fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Append mode keeps the day's earlier records. try-with-resources closes both writers.
        try (FileWriter fw = new FileWriter(file, true); // true:追加
             BufferedWriter bw = new BufferedWriter(fw)) {
            bw.write(jsonString);
            bw.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 作用：提交
     *
     * @param
     * @return 无
     */
    public static void Sumbit() {
        // A call made while a sender runs does nothing.
        if (!running) {
            running = true;
            new RememberSender().start();
        }
    }

    /**
     * 作用：读取记录
     *
     * @param filePath
     *            文件路径
     * @return String 内容
     */
    private static String readRememberFile(Context context, String filePath) {
        // Reads the whole file and cuts it at the last comma, which drops the final comma and
        // newline: "{a},\n{b},\n" becomes "{a},\n{b}". Returns null if the file is missing or
        // unreadable, or holds no comma, because substring then throws and the empty catch leaves
        // null.
        String readedData = null;

        File f = new File(filePath);
        if (f.exists() && f.canRead()) {
            try {
                FileInputStream inputStream = new FileInputStream(f);
                try (inputStream) {
                    // available() is taken as the file length for a single read.
                    byte[] bytes = new byte[inputStream.available()];
                    inputStream.read(bytes);
                    String tmp = new String(bytes);

                    int posL = tmp.lastIndexOf(",");

                    readedData = tmp.substring(0, posL);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ignored) {
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
        }

        return readedData;
    }

    private static class RememberSender extends Thread {

        @Override
        public synchronized void start() {

            super.start();
        }

        @Override
        public void run() {
            try {
                // Each pass sleeps 500 ms and then rescans the folder.
                while (running) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // 打开目录
                    String dirPath = ToolUtil.getDefaultBQPath(CrashHandler.getInstance().getApplicationContext()) + "/files";
                    File dir = new File(dirPath);
                    boolean found = false;
                    if (dir.exists()) {
                        final Context context = CrashHandler.getInstance().getApplicationContext();

                        // The upload URL comes from a string resource, followed by
                        // clientVersionId=46 and, when present, versionName.
                        String url = context.getResources().getString(
                                R.string.Remember_url)
                                + "?clientVersionId=" + ControlPad.mClientVerId;
                        String versionName = context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0).versionName;

                        if (versionName != null) {
                            url += "&versionName=" + versionName;
                        }

                        final String deviceId = ControlPad.GetInstance().getDevices_id();
                        // With no stored id the sender stops at once, and the files stay until a
                        // later Sumbit.
                        if (deviceId == null) {
                            found = false;
                            running = false;
                            break;
                        }

                        for (File file : dir.listFiles()) {
                            final File sourceFile = file;
                            String extension = FileUtils
                                    .getFileExtension(sourceFile.getPath());
                            if (extension.endsWith("Rem")) {
                                Date d = new Date();
                                String dateString;
                                synchronized (dateFormat) {
                                    dateString = dateFormat.format(d);
                                }
                                String fileName = FileUtils
                                        .getFileNameWithoutExtension(sourceFile
                                                .getPath());
                                // yyyy-MM-dd strings sort like dates, so only files from days
                                // before today are sent. Today's file may still be receiving
                                // appends.
                                if (dateString != null
                                        && dateString.compareTo(fileName) > 0) {
                                    found = true;

                                    String jsonStr = readRememberFile(context, sourceFile.getPath());

                                    AQuery aquery = new AQuery(context);
                                    AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                                    cb.url(url).type(JSONObject.class);
                                    cb.param("deviceId", deviceId);
                                    // Wraps the comma-joined lines in brackets to form a JSON
                                    // array. A null read sends [null].
                                    cb.param("data", "[" + jsonStr + "]");

                                    cb.header("accept", "application/json; charset=utf-8");
                                    cb.timeout(5000);
                                    // Blocks this thread with a 5 s timeout.
                                    aquery.sync(cb);

                                    JSONObject js = cb.getResult();
                                    if (js != null) {
                                        boolean success = false;
                                        try {
                                            success = js.getBoolean("success");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Only a reply with success true renames the file. A
                                        // failed or null reply leaves it in place, found stays
                                        // true, and the file is sent again on the next pass 500 ms
                                        // later.
                                        if (success) {
                                            sourceFile.renameTo(new File(sourceFile.getPath() + ".Send"));
                                        }
                                    }
                                }
                            }
                        }

                        // The sender stops once a pass sees no .Rem file from an earlier day.
                        if (!found)
                            running = false;
                    } else {
                        // The folder is created and the loop keeps running. The next pass finds
                        // the folder empty and stops.
                        dir.mkdirs();
                    }
                }
                running = false;
            } catch (Exception e) {
                // Any exception, such as NameNotFoundException from getPackageInfo, ends the
                // sender. finally clears the flag in every case.
                running = false;
            } finally {
                running = false;
            }
        }
    }
}
