/*
 * Shows a one-shot ad dialog for the app held by an AdDataProvider, with confirm, cancel and
 * detail buttons, each of which reports an AdInfo event through the inherited eventHandler. show
 * only works once the provider already holds app data. If it holds none, show passes false to the
 * provider's load and returns false so the caller can try again later. startTime is stamped when
 * the dialog is built, and every button handler reports the time elapsed since then. destory
 * dismisses the dialog and releases the provider before the base cleanup runs. After that, show
 * throws on the null provider, catches the error and returns false.
 */
package ad.phone580.cn.ads;

import ad.phone580.cn.SdkTexts;
import ad.phone580.cn.banner.AdDialog;
import ad.phone580.cn.banner.DetailDialog;
import ad.phone580.cn.model.AdInfo;
import ad.phone580.cn.model.AppInfo;
import ad.phone580.cn.provider.AdDataProvider;
import ad.phone580.cn.report.AdEventHandler;

import android.content.Context;
import android.content.DialogInterface;

public class AdDialogController extends BaseAdController {
	private AdDialog dialog;

	/**
	 * Nulled in destory, which is why setPaused checks it before use.
	 */
	private AdDataProvider dialogHelper;

	/**
	 * Shared by all three button handlers. Each show overwrites it, so an older dialog still on
	 * screen would measure from the newer start.
	 */
	private long startTime;
	private String title;
	private String confirmText;
	private String cancelText;
	private String extraText;

	public AdDialogController(Context context, AdEventHandler eventHandler) {
		super(context, eventHandler);

		// The labels are read once here and reused for every dialog this controller builds.
		SdkTexts texts = new SdkTexts();
		this.title = texts.getDialogTitle();
		this.confirmText = texts.getConfirmText();
		this.cancelText = texts.getCancelText();
		this.extraText = texts.getDialogDetailText();

		this.dialogHelper = new AdDataProvider(context);
	}

	/**
	 * Forwards the flag to the provider's load. After destory it does nothing, because the
	 * provider is null.
	 */
	public void setPaused(boolean paused) {
		if (dialogHelper != null) {
			dialogHelper.load(paused);
		}
	}

	@Override
	public void destory() {
		// Errors while dismissing or releasing are printed and swallowed, so super.destory below
		// still runs.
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

            // A null caller context falls back to the base class's defaultContext, which the
            // detail dialog also uses.
            final Context dialogContext;
            if (context != null)
                dialogContext = context;
            else
                dialogContext = defaultContext;

            startTime = System.currentTimeMillis();
            final AppInfo info = dialogHelper.getAppInfo();
            dialog = new AdDialog.Builder(dialogContext)
                    .setTitle(title)
                    .setAppInfo(info)
                    .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Confirm reports status 0 and only then forwards the click to the
                                // caller's listener. If reporting throws, the listener is skipped.
                                AdInfo ad = new AdInfo();
                                // loadTime is the time in ms that the dialog stayed open. For
                                // example, startTime 1000 and a click at 4500 give 3500.
                                // expireTime carries startTime itself.
                                ad.setLoadTime(System.currentTimeMillis() - startTime);
                                ad.setExpireTime(startTime);
                                // All three buttons use ad id "04". The status separates the
                                // detail click (2) from confirm and cancel (0).
                                ad.setAdId("04");
                                ad.setStatus(0);

                                eventHandler.report(ad);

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
                                // Cancel only reports. The caller's listener is never told about
                                // it.
                                AdInfo ad = new AdInfo();
                                ad.setLoadTime(System.currentTimeMillis() - startTime);
                                ad.setExpireTime(startTime);
                                ad.setAdId("04");
                                ad.setStatus(0);

                                eventHandler.report(ad);
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).setDetailButton(extraText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            try {
                                // Opens the detail dialog for the same AppInfo on top of the ad
                                // dialog, which this handler does not dismiss.
                                new DetailDialog.DialogBuilder(dialogContext).setAdInfo(info).show();

                                AdInfo ad = new AdInfo();
                                ad.setLoadTime(System.currentTimeMillis() - startTime);
                                ad.setExpireTime(startTime);
                                ad.setAdId("04");
                                ad.setStatus(2);

                                eventHandler.report(ad);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }).show();

            // True means only that the dialog's show was called without an exception.
            return true;
        } catch (Throwable ex) {
            ex.printStackTrace();

            return false;
        }
    }
}
