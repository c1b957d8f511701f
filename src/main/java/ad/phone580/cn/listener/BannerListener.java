/*
 * Callbacks from a banner about its end and its visibility changes.
 */
package ad.phone580.cn.listener;

import ad.phone580.cn.banner.BannerView;

public interface BannerListener {
    void OnBannerDestroy(BannerView view);

    void onWindowVisibilityChanged(int visibility);
}
