/*
 * Checks the defaults of a TintedDrawableState built from null, and that a copy shares its
 * source's base state and tint and reports combined changing configurations.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TintedDrawableStateTest {

    @Test
    public void copiesSharedStateAndCombinesChangingConfigurations() {
        // A null source gives no tint, SRC_IN mode and no base state; with no base, the changing
        // configurations are the state's own 0x1.
        TintedDrawableState state = new TintedDrawableState(null);
        assertNull(state.tint);
        assertEquals(PorterDuff.Mode.SRC_IN, state.tintMode);
        assertFalse(state.hasBaseState());
        state.changingConfigs = 0x1;
        assertEquals(0x1, state.getChangingConfigurations());

        Drawable.ConstantState base = new Drawable.ConstantState() {
            @Override
            public Drawable newDrawable() {
                return new ColorDrawable();
            }

            @Override
            public int getChangingConfigurations() {
                return 0x4;
            }
        };
        state.baseState = base;
        state.tint = ColorStateList.valueOf(0xffff0000);
        state.tintMode = PorterDuff.Mode.MULTIPLY;
        TintedDrawableState copy = new TintedDrawableState(state);
        assertSame(base, copy.baseState);
        assertSame(state.tint, copy.tint);
        assertEquals(PorterDuff.Mode.MULTIPLY, copy.tintMode);
        // The copy keeps its source's 0x1 and adds the base state's 0x4, giving 0x5.
        assertEquals(0x5, copy.getChangingConfigurations());
        // A drawable made from the copy hands back that same copy as its constant state.
        assertSame(copy, copy.newDrawable().getConstantState());
    }
}
