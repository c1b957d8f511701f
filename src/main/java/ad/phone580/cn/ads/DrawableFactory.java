/*
 * Singleton facade over ShapeDrawables that hands out shape drawables from corner radii, a fill
 * color and a border color, plus four fixed state drawables. init must run before any create or
 * get call, since those use drawableBuilder directly. Radii follow createDrawable's order:
 * top-left, top-right, bottom-right, bottom-left. The default variants use a white fill and a
 * "#c8c8c8" border. destory releases the builder and clears the singleton, so the next getInstance
 * returns an uninitialized object.
 */
package ad.phone580.cn.ads;

import ad.phone580.cn.provider.ShapeDrawables;
import ad.phone580.cn.util.DensityUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class DrawableFactory {
    /**
     * Created eagerly. getInstance rebuilds it only after destory has nulled it.
     */
    private static DrawableFactory instance = new DrawableFactory();

    private ShapeDrawables drawableBuilder;
    private Context context;

    public static synchronized DrawableFactory getInstance() {
        if (instance == null) {
            instance = new DrawableFactory();
        }

        return instance;
    }

    /**
     * The context is also kept for the dp conversions in the rounded and pressed variants.
     */
    public void init(Context context) {
        this.context = context;

        drawableBuilder = new ShapeDrawables(context);
    }

    /**
     * Passes true to the builder's load. Errors are printed, and calling it before init does
     * nothing.
     */
    public void refresh() {
        try {
            if (drawableBuilder != null) {
                drawableBuilder.load(true);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public Drawable createDrawable(float topLeftCornerRadius, float topRightCornerRadius,
                                   float bottomRightCornerRadius, float bottomLeftCornerRadius,
                                   int fillColor, int borderColor) {
        return drawableBuilder.create(topLeftCornerRadius, topRightCornerRadius, bottomRightCornerRadius, bottomLeftCornerRadius, fillColor, borderColor);
    }

    /**
     * Despite the name, the bottom corners get radius dimens and the top corners get 0. For
     * example, dimens 8 gives (0, 0, 8, 8).
     */
    public Drawable createSquareDrawable(int dimens, int fillColor, int borderColor) {
        return drawableBuilder.create(0, 0, dimens, dimens, fillColor, borderColor);
    }

    public Drawable createDefaultSquareDrawable(int dimens) {
        return drawableBuilder.create(0, 0, dimens, dimens, Color.WHITE, Color.parseColor("#c8c8c8"));
    }

    /**
     * Rounds only the two bottom corners by 5 dp, converted through DensityUtil.dpToPx.
     */
    public Drawable createRoundedDrawable(int fillColor, int borderColor) {
        float radius = DensityUtil.dpToPx(context, 5);

        return drawableBuilder.create(0, 0, radius, radius, fillColor, borderColor);
    }

    public Drawable createDefaultRoundedDrawable() {
        float radius = DensityUtil.dpToPx(context, 5);

        return drawableBuilder.create(0, 0, radius, radius, Color.WHITE, Color.parseColor("#c8c8c8"));
    }

    /**
     * Uses the same radius on all four corners.
     */
    public Drawable createUniformRoundedDrawable(float radius, int fillColor, int borderColor) {
        return drawableBuilder.create(radius, radius, radius, radius, fillColor, borderColor);
    }

    public Drawable createDefaultUniformDrawable(float radius) {
        return drawableBuilder.create(radius, radius, radius, radius, Color.WHITE, Color.parseColor("#c8c8c8"));
    }

    /**
     * Like the rounded variant, but with 5 dp on all four corners.
     */
    public Drawable createPressedDrawable(int fillColor, int borderColor) {
        float radius = DensityUtil.dpToPx(context, 5);

        return drawableBuilder.create(radius, radius, radius, radius, fillColor, borderColor);
    }

    public Drawable createDefaultPressedDrawable() {
        float radius = DensityUtil.dpToPx(context, 5);

        return drawableBuilder.create(radius, radius, radius, radius, Color.WHITE, Color.parseColor("#c8c8c8"));
    }

    public Drawable getNormalDrawable() {
        return drawableBuilder.getNormalDrawable();
    }

    public Drawable getPressedDrawable() {
        return drawableBuilder.getPressedDrawable();
    }

    public Drawable getFocusedDrawable() {
        return drawableBuilder.getFocusedDrawable();
    }

    public Drawable getDisabledDrawable() {
        return drawableBuilder.getDisabledDrawable();
    }

    /**
     * Nulling the builder makes any later create call on this object fail.
     */
    private void release() {
        if (drawableBuilder != null) {
            drawableBuilder.release();
            drawableBuilder = null;
        }
    }

    public static void destory() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }
}
