/*
 * Central singleton that starts the ad SDK from an Activity and routes show requests to three ad
 * controllers. init stores the credentials and device data in AdConfig, sizes dialogs and banners
 * from the display, creates the cache folder, starts the image list and APK downloader, and builds
 * the banner, pause and exit controllers, each created paused. It then registers one receiver for
 * connectivity and package broadcasts. Before init the show methods are no-ops, and the dialog
 * ones return false; every show method swallows any Throwable. destory tears everything down and
 * clears the static instance, so the next getInstance returns a fresh, uninitialized manager.
 */
package ad.phone580.cn;

import ad.phone580.cn.ads.AdDialogController;
import ad.phone580.cn.ads.ApkDownloader;
import ad.phone580.cn.ads.BannerController;
import ad.phone580.cn.ads.DrawableFactory;
import ad.phone580.cn.ads.TimedDialogController;
import ad.phone580.cn.report.AdEventHandler;
import ad.phone580.cn.util.CryptoUtil;
import ad.phone580.cn.util.DensityUtil;
import ad.phone580.cn.util.ImageLoader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.ViewGroup;

import java.io.File;

/**
 * 单例(singleton)模式,负责AdSDK的管理及控制
 * @see AdConfig,ConnectivityReceiver
 */
public class CoreManager {

    private TimedDialogController suspendAd;// 暂停广告
    private AdDialogController exitAd;// 退出广告
    private ConnectivityReceiver receiver;// 网络状态接收器
    private BannerController bannerAd;// banner广告
    private AdEventHandler eventHandler;
    private Context context;// 上下文环境
    /**
     * Stops init from running twice; release sets it back to false.
     */
    private boolean initialized = false;// 是否已初始化

    /**
     * Created eagerly, so the null check in getInstance only matters after destory has cleared
     * this field.
     */
    private static CoreManager instance = new CoreManager();

    /**
     * 获取CoreManager的实例(唯一)
     */
    public static synchronized CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    /**
     * 获取Context
     */
    public Context getContext() {
        // Null until init succeeds. AdRequestParams calls getPackageManager on this value, so it
        // needs init to have run first.
        return this.context;
    }

    /**
     * 构造函数
     */
    public CoreManager() {
    }

    /**
     * 初始化,分别加载三种类型(banner广告、暂停广告、退出广告)
     * @param context
     * @param appID
     * @param appKey
     */
    public void init(Context context, String appID, String appKey) {
        // Repeat calls are ignored, even when they pass a different appID or appKey.
        if (initialized) {
            return;
        }
        // Only an Activity has the window whose display sizes the ads.
        if (!(context instanceof Activity)) {
            return;
        }
        // The flag is set here, before the remaining steps, so any later call returns at the check
        // above whatever happens further down.
        this.context = context;
        this.initialized = true;// 表示已经初始化了
        AdConfig.appId = appID;
        AdConfig.appKey = appKey;
        // 获取device id
        AdConfig.deviceId = DensityUtil.getDeviceId(context);
        // 获取channel
        AdConfig.channel = DensityUtil.getChannel(context);

        // SdkTexts supplies the key and IV for decryption and the cache folder name.
        SdkTexts texts = new SdkTexts();
        // Any exception is swallowed, which leaves the action names at their AdConfig defaults;
        // those values are still passed to the IntentFilters below.
        try {
            AdConfig.connectivityAction = CryptoUtil
                    .decrypt(
                            CryptoUtil.key,
                            "",
                            texts.getKey(),
                            texts.getIv());
            AdConfig.packageAction = CryptoUtil.decrypt(
                    CryptoUtil.key,
                    "",
                    texts.getKey(),
                    texts.getIv());
            AdConfig.downloadAction = CryptoUtil.decrypt(
                    CryptoUtil.key,
                    "",
                    texts.getKey(),
                    texts.getIv());
        } catch (Exception e) {
        }

        // 屏幕尺寸
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        // 宽度
        int width = display.getWidth() > display.getHeight() ? display.getHeight() : display.getWidth();
        // 高度
        int height = display.getWidth() > display.getHeight() ? display.getWidth() : display.getHeight();
        // 高度预留高度
        int reserveHeight = DensityUtil.dpToPx(getContext(), 70.0F);
        // 广告大小显示
        AdSizeCalculator adSizeCalculator = new AdSizeCalculator();
        // Width is the display's shorter side and height its longer, so the result does not depend
        // on rotation. A landscape 1280x720 display is treated as 720x1280. reserveHeight (70dp
        // converted to pixels) is the height padding.
        AdConfig.Dialog_width = adSizeCalculator.selectWidth(width, height, 0, reserveHeight);
        AdConfig.Dialog_height = adSizeCalculator.selectHeight(width, height, 0, reserveHeight);
        // banner大小显示
        AdConfig.banner_width = adSizeCalculator.selectBannerWidth(width, height);
        AdConfig.banner_height = adSizeCalculator.selectBannerHeight(width, height);
        // Casting to float first keeps the fraction until the final truncation; integer division
        // would round 60/468 down to 0.
        AdConfig.scale_banner_height = (int) ((float) width * AdConfig.banner_height / AdConfig.banner_width);
        // channel为空时使用默认channel
        if (AdConfig.channel == null || AdConfig.channel.length() == 0) {
            // This runs after getChannel, so an empty or null channel falls back to the default
            // channel.
            AdConfig.channel = DensityUtil.getDefaultChannel(context);
        }
        // 创建缓存目录
        File cacheDir = new File(DensityUtil.getCacheRoot(CoreManager.getInstance()
                .getContext())
                + texts.getCacheDirName());
        // The path was built through getInstance().getContext(), which depends on the singleton's
        // context already being assigned earlier in init.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // 更新广告列表
        DrawableFactory.getInstance().init(context);
        // The factory is given the context before it is asked to refresh.
        DrawableFactory.getInstance().refresh();
        // 注册安装服务
        ApkDownloader.getInstance().register(context);

        // 初始化background handler
        eventHandler = new AdEventHandler(this.context);

        // 加载banner广告
        bannerAd = new BannerController(this.context, eventHandler);
        // All three controllers start paused. ConnectivityReceiver unpauses the pause and exit ads
        // once a network connection is reported.
        bannerAd.setPaused(true);

        // 暂停广告
        suspendAd = new TimedDialogController(this.context, eventHandler);
        suspendAd.setPaused(true);

        // 退出广告
        exitAd = new AdDialogController(this.context, eventHandler);
        exitAd.setPaused(true);

        // 网络状态广播接收器的注册
        receiver = new ConnectivityReceiver();
        // One filter per broadcast type. Both filters are registered on the same receiver, and
        // onReceive tells them apart by action.
        IntentFilter webFilter = new IntentFilter();
        webFilter.addAction(AdConfig.connectivityAction);

        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction(AdConfig.packageAction);
        // Package broadcasts carry a data URI with this scheme. An IntentFilter with no data
        // scheme does not match intents that carry data, so without this line installs would never
        // arrive.
        installFilter.addDataScheme(AdConfig.packageScheme);

        // 注册以上两种广播接收器
        context.registerReceiver(receiver, installFilter);
        // The same receiver is registered under two filters, and unregisterReceiver in release
        // removes both registrations.
        context.registerReceiver(receiver, webFilter);
    }

    /**
     * 显示退出广告
     * @param context
     * @param cancellable 触发退出系统的listener
     */
    public boolean showExitDialog(Context context, DialogInterface.OnClickListener cancellable) {
        // Returns false when init never created the exit controller or when show throws.
        try {
            if (exitAd != null) {
                return exitAd.show(context, cancellable);
            } else {
                return false;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 显示暂停对话框
     * @param context
     */
    public boolean showSuspendDialog(Context context) {
        try {
            if (suspendAd != null) {
                return suspendAd.show(context);
            } else {
                return false;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 显示banner图片
     * @param context
     * @param relativeLayout
     */
    public void showBanner(Context context, ViewGroup relativeLayout) {
        try {
            if (bannerAd != null) {
                // Does nothing if init has not created the banner controller.
                bannerAd.addBanner(context, relativeLayout);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 销毁广告SDK
     */
    private void release() {
        try {

            // Resetting the flag would let init run again on this object, but destory discards the
            // instance right after release.
            initialized = false;
            ApkDownloader.destory();

            if (receiver != null) {
                // Unregisters from the same stored context the receiver was registered on in init.
                this.context.unregisterReceiver(receiver);
                receiver = null;
            }

            if (suspendAd != null) {
                suspendAd.destory();
                suspendAd = null;
            }

            if (exitAd != null) {
                exitAd.destory();
                exitAd = null;
            }

            if (bannerAd != null) {
                bannerAd.destory();
                bannerAd = null;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public static void destory() {
        try {
            // The shared factory and image loader are torn down before the instance itself.
            DrawableFactory.destory();
            ImageLoader.destory();

            if (instance != null) {
                instance.release();
                // Once this is cleared, the next getInstance builds a new, uninitialized manager
                // whose context is null.
                instance = null;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 广告接收网络状态的广播接收器
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // For a package broadcast the data URI looks like package:com.example, so
                // getSchemeSpecificPart yields the bare package name for installTask.
                if (intent.getAction().equals(AdConfig.packageAction)) {

                    String packageName = intent.getData().getSchemeSpecificPart();
                    ApkDownloader.getInstance().installTask(packageName);

                } else if (intent.getAction().equals(AdConfig.connectivityAction)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    // 当wifi网络或者移动数据网络可用时,会展示对应的广告
                    if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
                        // Reached when either the mobile or the Wi-Fi network is connected: the
                        // pause and exit ads are unpaused and the banner is set paused. When
                        // neither is connected nothing changes, and the controllers keep their
                        // last state.
                        if (suspendAd != null) {
                            suspendAd.setPaused(false);
                        }

                        if (exitAd != null) {
                            exitAd.setPaused(false);
                        }

                        if (bannerAd != null) {
                            bannerAd.setPaused(true);
                        }
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }
}
