package unnamed;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Keeps (time, value) points in parallel arrays grown by doubling; build() turns them into a
 * CurveInterpolator, which stays null until build() runs with at least one point.
 */
public abstract class Keyframes {

    public CurveInterpolator interpolator;

    public String label;
    public int[] times = new int[10];
    public float[] values = new float[10];

    public int pointCount;

    /**
     * Only valid after a build() call that saw at least one point; otherwise interpolator is null
     * and this throws NullPointerException.
     */
    public float getValue(float position) {
      return (float)interpolator.getPosition(position, 0);
    }

    public float getDerivative(float position) {
      return (float)interpolator.getSlope(position, 0);
    }

    public void addPoint(int time, float value) {
      // Both arrays grow together when full, from 10 to 20 to 40, so indices stay paired.
      if (times.length < pointCount + 1) {
        times = Arrays.copyOf(times,times.length * 2);
        values = Arrays.copyOf(values,values.length * 2);
      }
      times[pointCount] = time;
      values[pointCount] = value;
      pointCount++;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void build(int curveType) {
        if (pointCount == 0) {
            return;
        }
        // hi is inclusive, so the last used slot is pointCount - 1.
        ArraySorter.sort(times, values, 0, (pointCount - 1));
         // After sorting, equal times sit next to each other; this counts distinct times so the
         // output arrays have no empty slots.
         int unique = 1;
        for (int i = 1; i < pointCount; i++) {
            if (times[i - 1] != times[i]) {
                unique++;
            }
        }
        double[] timePoints = new double[unique];
        double[][] v = new double[unique][1];
        int k = 0;
        for (int i = 0; i < pointCount; i++) {
            // Only the first entry of each run of equal times is kept.
            if (i > 0 && times[i] == times[i - 1]) {
                continue;
            }
            // Times are scaled by 0.01, so a time of 250 becomes 2.5.
            timePoints[k] = times[i] * 0.01;
            v[k][0] = values[i];
            k++;
        }

        interpolator = CurveInterpolator.create(curveType, timePoints, v);
    }

    @Override
    public String toString() {
        // With no points this returns label itself, which may be null; otherwise a null label
        // prints as "null".
        String str = label;
        // Keeps at most two decimals, so 3.14159 prints as 3.14 and 1.5 as 1.5.
        DecimalFormat df = new DecimalFormat("##.##");
        for (int i = 0; i < pointCount; i++) {
            str += "[" + times[i] + " , " + df.format(values[i]) + "] ";
        }
        return str;
    }

    public static class ArraySorter {

        /**
         * Sorts an array of integers and an array of floats that reside in
         * parallel arrays. When the integer array is ordered the arrangement of
         * the floats is kept the same, changing their order to match.
         *
         * @param key   The array on which sort is called
         * @param value The array that is sorted to match `key`
         * @param low   The start coordinate for sort
         * @param hi    The end coordinate for sort
         */
        public static void sort(int[] key, float[] value, int low, int hi) {
            // explicit stack of (hi, low) pairs, popped low first
            int[] stack = new int[2 * key.length + 10];
            stack[0] = hi;
            stack[1] = low;
            int level = 2;
            while (level > 0) {
                low = stack[--level];
                hi = stack[--level];
                if (low < hi) {
                    int p = partition(key, value, low, hi);
                    // The left range is pushed first, so the right range [p+1, hi] is popped and
                    // sorted next.
                    stack[level++] = p - 1;
                    stack[level++] = low;
                    stack[level++] = hi;
                    stack[level++] = p + 1;
                }
            }
        }

        /**
         * Uses the last key as the pivot, moves every key not above it to the left, and returns
         * the pivot's final index.
         */
        public static int partition(int[] key, float[] value, int low, int hi) {
            int pivot = key[hi];
            int i = low;
            for (int j = low; j < hi; j++) {
                if (key[j] <= pivot) {
                    swap(key, value, i, j);
                    i++;
                }
            }
            swap(key, value, i, hi);
            return i;
        }

        /**
         * Swaps the value along with the key so each value stays with its time.
         */
        public static void swap(int[] key, float[] value, int i, int j) {
            int t = key[i];
            key[i] = key[j];
            key[j] = t;
            float tt = value[i];
            value[i] = value[j];
            value[j] = tt;
        }
    }
}
