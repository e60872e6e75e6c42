/*
 * Builds keyframe curves from unsorted points and checks that build sorts the times together with
 * their values, then reads values and slopes back under linear and spline interpolation.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class KeyframesTest {
    /**
     * An empty subclass, only so the tests have a Keyframes instance to fill.
     */
    private static final class Curve extends Keyframes {
    }

    @Test
    public void sortsPointsWithTheirValuesAndInterpolatesLinearly() {
        Curve curve = new Curve();
        curve.addPoint(300, 3f);
        curve.addPoint(100, 1f);
        curve.addPoint(200, 2f);
        curve.build(CurveInterpolator.LINEAR);
        // Only the first three slots are compared, so any spare capacity in times and values past
        // the added points does not matter.
        assertArrayEquals(new int[] {100, 200, 300}, Arrays.copyOf(curve.times, 3));
        assertArrayEquals(new float[] {1f, 2f, 3f}, Arrays.copyOf(curve.values, 3), 0f);
        // The argument runs on a scale where 1 matches time 100: 1.5 lies halfway from 100 to 200,
        // giving 1.5, and the value rises one unit per argument unit.
        assertEquals(1.5f, curve.getValue(1.5f), 1e-6f);
        assertEquals(1f, curve.getDerivative(1.5f), 1e-6f);
    }

    @Test
    public void sortsManyPointsInAnyOrder() {
        // 200, 300, ..., 2000 then 100: each partition leaves a range on the sort's stack.
        Curve curve = new Curve();
        for (int i = 2; i <= 20; i++) {
            curve.addPoint(i * 100, i);
        }
        curve.addPoint(100, 1f);
        curve.build(CurveInterpolator.LINEAR);
        assertEquals(100, curve.times[0]);
        assertEquals(2000, curve.times[19]);
        assertEquals(12.5f, curve.getValue(12.5f), 1e-5f);
    }

    @Test
    public void duplicateTimesCollapseAndSplineLevelsAtAPeak() {
        Curve curve = new Curve();
        curve.addPoint(100, 4f);
        curve.addPoint(0, 0f);
        curve.addPoint(100, 4f);
        curve.addPoint(200, 0f);
        curve.build(CurveInterpolator.SPLINE);
        assertEquals(4f, curve.getValue(1f), 1e-6f);
        assertEquals(0f, curve.getDerivative(1f), 1e-6f);
        // These match a cubic Hermite piece from 0 to 4 with end tangents 4 and 0: at the midpoint
        // 2 + 0.125 × 4 = 2.5, and the slope is 6 − 1 = 5.
        assertEquals(2.5f, curve.getValue(0.5f), 1e-6f);
        assertEquals(5f, curve.getDerivative(0.5f), 1e-6f);
        assertEquals(0f, curve.getValue(2f), 1e-6f);
    }
}
