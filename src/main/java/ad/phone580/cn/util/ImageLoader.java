/*
 * Fetches images by URL on a two-thread pool and posts each decoded bitmap back to the main
 * thread. One shared loader lives in a static field; destory stops its workers and clears that
 * field, so the next getInstance builds a fresh pool. display tags the view with the URL before
 * queuing the fetch, and the bitmap is applied only while that tag still matches, so a view reused
 * for another URL ignores the older result.
 */
package ad.phone580.cn.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads image URLs into views off the main thread.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private final ExecutorService workers = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** Shows the placeholder, if any, until the image has come; a view shows its latest URL only. */
    public void display(final ImageView view, final String url, Drawable placeholder) {
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        // Set before the empty-URL return, so a null or empty URL also makes any earlier pending
        // bitmap for this view be ignored.
        view.setTag(url);
        if (url == null || url.length() == 0) {
            return;
        }
        workers.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failed fetch or decode leaves the placeholder or the earlier image
                    // showing.
                    e.printStackTrace();
                }
            }
        });
    }

    public static synchronized void destory() {
        if (instance != null) {
            instance.workers.shutdownNow();
            instance = null;
        }
    }
}
