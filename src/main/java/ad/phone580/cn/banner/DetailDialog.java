/*
 * Builds a white dialog with the details of one ad: a blue title bar with a back button, a
 * scrollable body, and a bottom bar that starts a download when tapped. The body holds an icon, a
 * name, a description and a tag and price row, with a web page below them. The constructor only
 * lays out empty views. DialogBuilder collects options in DialogParams, and create() builds the
 * dialog. apply() then fills the views from the AppInfo and may swap in a custom content view,
 * after which the cancelable flag and the cancel and key listeners are attached. The back button
 * and a system cancel reach the same OnCancelListener, which create() both registers and stores in
 * the public cancelListener field.
 */
package ad.phone580.cn.banner;

import ad.phone580.cn.SdkTexts;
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

@SuppressLint("NewApi")
public class DetailDialog extends Dialog {

	RelativeLayout rootLayout;
	/**
	 * Public so DialogBuilder.create() can set it; while it is null the back button only
	 * dismisses.
	 */
	public DialogInterface.OnCancelListener cancelListener;
	/**
	 * One client instance per dialog, attached to detailWebView in the constructor; having any
	 * client set keeps navigation inside the web view.
	 */
	private WebViewClient webClient = new DialogWebViewClient();
	private final TextView titleView;
	private final RoundedImageView iconView;
	private final TextView nameView;
	private final TextView descView;
	private final TextView tagView;
	private final TextView priceView;
	private final RelativeLayout bottomBar;
	private final WebView detailWebView;
	/**
	 * Set by DialogParams.apply(); the bottom bar's click handler does nothing while it is null.
	 */
	private AppInfo adInfo;

	public DetailDialog(final Context context) {
		super(context, android.R.style.Theme);
		// Requested before setContentView at the end of the constructor, as window features must
		// be; it removes the dialog's own title so the blue bar is the only header.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SdkTexts texts = new SdkTexts();
		rootLayout = new RelativeLayout(context);
		rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

		// The top and bottom bars are each 50 dp high and pinned to the parent's top and bottom
		// edges.
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtil.dpToPx(context, 50));
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RelativeLayout topBar = new RelativeLayout(context);
		topBar.setBackgroundColor(Color.parseColor("#57a3ef"));
		topBar.setFocusable(true);
		topBar.setClickable(true);
		// Ids 1001 and 1002 let the scroll body be anchored BELOW the top bar and ABOVE the bottom
		// bar.
		topBar.setId(1001);
		rootLayout.addView(topBar, titleParams);

		LayoutParams titleTextParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The title fills the whole bar with centered gravity; the back button is added later, so
		// it is drawn over the title's left 50 dp.
		titleTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20);
		titleView.setText(texts.getDialogTitle());
		titleView.setGravity(Gravity.CENTER);
		topBar.addView(titleView, titleTextParams);

		LayoutParams backParams = new LayoutParams(
				DensityUtil.dpToPx(context, 50),
				DensityUtil.dpToPx(context, 50));
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout backButton = new RelativeLayout(context);
		backButton.setGravity(Gravity.CENTER);
		// setBackground exists from API 16; older levels use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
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
		topBar.addView(backButton, backParams);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is called by hand because dismiss() alone does not fire
				// OnCancelListener; BannerView depends on this callback to restart its timer and
				// report visibility.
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
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			backImage
					.setBackground(DrawableFactory.getInstance()
							.getNormalDrawable());
		} else {
			backImage
					.setBackgroundDrawable(DrawableFactory.getInstance()
							.getNormalDrawable());
		}
		backButton.addView(backImage, imageParams);

		LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtil.dpToPx(context, 50));
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBar = new RelativeLayout(context);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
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

		// The whole bottom bar, not just its text or icon, is the download target.
		bottomBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any Throwable from starting the download is caught and printed, so a failed tap
				// does not crash the dialog.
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
		// Id 5001 is needed because the download icon is positioned LEFT_OF this text.
		TextView downloadTipText = new TextView(context);
		downloadTipText.setTextColor(Color.BLACK);
		downloadTipText.setId(5001);
		downloadTipText.setTextSize(20);
		downloadTipText.setText(texts.getButtonText());
		downloadTipText.setGravity(Gravity.CENTER_VERTICAL);

		bottomBar.addView(downloadTipText, textParams);

		LayoutParams downloadImageParams = new LayoutParams(
				DensityUtil.dpToPx(context, 30),
				DensityUtil.dpToPx(context, 30));
		// The text stays centered in the bar and the 30 dp icon hangs to its left, 15 dp away from
		// it and 10 dp from the top, which centers it vertically in the 50 dp bar.
		downloadImageParams
				.addRule(RelativeLayout.LEFT_OF, downloadTipText.getId());
		downloadImageParams.rightMargin = DensityUtil.dpToPx(context,
				15);
		downloadImageParams.topMargin = DensityUtil.dpToPx(context, 10);
		ImageView downloadImage = new ImageView(context);
		downloadImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		downloadImage.setBackgroundColor(Color.RED);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			downloadImage.setBackground(DrawableFactory.getInstance()
					.getPressedDrawable());
		} else {
			downloadImage
					.setBackgroundDrawable(DrawableFactory.getInstance()
							.getPressedDrawable());
		}
		bottomBar.addView(downloadImage, downloadImageParams);

		LayoutParams bodyParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The scroll body fills the space between the two bars.
		bodyParams.addRule(RelativeLayout.BELOW, topBar.getId());
		bodyParams.addRule(RelativeLayout.ABOVE, bottomBar.getId());
		// The ScrollView lets the head and the web page scroll together between the two fixed
		// bars.
		ScrollView scrollView = new ScrollView(context);
		scrollView.setBackgroundColor(Color.WHITE);
		rootLayout.addView(scrollView, bodyParams);

		LayoutParams contentViewParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		LinearLayout contentView = new LinearLayout(context);
		contentView.setBackgroundColor(Color.parseColor("#fafafa"));
		contentView.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(contentView, contentViewParams);

		// The head is a fixed 80 dp; the icon, with its 15 dp top margin and 50 dp height, ends 65
		// dp down.
		LayoutParams headParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtil.dpToPx(context, 80));
		RelativeLayout headView = new RelativeLayout(context);
		headView.setGravity(Gravity.TOP);
		contentView.addView(headView, headParams);

		LayoutParams iconParams = new LayoutParams(
				DensityUtil.dpToPx(context, 50),
				DensityUtil.dpToPx(context, 50));
		iconParams.leftMargin = DensityUtil.dpToPx(context, 20);
		iconParams.topMargin = DensityUtil.dpToPx(context, 15);
		// Rounded with a 10 dp radius; id 3001 anchors the name, description and tag to its right.
		iconView = new RoundedImageView(context,
				DensityUtil.dpToPx(context, 10));
		iconView.setId(3001);
		iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iconView.setBackgroundColor(Color.parseColor("#f0f0f0"));
		headView.addView(iconView, iconParams);

		// The text rows stack as a 10 dp margin, a 21 dp name, a 17 dp description and a 17 dp tag
		// row, 65 dp in all, which fits inside the 80 dp head.
		LayoutParams nameParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtil.dpToPx(context, 21));
		nameParams.addRule(RelativeLayout.RIGHT_OF,
				iconView.getId());
		nameParams.leftMargin = DensityUtil.dpToPx(context,
				10);
		nameParams.rightMargin = DensityUtil.dpToPx(context,
				10);
		nameParams.topMargin = DensityUtil.dpToPx(context, 10);
		nameView = new TextView(context);
		nameView.setTextColor(Color.BLACK);
		nameView.setId(4001);
		nameView.setTextSize(17);
		nameView.setGravity(Gravity.CENTER_VERTICAL);
		headView.addView(nameView, nameParams);

		LayoutParams descParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtil.dpToPx(context, 17));
		descParams.leftMargin = DensityUtil.dpToPx(context, 10);
		descParams.rightMargin = DensityUtil.dpToPx(context, 10);
		descParams
				.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
		descParams.addRule(RelativeLayout.BELOW, nameView.getId());
		descView = new TextView(context);
		descView.setTextColor(Color.parseColor("#a4a4a4"));
		descView.setTextSize(14);
		descView.setId(4002);
		descView.setGravity(Gravity.CENTER_VERTICAL);
		headView.addView(descView, descParams);

		// Tag, price and label pack left to right on one row below the description.
		LayoutParams tagParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				DensityUtil.dpToPx(context, 17));
		tagParams.leftMargin = DensityUtil.dpToPx(context, 10);
		tagParams
				.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
		tagParams.addRule(RelativeLayout.BELOW,
				descView.getId());
		tagView = new TextView(context);
		tagView.setTextColor(Color.parseColor("#a4a4a4"));
		tagView.setTextSize(14);
		tagView.setId(4003);
		tagView.setGravity(Gravity.CENTER_VERTICAL);
		headView.addView(tagView, tagParams);

		LayoutParams priceParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				DensityUtil.dpToPx(context, 17));
		priceParams.leftMargin = DensityUtil.dpToPx(context, 10);
		priceParams.addRule(RelativeLayout.BELOW, descView.getId());
		// Price follows the tag horizontally, so a longer tag pushes the price and its label to
		// the right.
		priceParams.addRule(RelativeLayout.RIGHT_OF, tagView.getId());
		priceView = new TextView(context);
		priceView.setTextColor(Color.parseColor("#ff7700"));
		priceView.setTextSize(14);
		priceView.setId(4004);
		priceView.setGravity(Gravity.CENTER_VERTICAL);
		headView.addView(priceView, priceParams);

		LayoutParams priceLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				DensityUtil.dpToPx(context, 17));
		// With no left margin, the label sits directly against the price text.
		priceLabelParams.addRule(RelativeLayout.BELOW, descView.getId());
		priceLabelParams
				.addRule(RelativeLayout.RIGHT_OF, priceView.getId());
		TextView priceLabelView = new TextView(context);
		priceLabelView.setTextColor(Color.parseColor("#a4a4a4"));
		priceLabelView.setTextSize(14);
		priceLabelView.setId(4005);
		priceLabelView.setText(texts.getPriceLabel());
		priceLabelView.setGravity(Gravity.CENTER_VERTICAL);
		headView.addView(priceLabelView, priceLabelParams);

		LayoutParams webParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Last in the vertical content column, below the 80 dp head. JavaScript is enabled, but
		// unlike the banner's web view DOM storage and the cache mode are left at their defaults.
		detailWebView = new WebView(context);
		detailWebView.setBackgroundColor(Color.WHITE);
		detailWebView.setHorizontalScrollBarEnabled(false);
		detailWebView.setVerticalScrollBarEnabled(false);
		detailWebView.getSettings().setJavaScriptEnabled(true);
		detailWebView.getSettings().setBuiltInZoomControls(false);
		detailWebView.getSettings().setSupportZoom(false);
		detailWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		detailWebView.setWebViewClient(this.webClient);
		detailWebView.setWebChromeClient(new DialogChromeClient());

		contentView.addView(detailWebView, webParams);

		setContentView(rootLayout);
		// Touches outside the window do not cancel the dialog, and a dimAmount of 0 leaves
		// whatever is behind it undimmed.
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(android.R.color.white);
		getWindow().getAttributes().dimAmount = 0.0f;

	}

	/**
	 * Holds everything the builder collects until create() builds the dialog. A new instance is
	 * cancelable, and padding stays off until setViewWithPadding is used.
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
		 * non-null. The title falls back to the default title when getBrand() is null or empty,
		 * but nameView still receives the brand as it is.
		 */
		public void apply(DetailDialog dialog) {
			if (adInfo != null) {
				if (adInfo.getMac() != null) {
					dialog.detailWebView.loadUrl(adInfo.getMac());
				}
				// Storing the AppInfo on the dialog is what enables the bottom bar's download.
				dialog.adInfo = adInfo;
				if (adInfo.getBrand() == null
						|| adInfo.getBrand().length() == 0) {
					SdkTexts texts = new SdkTexts();
					dialog.titleView.setText(texts.getDefaultTitle());

				} else {

					dialog.titleView.setText(adInfo.getBrand());
				}
				// The icon is fetched from getOsVersion() through the shared ImageLoader, with no
				// options argument.
				ImageLoader.getInstance().display(dialog.iconView,
						adInfo.getOsVersion(), null);

				dialog.nameView.setText(adInfo.getBrand());
				dialog.descView.setText(adInfo.getOperator());
				dialog.tagView.setText(adInfo.getNetworkType());
				dialog.priceView.setText(adInfo.getLanguage());
			}

			if (contentView != null) {
				// Padding is applied only for views given through setViewWithPadding; setView
				// clears usePadding, so any padding numbers stored earlier go unused.
				if (usePadding) {
					contentView.setPadding(paddingLeft, paddingTop,
							paddingRight, paddingBottom);
				}
				// The custom view takes the place of the detail layout.
				dialog.setContentView(contentView);
			}
		}
	}

	/**
	 * Each override defers to WebViewClient, so page loads and errors get the base class
	 * behaviour.
	 */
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

	/**
	 * Console messages and alerts defer to the base class; progress updates are ignored.
	 */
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

	/**
	 * Each setter returns the builder so calls chain, as BannerView does with setAdInfo,
	 * setOnCancelListener and show.
	 */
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
			// Choosing this after setViewWithPadding switches padding off but leaves the old
			// padding values stored.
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
			// apply() runs first, so a custom content view replaces the layout before the dialog
			// is ever shown.
			DetailDialog dialog = new DetailDialog(params.context);
			params.apply(dialog);

			// setOnCancelListener also receives null when none was set, which leaves no cancel
			// callback. The same listener is copied to the public field that the back button
			// reads.
			dialog.setCancelable(params.cancelable);
			dialog.setOnCancelListener(params.cancelListener);
			dialog.cancelListener = params.cancelListener;
			// A key listener is attached only when one was set, so otherwise the default key
			// handling stays.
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
