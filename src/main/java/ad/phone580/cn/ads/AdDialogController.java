package ad.phone580.cn.ads;

import ad.phone580.cn.DeviceInfoProvider;
import ad.phone580.cn.banner.AdDialog;
import ad.phone580.cn.banner.DetailDialog;
import ad.phone580.cn.model.AdInfo;
import ad.phone580.cn.model.AppInfo;
import ad.phone580.cn.provider.AdConfig;
import ad.phone580.cn.provider.AdDataProvider;
import ad.phone580.cn.report.AdEventHandler;

import android.content.Context;
import android.content.DialogInterface;

public class AdDialogController extends BaseAdController {
	private AdDialog dialog;

	private AdDataProvider dialogHelper;

	private long startTime;
	private String title;
	private String confirmText;
	private String cancelText;
	private String extraText;

	public AdDialogController(Context context, AdConfig config) {
		super(context, config);

		DeviceInfoProvider config2 = new DeviceInfoProvider();
		this.title = config2.getDialogTitle();
		this.confirmText = config2.getConfirmText();
		this.cancelText = config2.getCancelText();
		this.extraText = config2.getDialogDetailText();

		this.dialogHelper = new AdDataProvider(context);
	}

	public void setPaused(boolean paused) {
		if (dialogHelper != null) {
			dialogHelper.load(paused);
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

			if (this.dialogHelper != null) {
				this.dialogHelper.release();
				this.dialogHelper = null;
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		super.destory();
	}

	public boolean show(final Context context, final DialogInterface.OnClickListener listener) {
        try {
            // 无可用应用
            if (!dialogHelper.hasAppInfo()) {
                setPaused(false);
                return false;
            }

            Context context1;
            if (context != null)
                context1 = context;
            else
                context1 = defaultContext;

            startTime = System.currentTimeMillis();
            final AppInfo info = dialogHelper.getAppInfo();
            final Context dialogContext = context1;
            dialog = (AdDialog) new AdDialog.Builder(context1)
                    .setTitle(title)
                    .setAppInfo(info)
                    .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                AdInfo ad = new AdInfo();
                                ad.setLoadTime(System.currentTimeMillis() - startTime);
                                ad.setExpireTime(startTime);
                                ad.setAdId("04");
                                ad.setStatus(0);

                                ((AdEventHandler) adConfig).report(ad);

                                if (listener != null)
                                    listener.onClick(dialog, which);
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                AdInfo ad = new AdInfo();
                                ad.setLoadTime(System.currentTimeMillis() - startTime);
                                ad.setExpireTime(startTime);
                                ad.setAdId("04");
                                ad.setStatus(0);

                                ((AdEventHandler) adConfig).report(ad);
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).setDetailButton(extraText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            try {
                                new DetailDialog.DialogBuilder(dialogContext).setAdInfo(info).show();

                                AdInfo ad = new AdInfo();
                                ad.setLoadTime(System.currentTimeMillis() - startTime);
                                ad.setExpireTime(startTime);
                                ad.setAdId("04");
                                ad.setStatus(2);

                                ((AdEventHandler) adConfig).report(ad);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }).show();

            return true;
        } catch (Throwable ex) {
            ex.printStackTrace();

            return false;
        }
    }
}
