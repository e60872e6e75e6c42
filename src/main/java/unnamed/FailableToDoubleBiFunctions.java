/*
 * Exposes the library's NOP FailableToDoubleBiFunction and a static applyAsDouble that ignores
 * both of its arguments.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableToDoubleBiFunction;

public final class FailableToDoubleBiFunctions<T, U, E extends Throwable> {
    static {
        FailableToDoubleBiFunction function = FailableToDoubleBiFunction.NOP;
    }

    public static <T, U, E extends Throwable> FailableToDoubleBiFunction<T, U, E> nop() {
        return FailableToDoubleBiFunction.NOP;
    }

    /**
     * Always returns 0.0 for any input, and nothing in its body throws.
     */
    public static double applyAsDouble(Object first, Object second) throws Throwable {
        return 0.0;
    }
}
