/*
 * Keeps this device registered with a remote service and reports its state. init builds the client
 * query string and schedules a daily repeating alarm. startShareHandControl then runs a background
 * loop that registers once, storing the returned id in shared preferences, and calls the handshake
 * endpoint, sleeping for the interval the server returns. SentMessageThread sends CPU, disk,
 * memory, MAC and IMEI figures with the stored id, at most once per calendar day. Every request
 * goes through the synchronized executeRequest and parseResult, where a success value of 0
 * triggers a re-registration and replaces the stored id.
 */
package com.daltavio.cn.bqyy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.daltavio.cn.bqyy.tool.DevicesTool;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlPad {
    private static ControlPad instance;
    /**
     * Part of the preferences file name (devices_info_46) and sent as clientVerId. FileRemember
     * reads it too. Changing it makes the app read a different, empty preferences file, so the
     * device registers again.
     */
    public static int mClientVerId = 46;
    private String baseUrl = "http://www.service.example/fbsapi/api/jk";
    private volatile boolean stopped = false;
    // Counts handshake loops started and stops; a loop runs only while its count is the latest.
    private volatile int loopCount = 0;
    /**
     * prefs and prefsEditor are bound to the same preferences file and are shared by both worker
     * threads. getDevices_id reassigns prefs on every call.
     */
    private SharedPreferences prefs;
    /**
     * Stops a second SentMessageThread from starting while one is running. The worker clears it
     * when it finishes.
     */
    private boolean sendingMessage = false;
    /**
     * True from the start of RegisterPad until its reply returns in executeRequest. parseResult
     * reads it so that it does not start a registration from inside another one.
     */
    private boolean registering = false;
    private int retryCount = 0;
    private Context context;
    private SharedPreferences.Editor prefsEditor;
    static final String Devices_ID = "devices_id";
    /**
     * Query prefix built by init that ends in '&'. RegisterPad and sendMessageRequest append their
     * own parameters directly after it.
     */
    private String clientParams;

    /**
     * 作用：获得singleton instance
     *
     * @param
     * @return instance
     */
    public static ControlPad GetInstance() {
        // Lazily created. The first call is made from BQApplication.onCreate.
        if (instance == null)
            instance = new ControlPad();

        return instance;
    }

    /**
     * 作用：初始化
     *
     * @param 无
     * @return void
     */
    public void init() {
        // Context comes from the crash handler, so CrashHandler.init must run first, as
        // BQApplication.onCreate does.
        context = CrashHandler.getInstance().getApplicationContext();
        long time = System.currentTimeMillis();
        // The alarm fires right away and then once per day.
        scheduleDailyAlarm(context, time);
        String versionName = "";
        PackageManager pm = null;
        String packageName = "";
        int versionCode = 0;

        pm = context.getPackageManager();
        try {
            packageName = context.getPackageName();
            PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
            // versionName stays blank if the package lookup fails, and the query then carries an
            // empty clientVerName.
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }

        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            // With version name V and code C this gives
            // ?clientType=PHONE_ANDROID&clientVerName=V&clientVerCode=C&clientVerId=46& .
            clientParams = "?clientType=" + "PHONE_ANDROID" + "&clientVerName=" + versionName
                    + "&clientVerCode=" + versionCode + "&clientVerId=" + mClientVerId + "&";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 作用：开始握手线程
     *
     * @param 无
     * @return void
     */
    public void startShareHandControl() {
        if (context == null)
            context = CrashHandler.getInstance().getApplicationContext();

        // With the default id, both the reader and the editor target devices_info_46.
        prefs = context.getSharedPreferences("devices_info_" + mClientVerId, Context.MODE_PRIVATE);
        prefsEditor = context.getSharedPreferences("devices_info_" + mClientVerId, Context.MODE_PRIVATE).edit();

        // Clearing stopped alone would not revive an older loop, because each loop also checks
        // that its number is still the latest.
        stopped = false;
        // Captures this loop's number. StopControl, or another call to this method, advances the
        // count and ends this loop.
        final int loop = ++loopCount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // StopControl, or a newer loop, takes effect only at this check, after the current
                // request and sleep.
                while (!stopped && loop == loopCount) {
                    ControlResult result = null;

                    String devices_id = prefs.getString(Devices_ID, null);
                    // Registers only while no id is stored. A failed registration stores nothing,
                    // so the next pass tries again.
                    if (devices_id == null || devices_id.length() < 1) {
                        result = RegisterPad();
                        if (result.isIsSuc()) {
                            prefsEditor.putString(Devices_ID, result.getDevices_id());
                            prefsEditor.commit();
                        }
                    }

                    // Read again so that an id stored a moment ago is used in the same pass.
                    devices_id = prefs.getString(Devices_ID, null);
                    if (devices_id != null) {
                        result = shakeHand(devices_id);
                    }

                    try {
                        // Sleeps for the server's interval in milliseconds. An interval of 0,
                        // which every failed result carries, gives 5 * 10 * 1000 = 50 000 ms (50
                        // s).
                        Thread.sleep(result.getInterval() == 0 ? 5 * 10 * 1000 : result.getInterval());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        },"startShareHandControl").start();
    }

    /**
     * 作用：开始消息线程
     *
     * @param 无
     * @return void
     */
    public void SentMessageThread() {
        if (sendingMessage)
            return;

        sendingMessage = true;

        if (context == null)
            context = CrashHandler.getInstance().getApplicationContext();

        if (prefs == null)
            prefs = context.getSharedPreferences("devices_info_" + mClientVerId, Context.MODE_PRIVATE);

        if (prefsEditor == null)
            prefsEditor = context.getSharedPreferences("devices_info_" + mClientVerId, Context.MODE_PRIVATE).edit();

        // Clearing stopped here does not restart a stopped handshake loop, because StopControl
        // also advanced its count.
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ControlResult result = null;
                String devices_id = prefs.getString(Devices_ID, null);
                // Polls every 10 s until the handshake loop has stored an id. This thread has no
                // other exit before then.
                while (devices_id == null || devices_id.length() < 1) {
                    try {
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    devices_id = prefs.getString(Devices_ID, null);
                }
                devices_id = prefs.getString(Devices_ID, null);
                // Defaults to 0 when nothing has been sent yet, and needSendToday treats 0 as due.
                long datetime = prefs.getLong("sendMessageDate", 0);

                // The daily check runs once per thread start. A message that is not due ends the
                // thread without a request.
                if (devices_id != null && needSendToday(datetime)) {
                    result = sendMessageRequest(devices_id);
                    if (result.isIsSuc()) {
                        retryCount = 0;
                        datetime = System.currentTimeMillis();
                        prefsEditor.putLong("sendMessageDate", datetime);
                        prefsEditor.commit();
                    } else {
                        // Retries up to 3 more times, each with the id stored by then, which a
                        // re-registration on a success 0 answer replaces.
                        retryCount = 0;
                        while (retryCount < 3) {
                            devices_id = prefs.getString(Devices_ID, null);
                            result = sendMessageRequest(devices_id);
                            if (result.isIsSuc()) {
                                datetime = System.currentTimeMillis();
                                prefsEditor.putLong("sendMessageDate", datetime);
                                prefsEditor.commit();
                                break;
                            }
                            retryCount++;
                        }
                    }
                }

                // Cleared after the request and any retries, so the next call can start a new
                // thread.
                sendingMessage = false;
            }
        },"SentMessageThread").start();
    }

    /**
     * 作用：停止控制
     *
     * @param 无
     * @return void
     */
    public void StopControl() {
        // Both steps are needed. Advancing the count keeps the running loop stopped even if a
        // later SentMessageThread call resets stopped.
        stopped = true;
        loopCount++;
    }

    /**
     * 作用：执行请求
     *
     * @param url 请求地址， RequestType 类型
     * @return ControlResult 作用者对象
     */
    synchronized private ControlResult executeRequest(String url, final int RequestType) {
        // The call blocks the calling thread. synchronized means only one request runs at a time
        // across the handshake and message threads. parseResult may call RegisterPad, which enters
        // this method again on the same thread. Java monitors are reentrant, so this does not
        // deadlock.
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
        cb.url(url).type(JSONObject.class);
        cb.header("accept", "application/json; charset=utf-8");
        cb.setTimeout(30000);
        cb.timeout(10000);
        new AQuery(context).sync(cb);

        JSONObject js = cb.getResult();

        final int code = cb.getStatus().getCode();

        // Request types are 1 for registration, 2 for a message and 3 for a handshake. registering
        // is cleared once the registration reply has arrived, before the reply is parsed.
        if (RequestType == 1)
            registering = false;

        ControlResult rt = parseResult(js, RequestType);
        return rt;
    }

    /**
     * 作用：解析结果
     *
     * @param ref_js 返回Json的引用，RequestType请求类型
     * @return ControlResult 结果对象
     */
    private ControlResult parseResult(JSONObject ref_js, int RequestType) {
        // Default result is failure with interval 0 and no id. It is also returned for a request
        // type other than 1, 2 or 3.
        ControlResult rt = new ControlResult(false, 0);
        // A null reply, from a network error or a body that is not JSON, becomes a plain failure.
        if (ref_js != null) {
            if (RequestType == 1) {
                try {
                    // A registration reply needs both id and interval. A missing key throws
                    // JSONException and yields a failure, and an empty id is also a failure.
                    String devices_id = ref_js.getString("id");
                    if (devices_id != null && devices_id.length() >= 1) {
                        rt.setDevices_id(ref_js.getString("id"));
                        rt.setInterval(ref_js.getInt("interval"));
                        rt.setIsSuc(true);
                    } else
                        rt.setIsSuc(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    rt = new ControlResult(false, 0);
                }
            } else if (RequestType == 3 || RequestType == 2) {
                try {
                    // A reply without a success key throws and gives a failure.
                    int flagCode = ref_js.getInt("success");
                    // A success value of 0 starts a new registration, and its result replaces this
                    // one; its id replaces the stored one, which the server no longer knows. A
                    // message is not sent by registering, so its request still fails. If a
                    // registration is already in progress, this is a plain failure instead.
                    if (flagCode == 0) {
                        if (!registering) {
                            rt = RegisterPad();
                            if (rt.isIsSuc())
                                prefsEditor.putString(Devices_ID, rt.getDevices_id()).commit();
                            if (RequestType == 2)
                                rt.setIsSuc(false);
                        } else
                            rt.setIsSuc(false);
                    } else {
                        // A nonzero success value needs an interval key as well, otherwise the
                        // JSONException turns the result into a failure.
                        rt.setInterval(ref_js.getInt("interval"));
                        rt.setIsSuc(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    rt = new ControlResult(false, 0);
                }
            }
        } else {
            rt = new ControlResult(false, 0);
        }
        return rt;
    }

    /**
     * 作用：注册PAD
     *
     * @param
     * @return ControlResult 结果对象
     */
    public ControlResult RegisterPad() {
        registering = true;
        String url = baseUrl + "/registerDevice" + clientParams;

        //CPU使用率
        float cpu_occupy = DevicesTool.GetInstance().readUsage();

        //磁盘（内存）空间大小
        int disk = DevicesTool.GetInstance().getMemorySize();

        //剩余内存
        int memory = DevicesTool.GetInstance().getSystemMemory();

        //Mac地址
        String mac = DevicesTool.GetInstance().getMacAddress();

        //IMEI
        String imei = DevicesTool.GetInstance().getIMEI();

        // The CPU figure is truncated, so 12.7 becomes cpu=12. The parameters follow the '&' that
        // ends clientParams.
        url += "cpu=" + (int) (cpu_occupy) + "&disk=" + disk + "&memory=" + memory + "&mac=" + mac
                + "&imei=" + imei;

        ControlResult rt = executeRequest(url, 1);
        return rt;
    }

    /**
     * 作用：握手
     *
     * @param devicesId 设备ID
     * @return ControlResult 结果对象
     */
    private ControlResult shakeHand(String devicesId) {
        // The handshake sends only the id and none of the clientParams values.
        String url = baseUrl + "/deviceShake?id=" + devicesId;
        Log.e("ShakeHand", devicesId + "");
        ControlResult rt = executeRequest(url, 3);

        return rt;
    }

    /**
     * 作用：发送消息
     *
     * @param devicesId 设备ID
     * @return ControlResult 结果对象
     */
    private ControlResult sendMessageRequest(String devicesId) {
        Log.e("SendMessage", devicesId + "");
        // Uses the same deviceShake endpoint as the handshake, but adds the client parameters and
        // device figures. Its result is parsed as type 2, so a re-registration still counts as a
        // failure here.
        String url = baseUrl + "/deviceShake" + clientParams;

        //CPU使用率
        float cpu_occupy = DevicesTool.GetInstance().readUsage();

        //磁盘（内存）空间大小
        int disk = DevicesTool.GetInstance().getMemorySize();

        //剩余内存
        int memory = DevicesTool.GetInstance().getSystemMemory();

        //Mac地址
        String mac = DevicesTool.GetInstance().getMacAddress();

        //IMEI
        String imei = DevicesTool.GetInstance().getIMEI();

        url += "id=" + devicesId + "&cpu=" + (int) (cpu_occupy) + "&disk=" + disk
                + "&memory=" + memory + "&mac=" + mac + "&imei=" + imei;

        ControlResult rt = executeRequest(url, 2);

        return rt;
    }

    /**
     * 作用：判断是否需要发送
     *
     * @param datetime 时间值
     * @return boolean
     */
    private boolean needSendToday(long datetime) {
        // Compares the stored send time with now, using local year, month and day of month. Any
        // calendar date later than the stored one means a send is due. Example: stored day 14 and
        // today day 15 of the same month gives true. The same day gives false. An earlier month of
        // the same year, as when the clock is set back, gives false.
        boolean needSend = true;
        if (datetime != 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(datetime);
            Date d1 = c.getTime();
            Date d2 = new Date();
            if (d2.getYear() == d1.getYear()) {
                if (d2.getMonth() == d1.getMonth()) {
                    if (d2.getDate() <= d1.getDate())
                        needSend = false;
                } else {
                    if (d2.getMonth() <= d1.getMonth())
                        needSend = false;
                }
            } else {
                if (d2.getYear() <= d1.getYear())
                    needSend = false;
            }
        }

        return needSend;
    }

    /**
     * 作用：启动广播Receiver
     *
     * @param context context，startTime 启动时间
     * @return void
     */
    private void scheduleDailyAlarm(Context context, long startTime) {
        long howOftenInMs = AlarmManager.INTERVAL_DAY;
        AlarmManager alarms = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Each day the alarm broadcasts an intent with this action.
        Intent intent = new Intent("android.alarm.ryc.action");
        // FLAG_CANCEL_CURRENT with request code 0 cancels the PendingIntent left by an earlier
        // init, so calling init again replaces the alarm instead of adding a second one.
        PendingIntent recurringEvent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        alarms.setRepeating(AlarmManager.RTC_WAKEUP, startTime, howOftenInMs,
                recurringEvent);
    }

    /**
     * 作用：获取设备ID
     *
     * @param 无
     * @return String 类型，设备ID
     */

    public String getDevices_id() {
        // context must already be set by init, startShareHandControl or SentMessageThread. The
        // file is read on each call, so it sees an id just stored by the handshake thread, and it
        // returns null before any registration.
        prefs = context.getSharedPreferences("devices_info_" + mClientVerId, Context.MODE_PRIVATE);
        String devices_id = prefs.getString(Devices_ID, null);
        return devices_id;
    }
}
