/*
 * A small centered text control, white on half-transparent black; it has no click behaviour of its
 * own, and BannerView and ProgressDialog2 attach one.
 */
package ad.phone580.cn.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The banner's and the timed dialog's close control.
 */
public class CloseButton extends TextView {

	public CloseButton(Context context) {
		super(context);
		setText("关闭");
		setTextSize(10);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.parseColor("#80000000"));
		setGravity(Gravity.CENTER);
	}
}
