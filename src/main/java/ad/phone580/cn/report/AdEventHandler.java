package ad.phone580.cn.report;

import ad.phone580.cn.model.AdInfo;
import ad.phone580.cn.upload.ReportUploader;

import android.content.Context;

/**
 * Reports each dialog and banner outcome on a background thread. The ad service is not rebuilt:
 * reports are appended as JSON lines to report.json in the SDK cache folder, its stand-in.
 */
public class AdEventHandler {
    private final Context context;

    public AdEventHandler(Context context) {
        this.context = context;
    }

    public void report(final AdInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReportUploader.append(context, "report.json", info);
            }
        }, "AdEventHandler").start();
    }
}
