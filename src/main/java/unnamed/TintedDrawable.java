/*
 * Wraps one drawable made at construction from the state's base state. Drawing, bounds, alpha and
 * colour filter are all forwarded to it. With no base state, every call does nothing and the size
 * and opacity queries report empty.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a new drawable of the state's base state (nothing when there is none) with the state's
 * tint and tint mode.
 */
public class TintedDrawable extends Drawable {
    private final TintedDrawableState state;
    private final Drawable base;

    public TintedDrawable(TintedDrawableState state, Resources resources) {
        this.state = state;
        if (!state.hasBaseState()) {
            base = null;
            return;
        }
        // Uses the Resources overload when one is given; either way newDrawable yields a fresh
        // instance, so tinting it leaves other drawables from that state alone.
        base = resources != null ? state.baseState.newDrawable(resources) : state.baseState.newDrawable();
        // The tint is applied only here, so later changes to the state's tint are not picked up.
        base.setTintList(state.tint);
        base.setTintMode(state.tintMode);
    }

    @Override
    public void draw(Canvas canvas) {
        if (base != null) {
            base.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (base != null) {
            // The wrapped drawable draws inside its own bounds, so they must follow this one's.
            base.setBounds(bounds);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (base != null) {
            base.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (base != null) {
            base.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return base != null ? base.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return base != null ? base.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return base != null ? base.getIntrinsicHeight() : -1;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }
}
