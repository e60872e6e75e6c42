/*
 * A FailableDoubleUnaryOperator whose applyAsDouble never throws; NaN and infinities pass through
 * as they are.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;

/** Returns its input unchanged. */
public final class IdentityDoubleUnaryOperator<E extends Throwable> implements FailableDoubleUnaryOperator<E> {
    @Override
    public double applyAsDouble(double value) {
        return value;
    }
}
