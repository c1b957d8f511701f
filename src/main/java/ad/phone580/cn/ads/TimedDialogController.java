/*
 * Shows a progress-style ad dialog (ProgressDialog2) for the app from TimedAdProvider. When the
 * provider has more than one app, it rotates the displayed app on a timer. A java.util.Timer posts
 * switchMessage to a Handler, so the dialog is changed on the handler's thread rather than the
 * timer thread. Close, download, detail and cancel each report an AdInfo with id "02". Download
 * also starts an APK download through ApkDownloader, and detail opens DetailDialog. dismissDialog
 * ends both the dialog and the timer, and destory also releases the provider.
 */
package ad.phone580.cn.ads;

import ad.phone580.cn.SdkTexts;
import ad.phone580.cn.banner.DetailDialog;
import ad.phone580.cn.banner.ProgressDialog2;
import ad.phone580.cn.model.AdInfo;
import ad.phone580.cn.model.AppInfo;
import ad.phone580.cn.report.AdEventHandler;
import ad.phone580.cn.provider.TimedAdProvider;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TimedDialogController extends BaseAdController {
	private ProgressDialog2 dialog;
	private TimedAdProvider dataProvider;

	/**
	 * Set once per show and shared by all four handlers to compute elapsed time.
	 */
	private long startTime;

	private String confirmText;
	private String extraText;

	// 当前应用
	private AppInfo currentAd = null;

	private Timer timer;

	/**
	 * Message code sent by the timer task and matched in handleMessage.
	 */
	private final int switchMessage = 1000;

	/**
	 * A Handler built with no arguments binds to the Looper of the thread creating the controller.
	 * That thread must have one, for example the main thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case switchMessage:
					AppInfo app = dataProvider.getAppInfo();

					// The comparison is by reference, so a switch happens only when the provider
					// returns a different object. Once the dialog is dismissed and null, currentAd
					// is left unchanged.
					if (app != null && currentAd != app) {
						// 切换进度条界面
						if (dialog != null) {
							currentAd = app;

							dialog.setAppInfo(currentAd);
						}
					}
					break;
				default:
					break;
			}

			super.handleMessage(msg);
		}
	};

	public TimedDialogController(Context context, AdEventHandler eventHandler) {
		super(context, eventHandler);

		// The download and detail labels are read once at construction.
		SdkTexts texts = new SdkTexts();
		confirmText = texts.getDownloadText();
		extraText = texts.getDetailText();

		this.dataProvider = new TimedAdProvider(context);
	}

	/**
	 * Forwards the flag to the provider's load. After destory it does nothing.
	 */
	public void setPaused(boolean paused) {
		try {
			if (dataProvider != null) {
				dataProvider.load(paused);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public boolean show(final Context context) {
		try {
			// 无可用应用
			if (!dataProvider.hasAppInfo()) {
				setPaused(false);
				return false;
			}

			// hasAppInfo alone is not trusted. A null app still aborts before any dialog is built.
			currentAd = dataProvider.getAppInfo();
			if (currentAd == null) {
				return false;
			}

			final Context dialogContext;
			if (context != null)
				dialogContext = context;
			else
				dialogContext = defaultContext;

			startTime = System.currentTimeMillis();

			dialog = new ProgressDialog2.Builder(dialogContext)
					.setCloseListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							try {
								// Close dismisses the dialog and stops the timer, then reports
								// status 0.
								dismissDialog();

                                AdInfo ad = new AdInfo();
                                ad.setLoadTime(System.currentTimeMillis() - startTime);
                                ad.setExpireTime(startTime);
                                ad.setAdId("02");
                                ad.setStatus(0);

                                eventHandler.report(ad);
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }
                    })
                    .setAppInfo(currentAd)
                    .setDownloadButton(confirmText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The dialog is dismissed first. The AppInfo getters are then
                                // passed positionally as startDownload's url, appId, source and
                                // display name. ApkDownloader must already be registered, since it
                                // builds paths from its stored context.
                                dismissDialog();
                                ApkDownloader downloader = ApkDownloader.getInstance();
                                downloader.startDownload(dialogContext,
                                        currentAd.getImei(),
                                        currentAd.getModel(),
                                        currentAd.getScreenSize(),
                                        currentAd.getAppName());

                                AdInfo ad = new AdInfo();
                                ad.setLoadTime(System.currentTimeMillis() - startTime);
                                ad.setExpireTime(startTime);
                                ad.setAdId("02");
                                ad.setStatus(2);

                                eventHandler.report(ad);
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }
                    })
                    .setDetailButton(extraText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            try {
                                // The detail dialog opens before the ad dialog is dismissed. The
                                // click reports status 2, the same as download.
                                new DetailDialog.DialogBuilder(dialogContext)
                                        .setAdInfo(currentAd)
                                        .show();

                                dismissDialog();

                                AdInfo ad = new AdInfo();
                                ad.setLoadTime(System.currentTimeMillis() - startTime);
                                ad.setExpireTime(startTime);
                                ad.setAdId("02");
                                ad.setStatus(2);

                                eventHandler.report(ad);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            try {
                                dismissDialog();

                                AdInfo ad = new AdInfo();
                                ad.setLoadTime(System.currentTimeMillis() - startTime);
                                ad.setExpireTime(startTime);
                                ad.setAdId("02");
                                ad.setStatus(0);

                                eventHandler.report(ad);
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).show();

            // Rotation runs only with more than one app. It uses the provider's interval when
            // positive, otherwise 20000 ms. For example, an interval of 0 gives the first switch
            // after 20 s, then one every 20 s.
            if (dataProvider.getAppCount() > 1) {
                if (dataProvider.getSwitchInterval() > 0) {
                    startTimer(dataProvider.getSwitchInterval());
                } else {
                    startTimer(20000L);
                }
            }

            return true;
        } catch (Throwable ex) {
            ex.printStackTrace();

            return false;
        }
    }

    /**
     * Any previous timer is cancelled, so only one rotation schedule exists. The first tick comes
     * after one full period, not immediately.
     */
    private void startTimer(long period) {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            timer = new Timer();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread and only posts the message, leaving dialog changes
                    // to the handler.
                    handler.obtainMessage(switchMessage).sendToTarget();
                }
            };

            timer.schedule(task, period, period);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The timer is cancelled as well, so no switch messages keep arriving once the dialog is gone.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                dialog = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void destory() {
        try {
            if (this.dialog != null) {
                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }

                this.dialog = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            // The provider is released only here, not in dismissDialog, so show can be called
            // again after a dismissal but not after destory.
            if (this.dataProvider != null) {
                this.dataProvider.release();
                this.dataProvider = null;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        super.destory();
    }
}
