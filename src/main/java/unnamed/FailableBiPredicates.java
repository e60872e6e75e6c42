/*
 * Static combinators over Commons Lang's FailableBiPredicate, each returning a new lambda that
 * tests both arguments through the given predicates only when it is called, plus a plain equality
 * test. An exception of type E thrown by a predicate passes through the combined predicate
 * unchanged.
 */
package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableBiPredicate;

/**
 * Helper methods for {@link FailableBiPredicate}: the combinators and the test that
 * {@link DelegatingBiPredicate} hands on.
 */
public final class FailableBiPredicates {

    private FailableBiPredicates() {
    }

    /** True when both predicates pass; {@code right} is not tested when {@code left} fails. */
    public static <T, U, E extends Throwable> FailableBiPredicate<T, U, E> and(
            FailableBiPredicate<T, U, E> left, FailableBiPredicate<? super T, ? super U, E> right) {
        return (t, u) -> left.test(t, u) && right.test(t, u);
    }

    /** True when either predicate passes; {@code right} is not tested when {@code left} passes. */
    public static <T, U, E extends Throwable> FailableBiPredicate<T, U, E> or(
            FailableBiPredicate<T, U, E> left, FailableBiPredicate<? super T, ? super U, E> right) {
        return (t, u) -> left.test(t, u) || right.test(t, u);
    }

    /**
     * Flips the result; an exception from predicate propagates instead of being negated.
     */
    public static <T, U, E extends Throwable> FailableBiPredicate<T, U, E> negate(
            FailableBiPredicate<T, U, E> predicate) {
        return (t, u) -> !predicate.test(t, u);
    }

    /** Depends on the two arguments only: whether they are equal (two nulls are equal). */
    public static boolean evaluate(Object first, Object second) {
        // Objects.equals is null-safe: (null, null) gives true, (null, x) gives false, otherwise
        // first.equals(second) decides.
        return Objects.equals(first, second);
    }
}
