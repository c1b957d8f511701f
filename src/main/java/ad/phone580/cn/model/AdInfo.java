/*
 * Plain holder for one ad's id, URL, status, load time and expiry time. The strings default to
 * empty and status to 0; the setters store values as given, with no null check, and the two times
 * stay 0 until set.
 */
package ad.phone580.cn.model;

/**
 * Model类:广告信息
 */
public class AdInfo {
    private String adId = "";//广告id
    private String adUrl = "";//广告url地址
    private int status = 0;//广告状态
    private long loadTime;//广告拉取时间
    private long expireTime;//广告过期时间

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
