/*
 * Process-wide singleton that downloads APK files through the system DownloadManager, keeps a list
 * of DownloadEntry tasks and opens the package installer when a file is complete. register must
 * run with a Context first. It stores the context used for the download directory, registers
 * DownloadReceiver for AdConfig.downloadAction and starts a ReportUploader. startDownload builds a
 * file name, reuses a file that is already complete or picks a free numbered name, then enqueues
 * the download and records the entry. The receiver matches the broadcast's download id to an
 * entry, posts a notification and launches the installer. Access to tasks is guarded by
 * synchronizing on the list.
 */
package ad.phone580.cn.ads;

import ad.phone580.cn.AdConfig;
import ad.phone580.cn.SdkTexts;
import ad.phone580.cn.model.DownloadEntry;
import ad.phone580.cn.upload.ReportUploader;
import ad.phone580.cn.util.DensityUtil;
import ad.phone580.cn.util.Digest;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ApkDownloader {
    /**
     * Created lazily. getInstance is not synchronized, and after destory the next call builds a
     * fresh, unregistered instance.
     */
    private static ApkDownloader instance = null;

    private Context appContext = null;

    private DownloadReceiver receiver;
    private ReportUploader installer;

    /**
     * Static counter, so each completed download gets its own notification id and earlier ones
     * stay visible.
     */
    private static int notificationId = 0;

    /**
     * Public list. Code outside this class should lock on it the way the methods here do.
     */
    public List<DownloadEntry> tasks = new ArrayList<DownloadEntry>();

    public static ApkDownloader getInstance() {
        if (instance == null) {
            instance = new ApkDownloader();
        }

        return instance;
    }

    /**
     * Registering again first unregisters the previous receiver from the old context and stops the
     * old uploader. That way only one of each stays active.
     */
    public void register(Context context) {
        if (context != null) {
            if (appContext != null) {
                appContext.unregisterReceiver(receiver);
                receiver = null;
            }
            if (installer != null) {
                installer.stop();
            }

            appContext = context;
            receiver = new DownloadReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(AdConfig.downloadAction);
            context.registerReceiver(receiver, filter);

            installer = new ReportUploader();
            installer.start(context);
        }
    }

    /**
     * Stops the uploader and unregisters the receiver but keeps appContext.
     */
    private void unregister() {
        if (installer != null) {
            installer.stop();
            installer = null;
        }
        if (appContext != null && receiver != null) {
            appContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public static void destory() {
        if (instance != null) {
            instance.unregister();
            instance = null;
        }
    }

    /**
     * Hands the first entry whose appId matches to the uploader. Nothing happens if no entry
     * matches. register must have run so that installer is set.
     */
    public void installTask(String id) {
        synchronized (tasks) {
            for (int i = 0; i < tasks.size(); i++) {
                DownloadEntry entry = tasks.get(i);

                if (entry.getAppId().equals(id)) {
                    installer.enqueue(entry);
                    break;
                }
            }
        }
    }

    /**
     * Duplicates are detected by appId plus fileName. A match only has its downloadId refreshed,
     * for example an entry first stored with -1 that later gets a real DownloadManager id. The
     * loop does not break, so every matching entry is updated.
     */
    public void addTask(DownloadEntry entry) {
        synchronized (tasks) {
            if (tasks.size() > 0) {
                boolean exists = false;
                for (int i = 0; i < tasks.size(); i++) {
                    DownloadEntry t = tasks.get(i);
                    if (t.getAppId().equals(entry.getAppId())) {
                        if (t.getFileName().equals(entry.getFileName())) {
                            exists = true;
                            t.setDownloadId(entry.getDownloadId());
                        }
                    }
                }

                if (!exists) {
                    tasks.add(entry);
                }
            } else {
                tasks.add(entry);
            }
        }
    }

    /**
     * Removes only the first entry with the same appId and fileName. Breaking right after the
     * removal avoids stepping over the shifted indices.
     */
    public void removeTask(DownloadEntry entry) {
        synchronized (tasks) {
            if (tasks.size() > 0) {
                for (int i = 0; i < tasks.size(); i++) {
                    DownloadEntry t = tasks.get(i);
                    if (t.getAppId().equals(entry.getAppId())) {
                        if (t.getFileName().equals(entry.getFileName())) {
                            tasks.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    public void clearTasks() {
        synchronized (tasks) {
            // Removing the list's own contents from itself empties it.
            tasks.removeAll(tasks);
        }
    }

    /**
     * Returns 0 for an empty url, otherwise the DownloadManager id. The directory comes from
     * appContext, while the toast uses the caller's context. The destination file is set only when
     * external storage reports a path; otherwise DownloadManager's default location applies.
     */
    public long enqueueDownload(Context context, DownloadManager downloadManager,
                                String url, String fileName, String displayName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        long downloadId = 0;
        if (url != null && url.length() != 0) {
            // 设置下载文件的保存路径
            String path = DensityUtil.getDownloadDir(appContext);
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            if (!DensityUtil.getExternalStoragePath().equals("")) {
                request.setDestinationUri(Uri.fromFile(new File(DensityUtil.getDownloadDir(appContext) + fileName)));
            }
            // The title is what the system download notification shows while downloading.
            request.setTitle("正在下载《" + displayName + "》");

            // 加入下载队列
            downloadId = downloadManager.enqueue(request);
            Toast.makeText(context, "《" + displayName + "》已添加到下载列表！", Toast.LENGTH_SHORT).show();
        }

        return downloadId;
    }

    /**
     * Synchronized on the instance, so two starts cannot pick the same free file name at once.
     */
    public synchronized void startDownload(Context context, String url, String appId, String source, String displayName) {
        if (url == null || url.length() == 0) {
            return;
        }

        // An empty storage path aborts with a toast before any file name is computed.
        if (DensityUtil.getExternalStoragePath().equals("")) {
            Toast.makeText(context, new SdkTexts().getStorageUnavailableText(), Toast.LENGTH_SHORT).show();
            return;
        }

        // 先解码URL
        String decodedUrl;
        try {
            // The decoded form is used only to derive the file name. The original url is what gets
            // enqueued.
            decodedUrl = URLDecoder.decode(url);
        } catch (Exception e) {
            decodedUrl = url;
        }

        // 生成下载到本地的文件名
        String fileName = null;
        if (decodedUrl.contains("/")) {
            String[] array = decodedUrl.split("/");
            fileName = array[array.length - 1];
            if (!fileName.toLowerCase().endsWith(".apk")) {
                fileName += ".apk";
            }
        } else {
            fileName = Digest.hash(url) + ".apk";
        }

        // 生成下载的应用显示名称
        String name = null;
        if (displayName == null || displayName.length() == 0) {
            // Without a display name, the file name minus ".apk" is shown instead.
            name = fileName.replace(".apk", "");
        } else {
            name = displayName;
        }

        // 判断文件是否已下载
        String path = DensityUtil.getDownloadDir(appContext) + fileName;
        File file = new File(path);

        // A complete existing file is opened in the installer right away. It is recorded with id
        // -1 because no download was enqueued for it.
        if (file.exists()) {
            if (DensityUtil.isApkComplete(context, path)) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                context.startActivity(i);

                DownloadEntry entry = new DownloadEntry(-1L, fileName, appId, source, name);
                addTask(entry);

                return;
            } else {
                // 重命名并下载
                boolean success = false;
                // An incomplete file keeps its name, and the loop tries "game-1.apk" through
                // "game-999.apk". A complete candidate is installed. An incomplete one is skipped.
                // The first name that does not exist is used for the download.
                path = DensityUtil.getDownloadDir(appContext);
                String temp = fileName;

                for (int i = 1; i < 1000; i++) {
                    // 重命名后的文件
                    temp = fileName.substring(0, fileName.length() - 4) + "-" + i + ".apk";
                    file = new File(path + temp);

                    if (file.exists()) {
                        // 如果已经存在，并且已经下载完毕，则提示安装
                        if (DensityUtil.isApkComplete(context, path + temp)) {
                            Intent i2 = new Intent(Intent.ACTION_VIEW);
                            i2.setDataAndType(Uri.fromFile(new File(path + temp)), "application/vnd.android.package-archive");
                            context.startActivity(i2);

                            DownloadEntry entry = new DownloadEntry(-1L, temp, appId, source, name);
                            addTask(entry);
                            return;
                        } else {
                            continue;
                        }
                    }

                    success = true;
                    break;
                }

                // If all 999 candidates exist and are incomplete, success stays false and the
                // download reuses the original name.
                if (success) {
                    fileName = temp;
                }
            }
        }

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // 开始下载
        long id = enqueueDownload(context, dm, url, fileName, name);
        // The recorded id is what DownloadReceiver later compares with the broadcast's
        // EXTRA_DOWNLOAD_ID.
        DownloadEntry entry = new DownloadEntry(id, fileName, appId, source, name);
        addTask(entry);
    }

    // 接收下载完成广播
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AdConfig.downloadAction)) {
                // -1 is used when the broadcast carries no download id.
                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                // Locks this instance's list but iterates the singleton's list. The two are the
                // same list when this receiver belongs to the singleton.
                synchronized (tasks) {
                    if (tasks.size() > 0) {
                        ApkDownloader downloader = ApkDownloader.getInstance();
                        for (int i = 0; i < downloader.tasks.size(); i++) {
                            DownloadEntry entry = downloader.tasks.get(i);

                            Long id = entry.getDownloadId();
                            String fileName = entry.getFileName();
                            String appName = entry.getAppName();

                            if (id != null && id.longValue() == downloadApkId) {
                                String path = DensityUtil.getDownloadDir(appContext) + fileName;
                                // The notification is posted before the completeness check, so it
                                // appears even when the installer is not launched.
                                showCompleteNotification(context, path, appName);

                                if (DensityUtil.isApkComplete(context, path)) {
                                    Intent i2 = new Intent(Intent.ACTION_VIEW);
                                    i2.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                                    // NEW_TASK is required because a receiver's context is not an
                                    // Activity.
                                    i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    context.startActivity(i2);
                                }

                                // Only the first entry with the matching id is handled.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills a legacy Notification first, then rebuilds it with Notification.Builder using the same
     * icon, ticker and sound defaults. Tapping it opens the installer for the downloaded file and
     * clears the notification.
     */
    private void showCompleteNotification(Context context, String location, String appName) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

        Notification notification = new Notification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.icon = android.R.drawable.stat_sys_download_done;
        notification.tickerText = "成功下载《" + appName + "》";

        Uri uri = Uri.fromFile(new File(location));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.defaults = Notification.DEFAULT_SOUND;
        notification = new Notification.Builder(context).setSmallIcon(notification.icon).setTicker(notification.tickerText)
                .setDefaults(notification.defaults).setAutoCancel(true).setContentIntent(pendingIntent)
                .setContentTitle("成功下载《" + appName + "》").setContentText("点击安装").build();

        // Post-increment gives every call a new id.
        mNotificationManager.notify(notificationId++, notification);
    }
}
