/*
 * Builds an ad dialog entirely in code: a blue title bar, a head row with a rounded icon beside
 * the name and description, and a row of equal-width buttons. Builder collects the title, the ad,
 * and three button texts with their listeners. Its show creates the dialog, fills it, adds
 * positive, negative and neutral buttons in that order, and then displays it. Each button
 * dismisses the dialog first and then calls its listener with the dialog and its button code.
 * ProgressDialog2 extends this class through topBar and addButton.
 */
package ad.phone580.cn.banner;

import ad.phone580.cn.model.AppInfo;
import ad.phone580.cn.util.DensityUtil;
import ad.phone580.cn.util.ImageLoader;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Dialog with a top bar, one ad (icon, name and description) and a bar of buttons; each button
 * dismisses the dialog, then calls its listener.
 */
public class AdDialog extends Dialog {

	/**
	 * Protected so that subclasses can place extra controls in the bar, as ProgressDialog2 does
	 * with its close control.
	 */
	protected final RelativeLayout topBar;
	private final TextView titleView;
	private final RoundedImageView iconView;
	private final TextView nameView;
	private final TextView descView;
	private final LinearLayout buttonBar;

	public AdDialog(Context context) {
		super(context);
		// Must run before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.WHITE);

		topBar = new RelativeLayout(context);
		topBar.setBackgroundColor(Color.parseColor("#57a3ef"));
		// 50 dp converted to pixels: at density 2, dpToPx gives (int)(50*2+0.5) = 100 px.
		rootLayout.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dpToPx(context, 50)));
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20);
		titleView.setGravity(Gravity.CENTER);
		topBar.addView(titleView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout headView = new LinearLayout(context);
		headView.setGravity(Gravity.CENTER_VERTICAL);
		int padding = DensityUtil.dpToPx(context, 15);
		headView.setPadding(padding, padding, padding, padding);
		rootLayout.addView(headView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Corner radius of 10 dp, passed in pixels.
		iconView = new RoundedImageView(context, DensityUtil.dpToPx(context, 10));
		iconView.setBackgroundColor(Color.parseColor("#f0f0f0"));
		headView.addView(iconView, new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 50),
				DensityUtil.dpToPx(context, 50)));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(padding, 0, 0, 0);
		headView.addView(texts);
		nameView = new TextView(context);
		nameView.setTextColor(Color.BLACK);
		nameView.setTextSize(17);
		texts.addView(nameView);
		descView = new TextView(context);
		descView.setTextColor(Color.parseColor("#a4a4a4"));
		descView.setTextSize(14);
		texts.addView(descView);

		buttonBar = new LinearLayout(context);
		rootLayout.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Called last, after the whole view tree is built.
		setContentView(rootLayout);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Writes into the custom bar instead of the window title, which the constructor removed.
		titleView.setText(title);
	}

	/** Shows the given ad in place of the one shown. */
	public void setAppInfo(AppInfo info) {
		// The icon URL comes from getOsVersion, the name from getBrand and the description from
		// getOperator; info must be non-null.
		ImageLoader.getInstance().display(iconView, info.getOsVersion(), null);
		nameView.setText(info.getBrand());
		descView.setText(info.getOperator());
	}

	protected void addButton(String text, final DialogInterface.OnClickListener listener, final int which) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss runs before the listener, so the listener sees an already dismissed
				// dialog; with a null listener the button only dismisses.
				dismiss();
				if (listener != null) {
					listener.onClick(AdDialog.this, which);
				}
			}
		});
		// Width 0 with weight 1 splits the bar evenly, so each of three buttons gets a third.
		buttonBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	public static class Builder {
		private final Context context;
		private String title;
		private AppInfo appInfo;
		private String positiveText;
		private String negativeText;
		private String detailText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnClickListener detailListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setAppInfo(AppInfo appInfo) {
			this.appInfo = appInfo;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setDetailButton(String text, DialogInterface.OnClickListener listener) {
			detailText = text;
			detailListener = listener;
			return this;
		}

		/**
		 * Always adds all three buttons, even if a text or listener was never set; such a button
		 * shows no text and only dismisses.
		 */
		public AdDialog show() {
			AdDialog dialog = new AdDialog(context);
			dialog.setTitle(title);
			// Without an ad, the icon, name and description stay empty.
			if (appInfo != null) {
				dialog.setAppInfo(appInfo);
			}
			dialog.addButton(positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			dialog.addButton(negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.addButton(detailText, detailListener, DialogInterface.BUTTON_NEUTRAL);
			dialog.show();
			return dialog;
		}
	}
}
