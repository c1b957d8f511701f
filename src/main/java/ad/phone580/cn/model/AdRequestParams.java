/*
 * Mutable holder for the device, app and timing values sent with an ad request. The constructor
 * fills appVersion from the package manager through CoreManager's stored context, so it must be
 * created after CoreManager.init; a NameNotFoundException is printed and the default is kept. Most
 * string setters ignore null, so those fields never become null. setChannelId and setPageSize
 * store whatever they are given.
 */
package ad.phone580.cn.model;

import ad.phone580.cn.CoreManager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Model类:广告请求参数
 */
public class AdRequestParams {
    private String imei = "";
    private String mac = "";
    private String androidId = "";
    private String serialNumber = "";
    private String model = "";
    private String brand = "";
    /**
     * Fixed defaults, used unless a setter overwrites them.
     */
    private String sdkVersion = "303";
    private String osVersion = "";
    private String manufacturer = "";
    private String platform = "android";
    /**
     * Unlike the string fields, this is an int and its setter has no guard.
     */
    private int clientType = 38;
    private String appVersion = "";
    private String packageName = "";
    private String appName = "";
    private String channelId = "";
    private String carrier = "";
    private String country = "";
    private String language = "";
    private String timezone = "";
    private String locale = "";
    private String ipAddress = "";
    private String extra1 = "";
    private String extra2 = "";
    private String extra3 = "";
    private String pageSize = "3";
    /**
     * These timing values stay 0 until set, and nothing here checks their order or units.
     */
    private long startTime;
    private long endTime;
    private long elapsedTime;
    private long sendTime;
    private long interval;

    public AdRequestParams() {
        try {
            // Flag 0 asks only for basic package info. If versionName is null, setAppVersion keeps
            // the current value.
            PackageInfo _info = CoreManager.getInstance().getContext().getPackageManager().
                    getPackageInfo(CoreManager.getInstance().getContext().getPackageName(), 0);
            if (_info != null)
                this.setAppVersion(_info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        // The null guard repeated in most setters below: a null argument leaves the previous
        // value, so getters return the default rather than null.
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

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        if (androidId != null) {
            this.androidId = androidId;
        }
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        if (serialNumber != null) {
            this.serialNumber = serialNumber;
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

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        if (sdkVersion != null) {
            this.sdkVersion = sdkVersion;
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

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        if (manufacturer != null) {
            this.manufacturer = manufacturer;
        }
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        if (platform != null) {
            this.platform = platform;
        }
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    /**
     * packageName is read through getPackageName2. The setter keeps the usual setPackageName name.
     */
    public String getPackageName2() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        if (packageName != null) {
            this.packageName = packageName;
        }
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        if (appName != null) {
            this.appName = appName;
        }
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        // No null guard here, so getChannelId can return null if null was passed in.
        this.channelId = channelId;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        if (carrier != null) {
            this.carrier = carrier;
        }
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        if (locale != null) {
            this.locale = locale;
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

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        if (appVersion != null) {
            this.appVersion = appVersion;
        }
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        if (country != null) {
            this.country = country;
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

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        if (timezone != null) {
            this.timezone = timezone;
        }
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        if (extra1 != null) {
            this.extra1 = extra1;
        }
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        if (extra2 != null) {
            this.extra2 = extra2;
        }
    }

    public String getExtra3() {
        return extra3;
    }

    public void setExtra3(String extra3) {
        if (extra3 != null) {
            this.extra3 = extra3;
        }
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        // Also unguarded; pageSize is a String, so the caller supplies the count as text.
        this.pageSize = pageSize;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        // Stored as given, with no range check.
        this.interval = interval;
    }

}
