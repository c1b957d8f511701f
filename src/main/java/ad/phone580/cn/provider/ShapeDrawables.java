/*
 * Builds rounded-rectangle GradientDrawables for four control states, each with its own fill and a
 * 1-pixel white border. load creates them the first time, or again when refresh is true. The
 * getters return the cached shapes, so they return null before load and after release.
 */
package ad.phone580.cn.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The SDK's drawables, plain GradientDrawable shapes: one colour for each control state.
 */
public class ShapeDrawables {
    private final Context context;
    private Drawable normal;
    private Drawable pressed;
    private Drawable focused;
    private Drawable disabled;

    public ShapeDrawables(Context context) {
        this.context = context;
    }

    public void load(boolean refresh) {
        if (refresh || normal == null) {
            // 4 dp in pixels, kept as a float: at density 1.5 this is 6.
            float radius = 4 * context.getResources().getDisplayMetrics().density;
            normal = create(radius, radius, radius, radius, Color.parseColor("#57a3ef"), Color.WHITE);
            pressed = create(radius, radius, radius, radius, Color.parseColor("#2f6fb0"), Color.WHITE);
            focused = create(radius, radius, radius, radius, Color.parseColor("#ff9900"), Color.WHITE);
            disabled = create(radius, radius, radius, radius, Color.parseColor("#c8c8c8"), Color.WHITE);
        }
    }

    public Drawable create(float topLeft, float topRight, float bottomRight, float bottomLeft,
                           int fillColor, int borderColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // setCornerRadii takes an x and a y radius for each corner, clockwise from top-left, so
        // each value appears twice.
        shape.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
        shape.setColor(fillColor);
        // The width 1 is in pixels, not dp.
        shape.setStroke(1, borderColor);
        return shape;
    }

    public Drawable getNormalDrawable() {
        return normal;
    }

    public Drawable getPressedDrawable() {
        return pressed;
    }

    public Drawable getFocusedDrawable() {
        return focused;
    }

    public Drawable getDisabledDrawable() {
        return disabled;
    }

    public void release() {
        normal = pressed = focused = disabled = null;
    }
}
