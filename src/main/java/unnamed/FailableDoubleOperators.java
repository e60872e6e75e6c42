package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;

/**
 * Helper methods for {@link FailableDoubleUnaryOperator}.
 *
 * @param <E> The type of {@link Throwable} being thrown.
 */
public final class FailableDoubleOperators<E extends Throwable> {

    static {
        // Reads NOP; the value is not used.
        FailableDoubleUnaryOperator operator = FailableDoubleUnaryOperator.NOP;
    }

    /**
     * Returns an operator that applies {@code operator} and then {@code after}.
     *
     * @param operator the operator applied first
     * @param after the operator applied to the result
     * @return the composed operator
     */
    public static FailableDoubleUnaryOperator andThen(FailableDoubleUnaryOperator operator,
            FailableDoubleUnaryOperator after) {
        // Only after is null-checked here; operator is not.
        Objects.requireNonNull(after);
        return new AndThenDoubleOperator(operator, after);
    }

    /**
     * Returns an operator that applies {@code before} and then {@code operator}.
     *
     * @param operator the operator applied to the result
     * @param before the operator applied first
     * @return the composed operator
     */
    public static FailableDoubleUnaryOperator compose(FailableDoubleUnaryOperator operator,
            FailableDoubleUnaryOperator before) {
        // Only before is null-checked here; operator is not.
        Objects.requireNonNull(before);
        return new ComposeDoubleOperator(operator, before);
    }

    /**
     * Applies {@code other} and then {@code after} to the value.
     *
     * @param other the operator applied first
     * @param after the operator applied to the result of {@code other}
     * @param value the operator input argument value
     * @param <E> The kind of thrown exception or error.
     * @return the result of {@code after}
     * @throws E Thrown when an operator fails.
     */
    public static <E extends Throwable> double applyAndThen(final FailableDoubleUnaryOperator<E> other,
                                                        final FailableDoubleUnaryOperator<E> after,  double value) throws E{
        return after.applyAsDouble(other.applyAsDouble(value));
    }

    /**
     * Applies {@code before} and then {@code other} to the value.
     *
     * @param other the operator applied to the result of {@code before}
     * @param before the operator applied first
     * @param value the operator input argument value
     * @param <E> The kind of thrown exception or error.
     * @return the result of {@code other}
     * @throws E Thrown when an operator fails.
     */
    public static  <E extends Throwable> double applyCompose(final FailableDoubleUnaryOperator<E> other,
                                                         final FailableDoubleUnaryOperator<E> before,double value) throws E{
        return other.applyAsDouble(before.applyAsDouble(value));
    }

    /**
     * Returns an operator that returns its input.
     *
     * @param <E> The kind of thrown exception or error to be thrown.
     * @return a new identity operator
     */
    public static <E extends Throwable> FailableDoubleUnaryOperator<E> identity(){
        // Each call returns a new instance.
        return new IdentityDoubleUnaryOperator();
    }

    /**
     * Returns the shared no-op operator.
     *
     * @param <E> The kind of thrown exception or error to be thrown.
     * @return {@link FailableDoubleUnaryOperator#NOP}
     */
    public static <E extends Throwable> FailableDoubleUnaryOperator<E> nop() {
        return FailableDoubleUnaryOperator.NOP;
    }

    /**
     * Identity as a static method, usable where a method reference is expected.
     */
    public static double applyIdentity(double value) throws Throwable{
        return value;
    }

    /**
     * Ignores its input and always returns 0.0.
     */
    public static double applyZero(double value) throws Throwable {
        return 0.0;
    }
}
