package ad.phone580.cn.ads;

import ad.phone580.cn.banner.BannerView2;
import ad.phone580.cn.listener.BannerListener;
import ad.phone580.cn.provider.AdConfig;
import ad.phone580.cn.provider.BannerLoader;
import ad.phone580.cn.report.EventHandler;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BannerController extends BaseAdController implements BannerListener {
    private Context context;
    private AdConfig config;
    private BannerLoader loader;

    private List<BannerView2> banners = new ArrayList<>();

    public BannerController(Context context, AdConfig config) {
        super(context, config);

        this.context = context;
        this.config = config;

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

    public void addBanner(Context context, ViewGroup parent) {
        try {
            BannerView2 view = new BannerView2(context, (EventHandler) config, this);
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
    public void OnBannerDestroy(BannerView2 view) {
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

    @Override
    public void onWindowVisibilityChanged(int visibility) {

    }
}
