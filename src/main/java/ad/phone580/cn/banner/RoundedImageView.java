/*
 * An ImageView whose drawing is clipped to a rounded rectangle of the given corner radius in
 * pixels.
 */
package ad.phone580.cn.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An ImageView clipped to rounded corners of the given radius in pixels.
 */
public class RoundedImageView extends ImageView {
	private final float radius;
	private final Path clip = new Path();

	public RoundedImageView(Context context, int radius) {
		super(context);
		this.radius = radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on every draw so the clip follows the current size; reset drops the previous
		// shape.
		clip.reset();
		clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		// Clipping before super.onDraw keeps the image inside the rounded shape.
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}
