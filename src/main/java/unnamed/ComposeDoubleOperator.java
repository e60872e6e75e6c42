/*
 * Chains two failable double operators so that before runs first and operator receives its result;
 * any E passes out of applyAsDouble. The constructor takes the outer operator first and before
 * second, the reverse of the order in which they run. The call itself is done by
 * FailableDoubleOperators.applyCompose.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;

/** Applies {@code before}, then {@code operator} to its result. */
public final class ComposeDoubleOperator<E extends Throwable> implements FailableDoubleUnaryOperator<E> {
    private final FailableDoubleUnaryOperator<E> operator;
    private final FailableDoubleUnaryOperator<E> before;

    public ComposeDoubleOperator(FailableDoubleUnaryOperator<E> operator, FailableDoubleUnaryOperator<E> before) {
        this.operator = operator;
        this.before = before;
    }

    @Override
    public double applyAsDouble(double value) throws E {
        return FailableDoubleOperators.applyCompose(operator, before, value);
    }
}
