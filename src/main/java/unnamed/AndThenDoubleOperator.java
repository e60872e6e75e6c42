/*
 * Chains two failable double operators so that the result of operator is the input of after. Any E
 * thrown by either one passes straight out of applyAsDouble. The call itself is done by
 * FailableDoubleOperators.applyAndThen.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;

/** Applies {@code operator}, then {@code after} to its result. */
public final class AndThenDoubleOperator<E extends Throwable> implements FailableDoubleUnaryOperator<E> {
    private final FailableDoubleUnaryOperator<E> operator;
    private final FailableDoubleUnaryOperator<E> after;

    public AndThenDoubleOperator(FailableDoubleUnaryOperator<E> operator, FailableDoubleUnaryOperator<E> after) {
        this.operator = operator;
        this.after = after;
    }

    @Override
    public double applyAsDouble(double value) throws E {
        return FailableDoubleOperators.applyAndThen(operator, after, value);
    }
}
