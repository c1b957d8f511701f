package ad.phone580.cn.listener;

import ad.phone580.cn.banner.BannerView2;

public interface BannerListener {
    void OnBannerDestroy(BannerView2 view);

    void onWindowVisibilityChanged(int visibility);
}
