/*
 * Constant state shared by tinted drawables: it holds a tint list and mode, configuration-change
 * flags and the wrapped drawable's own constant state. Both newDrawable overloads build a
 * TintedDrawable around this same state object.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class TintedDrawableState extends Drawable.ConstantState {
    public ColorStateList tint = null;
    public PorterDuff.Mode tintMode = DrawableTintDefaults.DEFAULT_TINT_MODE;

    public int changingConfigs;
    public Drawable.ConstantState baseState;

    /**
     * Passing null keeps the defaults, which are no tint and the default tint mode; otherwise all
     * four fields are copied from the given state.
     */
    public TintedDrawableState(TintedDrawableState state) {
        if (state != null) {
            // Clone current state.
            changingConfigs = state.changingConfigs;
            baseState = state.baseState;
            tint = state.tint;
            tintMode = state.tintMode;
        }
    }

    public boolean hasBaseState(){
        return baseState != null;
    }

    @Override
    public Drawable newDrawable() {
        return newDrawable(null);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        return new TintedDrawable(this, res);
    }

    @Override
    public int getChangingConfigurations() {
        // The own flags are ORed with the base state's flags, so 0x1 and 0x4 give 0x5; with no
        // base state, only the own flags count.
        return changingConfigs | (baseState != null ? baseState.getChangingConfigurations() : 0);
    }
}
