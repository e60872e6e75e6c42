/*
 * Evaluates a piecewise curve, per column, at any time t. create picks the type and, for SPLINE
 * only, works out the tangents once. getPosition and getSlope then find the span that holds t and
 * evaluate either a straight line or a cubic Hermite segment on a local coordinate x from 0 to 1.
 * Times must be strictly ascending, because each span divides by its width.
 */
package unnamed;

/**
 * A curve through points (times[i], values[i][j]) for each column j, as {@link Keyframes} builds
 * them (times ascending and distinct). Outside the first and last time the curve holds its end
 * value: positions and slopes are those at the nearest end.
 */
public final class CurveInterpolator {
    /** Monotone cubic (Fritsch-Carlson): smooth, and never overshoots between two points. */
    public static final int SPLINE = 0;
    /** Straight lines between the points. */
    public static final int LINEAR = 1;
    /** Steps: each point's value holds until the next point. */
    public static final int CONSTANT = 2;

    private final int type;
    private final double[] times;
    private final double[][] values;
    private double[][] tangents;

    private CurveInterpolator(int type, double[] times, double[][] values) {
        this.type = type;
        this.times = times;
        this.values = values;
    }

    /** A single point always gives a constant curve; a type other than SPLINE or CONSTANT is LINEAR. */
    public static CurveInterpolator create(int type, double[] times, double[][] values) {
        // With one point no span exists, so CONSTANT is forced; monotoneTangents is never reached
        // with fewer than two points.
        CurveInterpolator curve = new CurveInterpolator(times.length == 1 ? CONSTANT : type, times, values);
        if (curve.type == SPLINE) {
            curve.tangents = monotoneTangents(times, values);
        }
        return curve;
    }

    public double getPosition(double t, int j) {
        if (type == CONSTANT) {
            int k = 0;
            // Moves to the last point whose time is at or before t. Example: with times {0,1,2}
            // and t = 1.5, k becomes 1 and values[1][j] is returned; any t below 0 returns
            // values[0][j].
            while (k < times.length - 1 && t >= times[k + 1]) {
                k++;
            }
            return values[k][j];
        }
        int i = segment(t);
        double h = times[i + 1] - times[i];
        // Clamping keeps x within 0 to 1, so outside the times the curve holds its end value
        // instead of extending the line.
        double x = (clamp(t) - times[i]) / h;
        double y0 = values[i][j], y1 = values[i + 1][j];
        if (type != SPLINE) {
            // Example: times {0,2}, values {0,10}, t = 0.5 gives x = 0.25 and position 2.5.
            return y0 + (y1 - y0) * x;
        }
        double x2 = x * x, x3 = x2 * x;
        // Cubic Hermite basis; the tangents are in value per unit of time, so multiplying by h
        // scales them to the local x range.
        return (2 * x3 - 3 * x2 + 1) * y0 + (x3 - 2 * x2 + x) * h * tangents[i][j]
                + (-2 * x3 + 3 * x2) * y1 + (x3 - x2) * h * tangents[i + 1][j];
    }

    public double getSlope(double t, int j) {
        if (type == CONSTANT) {
            return 0;
        }
        int i = segment(t);
        double h = times[i + 1] - times[i];
        double x = (clamp(t) - times[i]) / h;
        double y0 = values[i][j], y1 = values[i + 1][j];
        if (type != SPLINE) {
            // This is the span's secant, so outside the times a linear curve reports the end
            // span's slope while its position stays flat.
            return (y1 - y0) / h;
        }
        double x2 = x * x;
        // The derivative of the Hermite form above with respect to x, divided by h to turn it into
        // a rate per unit of time.
        return (6 * x2 - 6 * x) * (y0 - y1) / h + (3 * x2 - 4 * x + 1) * tangents[i][j]
                + (3 * x2 - 2 * x) * tangents[i + 1][j];
    }

    private double clamp(double t) {
        return Math.max(times[0], Math.min(times[times.length - 1], t));
    }

    /** Index i of the span [times[i], times[i + 1]] holding t (the first or last span outside). */
    private int segment(double t) {
        int i = 0;
        // Stops at n - 2 so that i + 1 is always a valid index; with two points i is always 0.
        while (i < times.length - 2 && t >= times[i + 1]) {
            i++;
        }
        return i;
    }

    private static double[][] monotoneTangents(double[] times, double[][] values) {
        int n = times.length, dims = values[0].length;
        double[][] m = new double[n][dims];
        for (int j = 0; j < dims; j++) {
            double[] d = new double[n - 1];
            for (int i = 0; i < n - 1; i++) {
                // d[i] is the secant slope of span i, in value per unit of time.
                d[i] = (values[i + 1][j] - values[i][j]) / (times[i + 1] - times[i]);
            }
            // The end points take the slope of their only adjacent span.
            m[0][j] = d[0];
            m[n - 1][j] = d[n - 2];
            for (int i = 1; i < n - 1; i++) {
                // A peak or a flat spot gets a level tangent, so the curve does not overshoot.
                m[i][j] = d[i - 1] * d[i] <= 0 ? 0 : (d[i - 1] + d[i]) / 2;
            }
            for (int i = 0; i < n - 1; i++) {
                // A flat span gets zero tangents at both ends, so the curve stays exactly level
                // across it.
                if (d[i] == 0) {
                    m[i][j] = 0;
                    m[i + 1][j] = 0;
                    continue;
                }
                // a and b compare each tangent with the span's secant. Keeping the vector (a, b)
                // within a circle of radius 3 prevents overshoot. Example: d = 1 and both tangents
                // 3 give r ≈ 4.24, so both are scaled to about 2.12.
                double a = m[i][j] / d[i], b = m[i + 1][j] / d[i], r = Math.hypot(a, b);
                if (r > 3) {
                    m[i][j] = 3 / r * a * d[i];
                    m[i + 1][j] = 3 / r * b * d[i];
                }
            }
        }
        return m;
    }
}
