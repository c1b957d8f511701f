// Stands in for net.tsz.afinal.http.AjaxCallBack of the afinal library (not served by any registry).
package net.tsz.afinal.http;

/** Callback of a FinalHttp request. Every method is a no-op; the caller overrides what it needs. */
public abstract class AjaxCallBack<T> {

    /** Called once before the request is sent. */
    public void onStart() {
    }

    /** Called while a download is written: count = total bytes (-1 if unknown), current = bytes so far. */
    public void onLoading(long count, long current) {
    }

    /** Called with the result: the body as a String for get(), the written File for download(). */
    public void onSuccess(T t) {
    }

    /** Called on an exception (errorNo 0) or a non-2xx status (errorNo = status code). */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
