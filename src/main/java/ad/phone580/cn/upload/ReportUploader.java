package ad.phone580.cn.upload;

import ad.phone580.cn.model.DownloadEntry;
import ad.phone580.cn.util.DensityUtil;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reports installed downloads from a worker thread. The ad service is not rebuilt: each report is
 * appended as a JSON line to install.json in the SDK cache folder, its stand-in.
 */
public class ReportUploader {
    private final BlockingQueue<DownloadEntry> queue = new LinkedBlockingQueue<DownloadEntry>();
    private Thread worker;

    public void start(final Context context) {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        append(context, "install.json", queue.take());
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        }, "ReportUploader");
        worker.setDaemon(true);
        worker.start();
    }

    public void enqueue(DownloadEntry entry) {
        queue.offer(entry);
    }

    public void stop() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    /** Appends one JSON line to the named file of the SDK cache folder. */
    public static synchronized void append(Context context, String name, Object entry) {
        try {
            File file = DensityUtil.getCacheFile(context, name);
            file.getParentFile().mkdirs();
            Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(new Gson().toJson(entry) + "\n");
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
