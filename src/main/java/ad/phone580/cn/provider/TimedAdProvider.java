package ad.phone580.cn.provider;

import android.content.Context;

/**
 * Ads for the timed dialog, read from timed.json in the SDK cache folder.
 */
public class TimedAdProvider extends AdDataProvider {

    public TimedAdProvider(Context context) {
        super(context, "timed.json");
    }

    public synchronized int getAppCount() {
        return apps == null ? 0 : apps.size();
    }

    /** Milliseconds between ads; 0 when the list gives none. */
    public long getSwitchInterval() {
        return interval;
    }
}
