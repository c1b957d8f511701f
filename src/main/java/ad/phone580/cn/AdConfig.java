/*
 * Process-wide static settings shared by the SDK: CoreManager.init fills in the app id and key,
 * device id, channel, broadcast action names and the dialog and banner sizes, and other classes
 * read them from here. Because these are mutable statics, anything read before init has run still
 * holds its default.
 */
package ad.phone580.cn;

/**
 * 广告属性类：
 */
public class AdConfig {

    /**
     * These encoded values are compile-time constants, so Java inlines them into every class that
     * uses them; after a change, recompile those classes too.
     */
    public final static String encodedSeedA = "GnLhKZ8A7sAdVuZWsFUH/g==";
    public final static String encodedSeedB = "Ctd4EeJMDVjxNLoSRTtweg==";
    public final static String encodedSeedC = "jgRkybIXr94O0yyWL7blZg==";
    public final static String encodedKeyPrimary = "UGhfTPOjHVw0IRMA7T+yjk6cI+li4gKt9kuzrmou1QKnlqFIsGYi1w==";
    public final static String encodedKeySecondary = "UGhfTPOjHVw0IRMA7T+yjk6cI+li4gKteVTh4wUNKpK/eqYwD4L6Wwzd98dRioObJ50u84e53bM=";
    public final static String encodedTokenA = "T/LTnWKq45PdorpYZByAMc0N6Tn3dF07";
    public final static String encodedTokenB = "5Tzc9lK4lxohOuwADBVtVq2ombQ68mRjNn18bQe6zRs=";
    public final static String encodedTokenC = "5Tzc9lK4lxph8bfX+WQszIJL54EBK8oWiWHoHQ82aloyIEfrMCq7cS31wboovdDoucd8DK/5lsDjRIRLV9qfAyhPCrdij5w0";
    public final static String encodedPathA = "oic18I9QRdrClAYFXZu0yQ==";
    public final static String encodedPathB = "Y/hpn4MSY9VRsxxYii27Iw==";
    public final static String encodedPathC = "hOzaQS6KaUyxZ7exOSMMRX2Lb1VorrWHpa3rs/+sD/xUEH6FBdpFEttUTW85b1avfwxoVLvJcfM+\nG7xUKirqRA==";
    public final static String encodedPathD = "NasSt/tNXu1zziGqS1Cqhop0OZyM+69x";
    //   网络连接
    public static String connectivityAction = "";
    //    安装
    public static String packageAction = "";
    // 下载完成
    public static String downloadAction = "";
    // 包的方式
    public static String packageScheme = "package";
    // APP ID
    public static String appId = "";
    // APP秘钥
    public static String appKey = "";
    //设备ID
    public static String deviceId = "";
    //渠道ID
    public static String channel = "";
    //    广告的宽度
    public static int Dialog_width;
    //    广告的高度
    public static int Dialog_height;
    //  横幅的宽度
    public static int banner_width;
    //  横幅的高度
    public static int banner_height;

    /**
     * The banner height stretched to the screen's short side while keeping the chosen banner's
     * aspect ratio. For example, a 720-pixel short side with a 468x60 banner gives 720*60/468 = 92
     * after truncation.
     */
    public static int scale_banner_height;

    public static int sizeFactor;
}
