package ad.phone580.cn.provider;

import ad.phone580.cn.model.AppInfo;
import ad.phone580.cn.util.DensityUtil;

import android.content.Context;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * Ads for the exit dialog, given in turn. The ad service is not rebuilt: the list is read from
 * exit.json in the SDK cache folder, its stand-in: {"interval": ms, "list": [AppInfo, ...]}.
 */
public class AdDataProvider {
    private final Context context;
    private final String fileName;
    protected List<AppInfo> apps;
    protected long interval;
    private int next;

    /** The file's form. */
    private static class AdList {
        long interval;
        List<AppInfo> list;
    }

    public AdDataProvider(Context context) {
        this(context, "exit.json");
    }

    protected AdDataProvider(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    /** Reads the list when asked to reload (not paused) or when none is loaded yet. */
    public synchronized void load(boolean paused) {
        if (!paused || apps == null) {
            try {
                Reader reader = new InputStreamReader(new FileInputStream(
                        DensityUtil.getCacheFile(context, fileName)), "UTF-8");
                AdList list = new Gson().fromJson(reader, AdList.class);
                reader.close();
                apps = list.list;
                interval = list.interval;
                next = 0;
            } catch (FileNotFoundException e) {
                // no list yet: no ads
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized boolean hasAppInfo() {
        return apps != null && !apps.isEmpty();
    }

    public synchronized AppInfo getAppInfo() {
        if (!hasAppInfo()) {
            return null;
        }
        return apps.get(next++ % apps.size());
    }

    public synchronized void release() {
        apps = null;
    }
}
