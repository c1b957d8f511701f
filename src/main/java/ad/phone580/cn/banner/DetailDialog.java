package ad.phone580.cn.banner;

import ad.phone580.cn.DeviceInfoProvider;
import ad.phone580.cn.ads.ApkDownloader;
import ad.phone580.cn.ads.DrawableFactory;
import ad.phone580.cn.model.AppInfo;
import ad.phone580.cn.util.DensityUtil;
import ad.phone580.cn.util.ImageLoader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Full-screen dialog with a top bar, a scrolling body of app details plus a web page, and a bottom
 * bar that starts a download. NewApi is suppressed because setBackground is only reached behind an
 * SDK check.
 */
@SuppressLint("NewApi")
public class DetailDialog extends Dialog {

	RelativeLayout rootLayout;
	public DialogInterface.OnCancelListener cancelListener;
	private WebViewClient webClient = new DialogWebViewClient();
	private final TextView titleView;
	private final RoundedImageView iconView;
	private final TextView nameView;
	private final TextView descView;
	private final TextView tagView;
	private final TextView priceView;
	private final RelativeLayout bottomBar;
	private final WebView detailWebView;
	private AppInfo adInfo;

	public DetailDialog(final Context context) {
		super(context, android.R.style.Theme);
		// Must run before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DeviceInfoProvider provider = new DeviceInfoProvider();
		rootLayout = new RelativeLayout(context);
		rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

		LayoutParams titleParams = new LayoutParams(-1,
				DensityUtil.dpToPx(context, 50));
		// Rule 10 is ALIGN_PARENT_TOP; -1 as a size is MATCH_PARENT.
		titleParams.addRule(10);
		RelativeLayout topBar = new RelativeLayout(context);
		topBar.setBackgroundColor(Color.parseColor("#57a3ef"));
		topBar.setFocusable(true);
		topBar.setClickable(true);
		// The ids of the top and bottom bars are what the body's BELOW/ABOVE rules anchor to.
		topBar.setId(1001);
		rootLayout.addView(topBar, titleParams);

		LayoutParams titleTextParams = new LayoutParams(-1, -1);
		titleTextParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20);
		titleView.setText(provider.getDialogTitle());
		titleView.setGravity(Gravity.CENTER);
		topBar.addView(titleView, titleTextParams);

		LayoutParams bParams = new LayoutParams(
				DensityUtil.dpToPx(context, 50),
				DensityUtil.dpToPx(context, 50));
		bParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout backButton = new RelativeLayout(context);
		backButton.setGravity(Gravity.CENTER);
		// Build.VERSION.SDK is a string, so it is parsed. Above 15, meaning API 16 and up,
		// setBackground exists; older levels use setBackgroundDrawable.
		if (Integer.parseInt(Build.VERSION.SDK) > 15) {
			backButton
					.setBackground(DrawableFactory
							.getInstance()
							.createDrawable(0f, 0f, 0f, 0f,
									Color.parseColor("#57a3ef"),
									Color.parseColor("#5694d4")));
		} else {
			backButton
					.setBackgroundDrawable(DrawableFactory
							.getInstance()
							.createDrawable(0f, 0f, 0f, 0f,
									Color.parseColor("#57a3ef"),
									Color.parseColor("#5694d4")));
		}
		topBar.addView(backButton, bParams);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dismiss() does not fire the OnCancelListener, so the back button notifies it
				// here. The dialog argument is null, so listeners must not rely on it.
				if (cancelListener != null) {
					cancelListener.onCancel(null);
				}
				dismiss();
			}
		});

		LayoutParams imageParams = new LayoutParams(
				DensityUtil.dpToPx(context, 20),
				DensityUtil.dpToPx(context, 20));
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		ImageView backImage = new ImageView(context);
		backImage.setScaleType(ImageView.ScaleType.FIT_XY);
		if (Integer.parseInt(Build.VERSION.SDK) > 15) {
			backImage
					.setBackground(DrawableFactory.getInstance()
							.getNormalDrawable());
		} else {
			backImage
					.setBackgroundDrawable(DrawableFactory.getInstance()
							.getNormalDrawable());
		}
		backButton.addView(backImage, imageParams);

		LayoutParams bottomParams = new LayoutParams(-1,
				DensityUtil.dpToPx(context, 50));
		// Rule 12 is ALIGN_PARENT_BOTTOM.
		bottomParams.addRule(12);
		bottomBar = new RelativeLayout(context);
		if (Integer.parseInt(Build.VERSION.SDK) > 15) {
			bottomBar
					.setBackground(DrawableFactory
							.getInstance()
							.createDrawable(0f, 0f, 0f, 0f,
									Color.parseColor("#f4f4f4"),
									Color.parseColor("#f0f0f0")));
		} else {
			bottomBar
					.setBackgroundDrawable(DrawableFactory
							.getInstance()
							.createDrawable(0f, 0f, 0f, 0f,
									Color.parseColor("#f4f4f4"),
									Color.parseColor("#f0f0f0")));
		}
		bottomBar.setId(1002);
		bottomBar.setGravity(Gravity.CENTER);
		rootLayout.addView(bottomBar, bottomParams);

		bottomBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any failure while starting the download is only printed, so a tap never crashes
				// the dialog. Nothing happens before apply has set adInfo.
				try {
					if (adInfo != null) {
						ApkDownloader.getInstance().startDownload(context,
								adInfo.getImei(), adInfo.getModel(),
								adInfo.getScreenSize(), adInfo.getBrand());
					}

				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});

		LayoutParams textParams = new LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				DensityUtil.dpToPx(context, 50));
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView downloadTipText = new TextView(context);
		downloadTipText.setTextColor(Color.BLACK);
		downloadTipText.setId(5001);
		downloadTipText.setTextSize(20);
		downloadTipText.setText(provider.getButtonText());
		downloadTipText.setGravity(Gravity.CENTER_VERTICAL);

		bottomBar.addView(downloadTipText, textParams);

		LayoutParams settingImageParams = new LayoutParams(
				DensityUtil.dpToPx(context, 30),
				DensityUtil.dpToPx(context, 30));
		// Places the icon to the left of the centered tip text, which has id 5001.
		settingImageParams
				.addRule(RelativeLayout.LEFT_OF, downloadTipText.getId());
		settingImageParams.rightMargin = DensityUtil.dpToPx(context,
				15);
		settingImageParams.topMargin = DensityUtil.dpToPx(context, 10);
		ImageView settingImage = new ImageView(context);
		settingImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		settingImage.setBackgroundColor(Color.RED);
		if (Integer.parseInt(Build.VERSION.SDK) > 15) {
			settingImage.setBackground(DrawableFactory.getInstance()
					.getPressedDrawable());
		} else {
			settingImage
					.setBackgroundDrawable(DrawableFactory.getInstance()
							.getPressedDrawable());
		}
		bottomBar.addView(settingImage, settingImageParams);

		LayoutParams bodyParams = new LayoutParams(-1, -1);
		// Rules 3 and 2 are BELOW and ABOVE, so the scroll body fills the space between the two
		// bars.
		bodyParams.addRule(3, topBar.getId());
		bodyParams.addRule(2, bottomBar.getId());
		ScrollView scrollView = new ScrollView(context);
		scrollView.setBackgroundColor(Color.WHITE);
		rootLayout.addView(scrollView, bodyParams);

		LayoutParams contentViewParams = new LayoutParams(-1, -1);
		LinearLayout contentView = new LinearLayout(context);
		contentView.setBackgroundColor(Color.parseColor("#fafafa"));
		contentView.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(contentView, contentViewParams);

		LayoutParams head2Params = new LayoutParams(-1,
				DensityUtil.dpToPx(context, 80));
		RelativeLayout headView = new RelativeLayout(context);
		headView.setGravity(Gravity.TOP);
		contentView.addView(headView, head2Params);

		LayoutParams iconParams = new LayoutParams(
				DensityUtil.dpToPx(context, 50),
				DensityUtil.dpToPx(context, 50));
		iconParams.leftMargin = DensityUtil.dpToPx(context, 20);
		iconParams.topMargin = DensityUtil.dpToPx(context, 15);
		iconView = new RoundedImageView(context,
				DensityUtil.dpToPx(context, 10));
		iconView.setId(3001);
		iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iconView.setBackgroundColor(Color.parseColor("#f0f0f0"));
		headView.addView(iconView, iconParams);

		LayoutParams textViewParams1 = new LayoutParams(-1,
				DensityUtil.dpToPx(context, 21));
		textViewParams1.addRule(RelativeLayout.RIGHT_OF,
				iconView.getId());
		textViewParams1.leftMargin = DensityUtil.dpToPx(context,
				10);
		textViewParams1.rightMargin = DensityUtil.dpToPx(context,
				10);
		textViewParams1.topMargin = DensityUtil.dpToPx(context, 10);
		nameView = new TextView(context);
		nameView.setTextColor(Color.BLACK);
		nameView.setId(4001);
		nameView.setTextSize(17);
		nameView.setGravity(Gravity.CENTER_VERTICAL);
		headView.addView(nameView, textViewParams1);

		LayoutParams textViewParams2 = new LayoutParams(-1,
				DensityUtil.dpToPx(context, 17));
		textViewParams2.leftMargin = DensityUtil.dpToPx(context, 10);
		textViewParams2.rightMargin = DensityUtil.dpToPx(context, 10);
		textViewParams2
				.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
		textViewParams2.addRule(RelativeLayout.BELOW, nameView.getId());
		descView = new TextView(context);
		descView.setTextColor(Color.parseColor("#a4a4a4"));
		descView.setTextSize(14);
		descView.setId(4002);
		descView.setGravity(Gravity.CENTER_VERTICAL);
		headView.addView(descView, textViewParams2);

		// -2 is WRAP_CONTENT, so tag, price and label pack left to right on one row below the
		// description.
		LayoutParams textViewParams3 = new LayoutParams(-2,
				DensityUtil.dpToPx(context, 17));
		textViewParams3.leftMargin = DensityUtil.dpToPx(context, 10);
		textViewParams3
				.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
		textViewParams3.addRule(RelativeLayout.BELOW,
				descView.getId());
		tagView = new TextView(context);
		tagView.setTextColor(Color.parseColor("#a4a4a4"));
		tagView.setTextSize(14);
		tagView.setId(4003);
		tagView.setGravity(Gravity.CENTER_VERTICAL);
		headView.addView(tagView, textViewParams3);

		LayoutParams textViewParams4 = new LayoutParams(-2,
				DensityUtil.dpToPx(context, 17));
		textViewParams4.leftMargin = DensityUtil.dpToPx(context, 10);
		textViewParams4.addRule(RelativeLayout.BELOW, descView.getId());
		textViewParams4.addRule(RelativeLayout.RIGHT_OF, tagView.getId());
		priceView = new TextView(context);
		priceView.setTextColor(Color.parseColor("#ff7700"));
		priceView.setTextSize(14);
		priceView.setId(4004);
		priceView.setGravity(Gravity.CENTER_VERTICAL);
		headView.addView(priceView, textViewParams4);

		LayoutParams textViewParams5 = new LayoutParams(-2,
				DensityUtil.dpToPx(context, 17));
		textViewParams5.addRule(RelativeLayout.BELOW, descView.getId());
		textViewParams5
				.addRule(RelativeLayout.RIGHT_OF, priceView.getId());
		TextView textView5 = new TextView(context);
		textView5.setTextColor(Color.parseColor("#a4a4a4"));
		textView5.setTextSize(14);
		textView5.setId(4005);
		textView5.setText(provider.getPriceLabel());
		textView5.setGravity(Gravity.CENTER_VERTICAL);
		headView.addView(textView5, textViewParams5);

		LayoutParams webParams = new LayoutParams(-1, -1);
		detailWebView = new WebView(context);
		detailWebView.setBackgroundColor(Color.WHITE);
		detailWebView.setHorizontalScrollBarEnabled(false);
		detailWebView.setVerticalScrollBarEnabled(false);
		detailWebView.getSettings().setJavaScriptEnabled(true);
		detailWebView.getSettings().setBuiltInZoomControls(false);
		detailWebView.getSettings().setSupportZoom(false);
		detailWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Both clients only delegate to the defaults, so page loading and JS alerts behave as in a
		// plain WebView.
		detailWebView.setWebViewClient(this.webClient);
		detailWebView.setWebChromeClient(new DialogChromeClient());

		contentView.addView(detailWebView, webParams);

		setContentView(rootLayout);
		// Only the back button, the back key or cancel() close the dialog; touches outside do not.
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(android.R.color.white);
		// Zero dim amount means the content behind is not darkened.
		getWindow().getAttributes().dimAmount = 0.0f;

	}

	/**
	 * Holds the builder's values until create(); apply copies them into a freshly built dialog.
	 */
	private static class DialogParams {

		public boolean cancelable;
		public final Context context;
		public final LayoutInflater inflater;
		public OnCancelListener cancelListener;
		public OnKeyListener keyListener;
		public View contentView;
		public boolean usePadding = false;
		public int paddingLeft;
		public int paddingTop;
		public int paddingRight;
		public int paddingBottom;
		public AppInfo adInfo;

		public DialogParams(Context context) {
			this.context = context;
			this.cancelable = true;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Without adInfo, none of the views are filled. The web page loads only when getMac() is
		 * non-null. The title falls back to the provider default when getBrand() is null or empty,
		 * but nameView still receives the brand as it is.
		 */
		public void apply(DetailDialog dialog) {
			if (adInfo != null) {
				if (adInfo.getMac() != null) {
					dialog.detailWebView.loadUrl(adInfo.getMac());
				}
				dialog.adInfo = adInfo;
				if (adInfo.getBrand() == null
						|| adInfo.getBrand().length() == 0) {
					DeviceInfoProvider infoProvider = new DeviceInfoProvider();
					dialog.titleView.setText(infoProvider.getDefaultTitle());

				} else {

					dialog.titleView.setText(adInfo.getBrand());
				}
				ImageLoader.getInstance().display(dialog.iconView,
						adInfo.getOsVersion(), null);

				dialog.nameView.setText(adInfo.getBrand());
				dialog.descView.setText(adInfo.getOperator());
				dialog.tagView.setText(adInfo.getNetworkType());
				dialog.priceView.setText(adInfo.getLanguage());
			}

			if (contentView != null) {
				// Padding is applied only after setViewWithPadding; a later setView turns it off
				// again.
				if (usePadding) {
					contentView.setPadding(paddingLeft, paddingTop,
							paddingRight, paddingBottom);
				}
				// The custom view takes the place of the detail layout.
				dialog.setContentView(contentView);
			}
		}
	}

	class DialogWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	class DialogChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

		}

	}

	public static class DialogBuilder {

		private final DialogParams params;

		public DialogBuilder(Context context) {
			params = new DialogParams(context);
		}

		/**
		 * Set the ad info.
		 */
		public DialogBuilder setAdInfo(AppInfo adInfo) {
			params.adInfo = adInfo;
			return this;
		}

		public DialogBuilder setCancelable(boolean cancelable) {
			params.cancelable = cancelable;
			return this;
		}

		public DialogBuilder setOnCancelListener(OnCancelListener onCancelListener) {
			params.cancelListener = onCancelListener;
			return this;
		}

		public DialogBuilder setOnKeyListener(OnKeyListener onKeyListener) {
			params.keyListener = onKeyListener;
			return this;
		}

		/**
		 * Set a custom view; no padding is applied to it.
		 */
		public DialogBuilder setView(View v) {
			params.contentView = v;
			params.usePadding = false;

			return this;
		}

		/**
		 * Set a custom view and the padding applied to it.
		 */
		public DialogBuilder setViewWithPadding(View v, int left, int top,
				int right, int bottom) {
			params.contentView = v;
			params.usePadding = true;
			params.paddingLeft = left;
			params.paddingTop = top;
			params.paddingRight = right;
			params.paddingBottom = bottom;
			return this;
		}

		/**
		 * Creates a {@link Dialog} with the arguments supplied to this builder.
		 * It does not {@link Dialog#show()} the dialog. This allows the user to
		 * do any additional processing before displaying the dialog.
		 */
		public Dialog create() {
			DetailDialog dialog = new DetailDialog(params.context);
			params.apply(dialog);

			dialog.setCancelable(params.cancelable);
			// The same listener is registered with the framework, for the back key and cancel(),
			// and stored for the in-layout back button, so both paths call it.
			dialog.setOnCancelListener(params.cancelListener);
			dialog.cancelListener = params.cancelListener;
			// Left unset when no key listener was given, so the default key handling stays in
			// place.
			if (params.keyListener != null) {
				dialog.setOnKeyListener(params.keyListener);
			}

			return dialog;
		}

		/**
		 * Creates a {@link Dialog} with the arguments supplied to this builder
		 * and {@link Dialog#show()}'s the dialog.
		 */
		public Dialog show() {
			Dialog dialog = create();
			dialog.show();
			return dialog;
		}

	}// DialogBuilder end

}
