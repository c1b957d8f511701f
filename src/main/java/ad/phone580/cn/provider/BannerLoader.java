package ad.phone580.cn.provider;

import android.content.Context;

/**
 * Ads for the banner, read from banner.json in the SDK cache folder.
 */
public class BannerLoader extends AdDataProvider {

    public BannerLoader(Context context) {
        super(context, "banner.json");
    }
}
