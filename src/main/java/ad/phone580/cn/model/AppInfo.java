/*
 * Holder for the app and device description attached to log records: app name, version, channel
 * and log type, plus device, screen, network, operator, language and user-agent details. String
 * fields default to empty, and their setters ignore null so the getters never return null. The int
 * fields appType, networkCode and platform are stored without checks. Unlike AdRequestParams,
 * platform here is a number, not a string.
 */
package ad.phone580.cn.model;

/**
 * Model类:App信息
 */
public class AppInfo {
    private String appName = "";//App名
    private String appVersion = "";//App版本
    private String appChannel = "";//App渠道
    /**
     * Defaults to 0 until setAppType is called; the meaning of each value is set by callers.
     */
    private int appType;//App日志类型

    private String imei = "";//客户端标识
    private String mac = "";//硬件地址
    private String model = "";//手机型号
    private String osVersion = "";//操作系统版本号
    private String brand = "";//品牌
    private String screenSize = "";//屏幕大小
    private String networkType = "";//网络类型
    private String operator = "";//运营商
    private String ipAddress = "";//ip 地址
    /**
     * Numeric network code, defaulting to 0, kept separate from the networkType text.
     */
    private int networkCode = 0;//网络代码
    private String language = "";
    private int platform = 0;
    private String userAgent = "";//用户代理

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        // A null argument leaves the previous value, a rule repeated by every String setter in
        // this class.
        if (appName != null) {
            this.appName = appName;
        }
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        if (appVersion != null) {
            this.appVersion = appVersion;
        }
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        if (appChannel != null) {
            this.appChannel = appChannel;
        }
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        if (imei != null) {
            this.imei = imei;
        }
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        if (mac != null) {
            this.mac = mac;
        }
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        if (model != null) {
            this.model = model;
        }
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        if (brand != null) {
            this.brand = brand;
        }
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        if (networkType != null) {
            this.networkType = networkType;
        }
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        if (operator != null) {
            this.operator = operator;
        }
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        if (language != null) {
            this.language = language;
        }
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        if (osVersion != null) {
            this.osVersion = osVersion;
        }
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        if (userAgent != null) {
            this.userAgent = userAgent;
        }
    }

    /**
     * Kept as free text, so the caller chooses the format of the screen size.
     */
    public String getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(String screenSize) {
        if (screenSize != null) {
            this.screenSize = screenSize;
        }
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        if (ipAddress != null) {
            this.ipAddress = ipAddress;
        }
    }

    public int getPlatform() {
        return platform;
    }

    /**
     * No range check; any int is stored, including the default 0.
     */
    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getNetworkCode() {
        return networkCode;
    }

    public void setNetworkCode(int networkCode) {
        this.networkCode = networkCode;
    }
}
