/*
 * Holds the one tint mode constant, SRC_IN; the private constructor keeps the class from being
 * instantiated.
 */
package unnamed;

import android.graphics.PorterDuff;

/** Tint defaults shared by {@link TintedDrawableState} and {@link TintedDrawable}. */
public final class DrawableTintDefaults {
    /** The mode Android's Drawable tints with by default. */
    public static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;

    private DrawableTintDefaults() {
    }
}
