package ad.phone580.cn.ads;

import ad.phone580.cn.provider.AdConfig;

import android.content.Context;

public class BaseAdController {
    protected Context defaultContext;
    protected AdConfig adConfig;

    public BaseAdController(Context context, AdConfig config) {
        this.defaultContext = context;
        this.adConfig = config;
    }

    public void destory() {
        defaultContext = null;
        adConfig = null;
    }
}
