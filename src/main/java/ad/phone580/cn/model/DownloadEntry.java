/*
 * Holds one download task: the download id, file name, app id, source and app name given at
 * construction. Only the id can be changed afterwards.
 */
package ad.phone580.cn.model;

/**
 * Model类:下载任务
 */
public class DownloadEntry {
    /**
     * A boxed Long: the constructor takes a primitive, but setDownloadId also accepts null.
     */
    private Long downloadId;
    private String fileName;
    private String appId;
    /**
     * Has no getter, but is still written when the entry is serialized field by field, as the Gson
     * append in ReportUploader does.
     */
    private String source;
    private String appName;

    public DownloadEntry(long downloadId, String fileName, String appId, String source, String appName) {
        this.downloadId = downloadId;
        this.fileName = fileName;
        this.appId = appId;
        this.source = source;
        this.appName = appName;
    }

    public Long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(Long downloadId) {
        this.downloadId = downloadId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }
}
