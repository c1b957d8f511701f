/*
 * Records each uncaught exception through FileRemember, then passes it on to the handler that was
 * the default before init. init must run first: it stores the context that DevicesTool also reads
 * through getApplicationContext.
 */
package com.daltavio.cn.bqyy;

import android.content.Context;

import com.daltavio.cn.bqyy.data.clickRemember;

/**
 * Records a breakdown for every uncaught exception, then hands the exception on to the handler
 * that was the default before init.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Stops a second init from saving this handler as its own defaultHandler, which would make
        // a crash call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public Context getApplicationContext() {
        return context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        FileRemember.Remember(context, new clickRemember("0", "1"));
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
