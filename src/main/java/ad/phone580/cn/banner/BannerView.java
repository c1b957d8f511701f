/*
 * Shows one ad in a banner that stacks a loading spinner, a web view and a cover view in one
 * RelativeLayout, with a close button pinned at the top right. bind() loads the ad into the web
 * view when its template type is "4" or into the cover view otherwise, then shows only that one.
 * Once an ad is bound, startTime times each visible period. When the window stops being visible or
 * the banner is tapped, the elapsed time goes to the AdEventHandler and startTime returns to -1. A
 * tap opens a DetailDialog, and cancelling it restarts the timer.
 */
package ad.phone580.cn.banner;

import ad.phone580.cn.AdConfig;
import ad.phone580.cn.cover.CoverView;
import ad.phone580.cn.listener.BannerListener;
import ad.phone580.cn.model.AdInfo;
import ad.phone580.cn.model.AppInfo;
import ad.phone580.cn.report.AdEventHandler;
import ad.phone580.cn.util.DensityUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class BannerView extends LinearLayout {

	private boolean destroyed = false;
	private WebView webView;
	private CoverView coverView;
	private CloseButton closeButton;
	private Context context;
	private BannerListener listener;
	private AppInfo adInfo;
	private AdEventHandler statReporter;
	// -1 while no display period is being timed
	private long startTime = -1L;
	/**
	 * True from a tap until the next report or window visibility change; it turns a report's
	 * status from 0 to 2.
	 */
	private boolean detailOpened = false;

	public BannerView(Context context, AdEventHandler eventHandler, BannerListener listener) {
		super(context);
		this.context = context;
		this.statReporter = eventHandler;
		this.listener = listener;

		RelativeLayout layout = new RelativeLayout(context);
		ProgressBar bar = new ProgressBar(context);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(
				this.context, 30), DensityUtil.dpToPx(this.context, 30));
		// The spinner sits centered behind the ad views.
		barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(bar, barParams);

		webView = new WebView(context);
		webView.setId(50);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setBackgroundColor(0xFF0000FF);
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.context
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		webView.setWebViewClient(new WebViewClient() {

			// Links followed inside the page load in this same web view; returning true tells
			// WebView the URL is handled.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// The web view and cover view share these params, so both span the full width at the
		// configured banner height in the same spot; updateVisibility keeps one of them hidden.
		RelativeLayout.LayoutParams weParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, AdConfig.scale_banner_height);
		layout.addView(webView, weParams);

		coverView = new CoverView(this.context);
		coverView.setId(60);
		coverView.setCoverType(CoverView.CoverType.COVER);

		layout.addView(coverView, weParams);

		closeButton = new CloseButton(context);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				DensityUtil.dpToPx(this.context, 25),
				DensityUtil.dpToPx(this.context, 25));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layout.addView(closeButton, closeParams);

		webView.setVisibility(View.GONE);

		addView(layout);

		// One listener type serves both the banner and the close button; onClick tells them apart
		// with an instanceof CloseButton check.
		this.setOnClickListener(new BannerClickListener());
		closeButton.setOnClickListener(new BannerClickListener());
	}

	// template "4" is shown in the web view, any other in the cover view
	private void updateVisibility(String templType) {
		if (templType.equals("4")) {
			if (coverView != null) {
				coverView.setVisibility(View.GONE);
			}
			if (webView != null) {
				webView.setVisibility(View.VISIBLE);
			}
		} else {
			if (coverView != null) {
				coverView.setVisibility(View.VISIBLE);
			}
			if (webView != null) {
				webView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Ignored after destroy(). A timer that is already running is kept, so rebinding while visible
	 * does not restart the period. A null template type from getAppChannel() throws
	 * NullPointerException at the equals call.
	 */
	public void bind(AppInfo adInfo) {
		if (!destroyed) {
			if (this.startTime == -1L) {
				this.startTime = System.currentTimeMillis();
			}

			this.adInfo = adInfo;

			String templType = this.adInfo.getAppChannel();
			if (templType.equals("4")) {
				if (webView != null) {
					webView.loadUrl(adInfo.getAppVersion());
				}
			} else {
				if (coverView != null) {
					coverView.setCoverContent(this.adInfo.getAppVersion(),
							this.adInfo.getUserAgent());
				}
			}
			updateVisibility(templType);
		}
	}

	protected void onRecycle() {
	}

	/**
	 * Sets destroyed so later bind() calls and clicks are ignored, tells the listener, destroys
	 * the web view and drops its references; the null checks elsewhere in the class guard against
	 * these cleared fields.
	 */
	protected void destroy() {
		super.onDetachedFromWindow();
		this.destroyed = true;
		if (this.listener != null) {
			this.listener.OnBannerDestroy(null);
		}
		if (this.webView != null) {
			this.webView.destroy();
		}
		this.webView = null;
		this.coverView = null;
		this.closeButton = null;
		this.adInfo = null;
		this.context = null;
		this.statReporter = null;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (adInfo != null) {
			// Becoming visible always restarts the timer, and any other state closes the open
			// period once. For example, visible at 10,000 ms and hidden at 13,500 ms reports load
			// time 3,500 and expire time 10,000; startTime then returns to -1, so a second hide
			// reports nothing.
			if (visibility == View.VISIBLE) {
				startTime = System.currentTimeMillis();
			} else {
				if (startTime != -1L && statReporter != null) {
					AdInfo adInfo = new AdInfo();
					adInfo.setLoadTime(System.currentTimeMillis() - startTime);
					adInfo.setExpireTime(startTime);
					adInfo.setAdId("01");
					if (detailOpened) {
						adInfo.setStatus(2);
					} else {
						adInfo.setStatus(0);
					}
					statReporter.report(adInfo);

					startTime = -1L;
				}
			}
		}
		detailOpened = false;
		if (listener != null) {
			listener.onWindowVisibilityChanged(visibility);
		}
	}

	/**
	 * Unlike destroy(), this only removes the children and hides the banner; destroyed stays false
	 * and the web view is not destroyed.
	 */
	private void close() {
		removeAllViews();
		setVisibility(View.GONE);
		if (listener != null) {
			listener.OnBannerDestroy(null);
		}
	}

	private final class BannerClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (destroyed)
				return;

			if (v instanceof CloseButton) {
				close();
			} else {
				if (adInfo == null)
					return;
				if (listener != null) {
					listener.onWindowVisibilityChanged(View.INVISIBLE);
				}
				detailOpened = true;
				new DetailDialog.DialogBuilder(context).setAdInfo(adInfo)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(
							DialogInterface dialog) {
						// Restart the timer only if the tap's report already closed the earlier
						// period, so an open period is not overwritten.
						if (startTime == -1L) {

							startTime = System
									.currentTimeMillis();
						}
						if (listener != null) {
							listener.onWindowVisibilityChanged(View.VISIBLE);
						}
					}
				}).show();
				// detailOpened was set just above, so this report carries status 2; it ends the
				// period at the moment of the tap.
				if (startTime != -1L
						&& statReporter != null) {
					AdInfo adInfo = new AdInfo();
					adInfo.setLoadTime(System
							.currentTimeMillis()
							- startTime);
					adInfo.setExpireTime(startTime);
					adInfo.setAdId("01");
					if (detailOpened) {
						adInfo.setStatus(2);
					} else {
						adInfo.setStatus(0);
					}
					statReporter.report(adInfo);

					startTime = -1L;
					detailOpened = false;
				}
			}
		}

	}

}
