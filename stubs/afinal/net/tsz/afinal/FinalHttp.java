// Stands in for net.tsz.afinal.FinalHttp of the afinal library (not served by any registry).
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * Minimal HTTP client: each request runs on its own background thread with HttpURLConnection,
 * and every callback is posted to Android's main thread.
 */
public class FinalHttp {

    private int timeoutMs = 30000;

    /** Sets the connect and read timeouts of the following requests. */
    public void configTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /** GET; the body (UTF-8) reaches onSuccess as a String. */
    public <T> HttpHandler<T> get(String url, AjaxCallBack<T> callBack) {
        return start(new Task<T>(url, null, timeoutMs, callBack));
    }

    /** GET; the body is written to target (overwritten), then onSuccess gets that File. isResume is ignored. */
    public HttpHandler<File> download(String url, String target, boolean isResume,
                                      AjaxCallBack<File> callBack) {
        return start(new Task<File>(url, target, timeoutMs, callBack));
    }

    private static <T> HttpHandler<T> start(Task<T> task) {
        Thread thread = new Thread(task, "FinalHttp");
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    /** One request: the handle given to the caller and the work of the background thread. */
    private static class Task<T> extends HttpHandler<T> implements Runnable {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final String url;
        private final String target; // null for get()
        private final int timeoutMs;
        private final AjaxCallBack<T> callBack;
        private volatile HttpURLConnection connection;

        Task(String url, String target, int timeoutMs, AjaxCallBack<T> callBack) {
            this.url = url;
            this.target = target;
            this.timeoutMs = timeoutMs;
            this.callBack = callBack;
        }

        @Override
        public void stop() {
            super.stop();
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect(); // aborts a blocking read
            }
        }

        /** Runs r on the main thread unless the request has been stopped by then. */
        private void post(Runnable r) {
            mainHandler.post(() -> {
                if (!stopped) {
                    r.run();
                }
            });
        }

        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            post(callBack::onStart);
            int status = 0;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                connection = c;
                c.setConnectTimeout(timeoutMs);
                c.setReadTimeout(timeoutMs);
                status = c.getResponseCode();
                if (status < 200 || status > 299) {
                    final int code = status;
                    final String msg = "HTTP " + code + " " + c.getResponseMessage();
                    post(() -> callBack.onFailure(new IOException(msg), code, msg));
                    c.disconnect();
                    return;
                }
                Object result;
                try (InputStream in = c.getInputStream()) {
                    if (target == null) {
                        result = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    } else {
                        result = writeFile(in, c.getContentLengthLong());
                    }
                }
                c.disconnect();
                final T t = (T) result;
                post(() -> callBack.onSuccess(t));
            } catch (Exception e) {
                final int code = status;
                final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                post(() -> callBack.onFailure(e, code, msg));
            }
        }

        private File writeFile(InputStream in, long total) throws IOException {
            File file = new File(target);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long current = 0;
            byte[] buf = new byte[8192];
            try (OutputStream out = new FileOutputStream(file)) {
                int n;
                while (!stopped && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    final long done = current;
                    post(() -> callBack.onLoading(total, done));
                }
            }
            if (stopped) {
                throw new IOException("stopped");
            }
            return file;
        }
    }
}
