package ad.phone580.cn.report;

import ad.phone580.cn.model.AdInfo;

public interface EventHandler {
    void report(AdInfo info);
}
