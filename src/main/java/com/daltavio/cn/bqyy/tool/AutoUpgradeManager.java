/*
 * Runs an app self-update in steps that each start in the previous step's callback. checkUpgrade
 * reads the installed version and queries the update service. A newer packageCode triggers a fetch
 * of an XML descriptor, and parseUpgradeXml replaces its file name with the apk name and records
 * the md5. Confirming the prompt downloads the apk to the SD card and checks its md5 before
 * offering install. All steps share the upgradeInfo, context and dialog fields, and the finish
 * notice goes to the service after a cancel, a download success or a download failure.
 */
package com.daltavio.cn.bqyy.tool;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.daltavio.cn.bqyy.ControlPad;
import com.daltavio.cn.bqyy.listener.ICheckUpdateListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AutoUpgradeManager {

    /**
     * Set on the first getInstance call; later calls return it whatever context they pass, and
     * checkUpgrade then replaces its context.
     */
    private static AutoUpgradeManager instance = null;

    private static String TAG = "自动升级TAG:";
    //检测
    private static String CHECK_UPDATE_URL = "https://www.upgrade-host.example/fbsapi/api/update/checkupdate?";
    //更新文件基本URL
    private static String FILE_BASE_URL = "https://www.upgrade-host.example/xfolder";

    //通知后台更新完成
    private static String UPDATE_FINISHED_URL = "https://www.upgrade-host.example/fbsapi/api/update/pubapi/notifyupdatefinished_new";
    /**
     * Static, set in checkUpgrade and compared with the server's packageCode in the check
     * response.
     */
    private static int appVersionCode = 0;
    private static String appVersionName;

    //网络
    private FinalHttp http = new FinalHttp();
    /**
     * Kept so the download callbacks can stop the transfer that reports to them.
     */
    private HttpHandler downloadHandler;

    private Context context; //上下文
    private AlertDialog dialog; //对话框
    /**
     * Created from the check response, then given its apk path and md5 by parseUpgradeXml; the
     * download, install and finish notice read it afterwards.
     */
    private UpgradeInfo upgradeInfo;
    /**
     * When false, the "already latest" toast is suppressed, for both a current version and an
     * unreadable response.
     */
    private boolean showResultToast; //是否显示结果提示消息
    /**
     * Loaded from prefs in getUpgradeInfo; sent to the service in both the check and the finish
     * URL.
     */
    private String deviceId = "";
    /**
     * Starts empty and is appended to the finish URL only when non-empty.
     */
    private String userId = "";
    private SharedPreferences prefs;

    private ICheckUpdateListener checkListener;

    public AutoUpgradeManager(Context context) {
        this.context = context;
    }

    //获取对象实例
    public static AutoUpgradeManager getInstance(Context context) {
        if (instance == null) {
            instance = new AutoUpgradeManager(context);
        }
        return instance;
    }

    /**
     * 检查更新升级项目
     *
     * @param mContext
     */
    public void checkUpgrade(Context mContext, ICheckUpdateListener listener, boolean showResultToast) {
        // The context is replaced on every check, so later dialogs, toasts and the install intent
        // use the latest caller's context.
        this.context = mContext;
        this.showResultToast = showResultToast;
        this.checkListener = listener;

        PackageManager pckManger = mContext.getPackageManager();
        try {
            // ---get the package info---
            PackageInfo pckInfo = pckManger.getPackageInfo(mContext.getPackageName(), 0);

            appVersionCode = pckInfo.versionCode;
            appVersionName = pckInfo.versionName;

            // 发送请求取得升级信息
            getUpgradeInfo(appVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, no request is sent and the listener is not called.
            e.printStackTrace();
        }
    }


    protected void getUpgradeInfo(int appVersionCode) {
        // A missing devices_id falls back to "" below, so the query parameter is sent empty
        // instead of as "null".
        prefs = context.getSharedPreferences("devices_info_" + ControlPad.mClientVerId, Context.MODE_PRIVATE);
        deviceId = prefs.getString("devices_id", null);
        if (deviceId == null) {
            deviceId = "";
        }
        http.configTimeout(8000);
        // With versionCode 37 and no stored id, the query string ends in
        // "type=BQYY&versioncode=37&isPub=1&deviceid=&ilikeit=0".
        final String url = CHECK_UPDATE_URL + "type=BQYY&versioncode=" + appVersionCode
                + "&isPub=1" + "&deviceid=" + deviceId + "&ilikeit=" + 0;
        http.get(url, new AjaxCallBack() {
            // 请求成功之后
            @Override
            public void onSuccess(Object info) {
                // The response body is cast to String and parsed as JSON.
                handleUpgradeResponse((String) info);
            }

            // 开始请求
            @Override
            public void onStart() {
                super.onStart();
                Log.d(TAG, "开始加载数据");
            }

            // 请求失败
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d(TAG, strMsg);
                if (checkListener != null) {
                    // Failure reports false; handleUpgradeResponse reports true before parsing, so
                    // true only means a response arrived, not that an update exists.
                    checkListener.onCheckFinish(false);
                }
            }

            // 加载过程中的回调
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                Log.d(TAG, "加载数据过程中");
            }

            protected void handleUpgradeResponse(String result) {
                if (checkListener != null) {
                    checkListener.onCheckFinish(true);
                }
                JSONObject root;
                try {
                    root = new JSONObject(result);
                    Log.d(TAG, root.toString());
                    // Only the first element of "list" is read; a missing or empty list throws
                    // JSONException and ends in the catch below.
                    JSONArray jsonArray = root.getJSONArray("list");
                    JSONObject json = jsonArray.getJSONObject(0);

                    int packageCode = json.getInt("packageCode");
                    int isPub = json.getInt("isPub");
                    int forceUpdate = json.getInt("forceUpdate");

                    // filePath is URL-decoded and appended to the base URL; this path names the
                    // XML descriptor, which parseUpgradeXml later turns into the apk path.
                    String path = FILE_BASE_URL + Uri.decode(json.getString("filePath"));
                    String packageVersion = json.getString("packageVersion");

                    String packageId = json.getString("id");

                    upgradeInfo = new UpgradeInfo(packageCode, isPub,
                            forceUpdate, path, packageVersion);
                    upgradeInfo.setPackageId(packageId);
                    // Only a strictly greater server code starts the update; an equal code counts
                    // as current.
                    if (packageCode > AutoUpgradeManager.appVersionCode) {
                        getXml(path);
                    } else {
                        if (showResultToast) {
                            Toast.makeText(context, "当前版本已是最新", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (showResultToast) {
                        Toast.makeText(context, "当前版本已是最新", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 根据地址下载xml文件，解析xml文件中的数据
     *
     * @param path 下载的路径
     */
    protected void getXml(String path) {
        // The descriptor is fetched with the same FinalHttp; a failure here shows nothing and
        // notifies neither the listener nor the service.
        http.get(path, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                Log.d(TAG, t.toString());
                // Only an xml naming the apk and its md5 offers the update.
                if (parseUpgradeXml(t.toString()) != null) {
                    // The dialog is built from the upgradeInfo field, the object parseUpgradeXml
                    // has just filled in and returned.
                    showDownloadDialog(upgradeInfo);
                }
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 显示更新提示对话框
     */
    protected void showDownloadDialog(UpgradeInfo upInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // appVersionName is the installed versionName read in checkUpgrade.
        builder.setMessage("软件有更新，当前版本：" + appVersionName + ", " + "最新版本："
                + upInfo.getPackageVersion() + ",点击确定更新应用！").setTitle("提示")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The download starts before the dialog closes; dialog holds whichever
                        // dialog was created most recently.
                        downloadApp();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                        // A cancel still sends the finish notice for this package id.
                        notifyUpdateFinished();
                    }
                });

        dialog = builder.create();
        dialog.show();
    }

    /**
     * 下载安装包
     */
    protected void downloadApp() {
        // The file name is the last path segment, so ".../pkg/note_2.apk" is saved as
        // "<sdcard>/note_2.apk".
        String[] names = upgradeInfo.getFilePath().split("/");
        String fileName = names[names.length - 1];
        final String savePath = ToolUtil.getSdCardPath() + "/" + fileName;
        //删除已下载的旧文件
        File sdcardOldFile = new File(savePath);
        // An earlier file of the same name is removed first, so the later md5 check reads only
        // this download.
        if (sdcardOldFile.exists()) {
            sdcardOldFile.delete();
        }
        String target = upgradeInfo.getFilePath();
        downloadHandler = http.download(target, savePath, true,
                new AjaxCallBack() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        Log.e(TAG, "开始下载");
                    }

                    @Override
                    public void onLoading(long count, long current) {
                        super.onLoading(count, current);
                        Log.e(TAG, "下载中：" + current + "/" + count);
                    }

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        Log.e(TAG, "下载成功");
                        // The finish notice goes out before the md5 check, so it is sent even when
                        // the install is refused.
                        notifyUpdateFinished();
                        // Install is offered only for the file that the xml's md5 names.
                        if (md5Of(new File(savePath)).equalsIgnoreCase(upgradeInfo.getMd5().trim())) {
                            showInstallDialog(savePath);
                        } else {
                            Log.e(TAG, "MD5不符");
                        }
                        // The handler is stopped once the callback has run, on success and on
                        // failure.
                        downloadHandler.stop();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        Log.e(TAG, "下载失败");
                        notifyUpdateFinished();
                        downloadHandler.stop();
                    }
                });
    }

    protected void showInstallDialog(final String apkPath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("小二便签新版本已下载，点击确定安装！, 新版本号："
                + upgradeInfo.getPackageVersion()).setTitle("提示")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // installApp uses the path captured by this dialog, not one recomputed
                        // from upgradeInfo.
                        installApp(apkPath);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });

        dialog = builder.create();
        dialog.show();
    }

    /*
     * 安装应用
     */
    protected void installApp(String apkPath) {
        // ACTION_VIEW with the apk MIME type hands the downloaded file to the system package
        // installer as a plain file URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 解析更新xml文件中的数据
     *
     * @param xml xml内容
     */
    @SuppressLint("NewApi")
    private UpgradeInfo parseUpgradeXml(String xml) {
        // Returns null unless the name contains ".apk" and the md5 is non-empty; on success it
        // updates the shared upgradeInfo and returns that same object.
        UpgradeInfo upInfo = null;
        try {
            if (xml != null) {
                ByteArrayInputStream xmlStream = null;
                // A blank body leaves xmlStream null, so nothing is parsed and null is returned.
                if (xml != null && !xml.trim().equals("")) {
                    byte[] xmlBytes = xml.getBytes();
                    xmlStream = new ByteArrayInputStream(xmlBytes);
                }
                if (xmlStream != null) {
                    XmlPullParserFactory xmlPullParserFactory;
                    xmlPullParserFactory = XmlPullParserFactory.newInstance();
                    xmlPullParserFactory.setNamespaceAware(true);
                    XmlPullParser xmlParser = xmlPullParserFactory
                            .newPullParser();
                    try {
                        xmlParser.setInput(xmlStream, "UTF-8");
                        String tagName = null;
                        int eventType = xmlParser.getEventType();
                        // sName starts as "" so the ".apk" check below works when no name tag
                        // appears; sMD5 stays null in that case and fails the md5 check.
                        String sName = "";
                        String sMD5 = null;
                        String sIncreased = null;
                        String sMajorization = null;

                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                // Only start tags matter; nextText reads the element text, and a
                                // repeated tag keeps its last value.
                                case XmlPullParser.START_TAG:
                                    tagName = xmlParser.getName();
                                    if ("name".equals(tagName)) {
                                        sName = xmlParser.nextText();
                                    } else if ("md5".equals(tagName)) {
                                        sMD5 = xmlParser.nextText();
                                    } else if ("increased".equals(tagName)) {
                                        sIncreased = xmlParser.nextText();
                                    } else if ("majorization".equals(tagName)) {
                                        sMajorization = xmlParser.nextText();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            eventType = xmlParser.next();
                        }
                        if (sName.contains(".apk")) {
                            if (sIncreased != null) {
                                // <br> markers in the note texts become CRLF line breaks.
                                sIncreased = sIncreased.replaceAll("<br>", "\r\n");
                            }
                            if (sMajorization != null) {
                                sMajorization = sMajorization.replaceAll("<br>", "\r\n");
                            }
                            String realUri = upgradeInfo.getFilePath();
                            // Replaces the descriptor name in the URL, e.g.
                            // ".../v5/configuration.xml" with name "note_5.apk" becomes
                            // ".../v5/note_5.apk"; a path without "configuration.xml" is kept
                            // unchanged.
                            realUri = realUri.replace("configuration.xml", sName);
                            if (sMD5 != null && realUri != null && !sMD5.isEmpty() && !realUri.isEmpty()) {
                                upgradeInfo.setFilePath(realUri);
                                upgradeInfo.setMd5(sMD5);
                                upInfo = upgradeInfo;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upInfo;
    }

    /**
     * 文件的MD5（小写十六进制），读取失败时为空串
     */
    private static String md5Of(File file) {
        // The file is streamed in 8192-byte blocks, so the whole apk is never held in memory at
        // once.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            // BigInteger drops leading zero bytes, so a digest starting 0x0a would print as 31
            // digits; %032x pads it back to 32.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 通知后台更新完成
     */
    private void notifyUpdateFinished() {
        // Without check data there is no package id, so nothing is sent.
        if (upgradeInfo != null) {
            String url = UPDATE_FINISHED_URL + "?";
            // With package id "88" and device id "abc" the URL ends in
            // "?updatePkgId=88&deviceid=abc".
            url += "updatePkgId=" + upgradeInfo.getPackageId() + "&deviceid=" + deviceId;
            if (userId != null && userId.length() > 0) {
                url += "&userid=" + userId;
            }
            http.configTimeout(8000);
            http.get(url, new AjaxCallBack() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }

                @Override
                public void onSuccess(Object info) {
                    handleUpdateResponse((String) info);
                }

                // The response body is read but not acted on.
                protected void handleUpdateResponse(String string) {
                }
            });
        }
    }

    /**
     * Inner (non-static) holder for one update. md5 stays "" until parseUpgradeXml sets it, and
     * filePath first names the XML descriptor, then the apk.
     */
    public class UpgradeInfo {
        private int packageCode = 0;

        private int isPub = 0;

        private int forceUpdate = 0;

        private String filePath = "";

        private String packageVersion = "";

        private String packageId = "";

        private String md5 = "";

        /**
         * packageId and md5 are not constructor arguments; handleUpgradeResponse and
         * parseUpgradeXml set them afterwards.
         */
        public UpgradeInfo(int packageCode, int isPub, int forceUpdate,
                           String filePath, String packageVersion) {
            super();
            this.packageCode = packageCode;
            this.isPub = isPub;
            this.forceUpdate = forceUpdate;
            this.filePath = filePath;
            this.packageVersion = packageVersion;
        }

        public int getPackageCode() {
            return packageCode;
        }

        public void setPackageCode(int packageCode) {
            this.packageCode = packageCode;
        }

        public int getIsPub() {
            return isPub;
        }

        public void setIsPub(int isPub) {
            this.isPub = isPub;
        }

        public int getForceUpdate() {
            return forceUpdate;
        }

        public void setForceUpdate(int forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getPackageVersion() {
            return packageVersion;
        }

        public void setPackageVersion(String packageVersion) {
            this.packageVersion = packageVersion;
        }

        public String getPackageId() {
            return packageId;
        }

        public void setPackageId(String packageId) {
            this.packageId = packageId;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }
}
