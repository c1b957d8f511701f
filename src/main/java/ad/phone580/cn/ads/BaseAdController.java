/*
 * Base for ad controllers: it holds the context and event handler that subclasses use.
 */
package ad.phone580.cn.ads;

import ad.phone580.cn.report.AdEventHandler;

import android.content.Context;

public class BaseAdController {
    protected Context defaultContext;
    protected AdEventHandler eventHandler;

    public BaseAdController(Context context, AdEventHandler eventHandler) {
        this.defaultContext = context;
        this.eventHandler = eventHandler;
    }

    /**
     * Both fields are null afterwards, so subclass code running later must check them.
     */
    public void destory() {
        defaultContext = null;
        eventHandler = null;
    }
}
