/*
 * Sets up process-wide services when the app starts. It stores the instance, registers the crash
 * handler, starts the device registration and handshake loop, and records one launch action for
 * later upload.
 */
package com.daltavio.cn.bqyy;

import android.app.Application;

import com.daltavio.cn.bqyy.data.clickRemember;

public class BQApplication extends Application {
    private static BQApplication instance;
    public static BQApplication GetInstance(){
        if(instance == null)
            instance = new BQApplication();

        return instance;
    }
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, before the crash handler and ControlPad start using the application
		// context.
		instance =  this;
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		ControlPad.GetInstance().init();
		ControlPad.GetInstance().startShareHandControl();
		FileRemember.Remember(this, new clickRemember(1));
		FileRemember.Sumbit();
	}
}
