/*
 * Places BannerView instances into host layouts, binding each to the app info from BannerLoader
 * when the loader already has some. Live banners are tracked in a list, and views leave it through
 * the BannerListener callback OnBannerDestroy. setPaused forwards to the loader's load.
 */
package ad.phone580.cn.ads;

import ad.phone580.cn.banner.BannerView;
import ad.phone580.cn.listener.BannerListener;
import ad.phone580.cn.provider.BannerLoader;
import ad.phone580.cn.report.AdEventHandler;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BannerController extends BaseAdController implements BannerListener {
    /**
     * Copies of the constructor arguments, also passed to super. Banners get this reporter.
     */
    private Context context;
    private AdEventHandler reporter;
    private BannerLoader loader;

    /**
     * Guarded by synchronizing on it. addBanner adds to it and OnBannerDestroy removes from it.
     */
    private List<BannerView> banners = new ArrayList<>();

    public BannerController(Context context, AdEventHandler eventHandler) {
        super(context, eventHandler);

        this.context = context;
        this.reporter = eventHandler;

        this.loader = new BannerLoader(this.context);
    }

    public void setPaused(boolean paused) {
        try {
            if (loader != null) {
                loader.load(paused);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The view is attached before binding. When the loader has no data yet, the banner stays
     * unbound. Any error, such as a null parent, is printed and the view is not tracked.
     */
    public void addBanner(Context context, ViewGroup parent) {
        try {
            BannerView view = new BannerView(context, reporter, this);
            parent.addView(view);
            if (loader.hasAppInfo()) {
                view.bind(loader.getAppInfo());
            }
            synchronized (banners) {
                banners.add(view);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void OnBannerDestroy(BannerView view) {
        if (view != null) {
            try {
                synchronized (banners) {
                    banners.remove(view);
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Visibility changes are ignored.
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {

    }
}
