// Stands in for net.tsz.afinal.http.HttpHandler of the afinal library (not served by any registry).
package net.tsz.afinal.http;

/** Handle of a running FinalHttp request. */
public class HttpHandler<T> {

    /** Set by stop(); the transfer checks it and no callback is delivered once it is set. */
    protected volatile boolean stopped;

    /** Stops the transfer; no more callbacks are delivered afterwards. */
    public void stop() {
        stopped = true;
    }
}
