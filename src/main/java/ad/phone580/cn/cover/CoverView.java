/*
 * Stacks a full-size image under a text strip along the bottom. setCoverContent loads the image
 * through ImageLoader and sets the text, and setCoverType picks how the image scales.
 */
package ad.phone580.cn.cover;

import ad.phone580.cn.util.ImageLoader;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A banner ad shown as an image, with its text over the image's foot.
 */
public class CoverView extends FrameLayout {

	/**
	 * Only one type exists, so setCoverType has one case; a null type leaves the default scaling.
	 */
	public enum CoverType {
		COVER
	}

	private final ImageView imageView;
	private final TextView textView;

	public CoverView(Context context) {
		super(context);
		imageView = new ImageView(context);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundColor(Color.parseColor("#80000000"));
		// Added after the image, so it is drawn over it.
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
	}

	/** COVER: the image fills the banner, cropped. */
	public void setCoverType(CoverType type) {
		if (type == CoverType.COVER) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}

	public void setCoverContent(String imageUrl, String text) {
		ImageLoader.getInstance().display(imageView, imageUrl, null);
		textView.setText(text);
	}
}
