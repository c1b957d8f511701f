/*
 * Extends AdDialog with a close control at the right of its top bar, plus a builder that shows one
 * ad with download and detail buttons. Builder.show creates the dialog, sets the ad if one was
 * given, and wires the close control. It then adds the positive download button and the neutral
 * detail button and sets the cancel listener before showing. The close control dismisses and then
 * reports BUTTON_NEGATIVE to its listener.
 */
package ad.phone580.cn.banner;

import ad.phone580.cn.model.AppInfo;
import ad.phone580.cn.util.DensityUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The timed dialog: an AdDialog with a close control in its top bar and download and detail
 * buttons; setAppInfo switches the ad it shows.
 */
public class ProgressDialog2 extends AdDialog {
	private final CloseButton closeButton;

	public ProgressDialog2(Context context) {
		super(context);
		// Created after super, so topBar already exists when the control is added to it.
		closeButton = new CloseButton(context);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				DensityUtil.dpToPx(context, 40), DensityUtil.dpToPx(context, 25));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		topBar.addView(closeButton, closeParams);
	}

	public static class Builder {
		private final Context context;
		private AppInfo appInfo;
		private String downloadText;
		private String detailText;
		private DialogInterface.OnClickListener closeListener;
		private DialogInterface.OnClickListener downloadListener;
		private DialogInterface.OnClickListener detailListener;
		private DialogInterface.OnCancelListener cancelListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setCloseListener(DialogInterface.OnClickListener listener) {
			closeListener = listener;
			return this;
		}

		public Builder setAppInfo(AppInfo appInfo) {
			this.appInfo = appInfo;
			return this;
		}

		public Builder setDownloadButton(String text, DialogInterface.OnClickListener listener) {
			downloadText = text;
			downloadListener = listener;
			return this;
		}

		public Builder setDetailButton(String text, DialogInterface.OnClickListener listener) {
			detailText = text;
			detailListener = listener;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			cancelListener = listener;
			return this;
		}

		public ProgressDialog2 show() {
			final ProgressDialog2 dialog = new ProgressDialog2(context);
			if (appInfo != null) {
				dialog.setAppInfo(appInfo);
			}
			// Wired in the builder because only the builder knows the listener; the control is not
			// in the button bar, so it does not go through addButton.
			dialog.closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (closeListener != null) {
						closeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});
			dialog.addButton(downloadText, downloadListener, DialogInterface.BUTTON_POSITIVE);
			dialog.addButton(detailText, detailListener, DialogInterface.BUTTON_NEUTRAL);
			// Runs when the dialog is cancelled, for example by the back key; the close control
			// and the buttons call dismiss, which does not trigger it.
			dialog.setOnCancelListener(cancelListener);
			dialog.show();
			return dialog;
		}
	}
}
