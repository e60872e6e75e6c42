/*
 * Static combinators over Commons Lang's FailablePredicate that build short-circuiting lambdas,
 * plus evaluate, which applies two predicates to one value directly. Building a combinator tests
 * nothing; the predicates run only when the returned lambda is tested, and any exception of type E
 * they throw reaches the caller.
 */
package unnamed;

import org.apache.commons.lang3.function.FailablePredicate;

/**
 * Helper methods for {@link FailablePredicate}: the combinators and the test that
 * {@link PairedPredicate} hands on.
 */
public final class FailablePredicates {

    private FailablePredicates() {
    }

    /** True when both predicates pass; {@code right} is not tested when {@code left} fails. */
    public static <T, E extends Throwable> FailablePredicate<T, E> and(FailablePredicate<T, E> left,
            FailablePredicate<? super T, E> right) {
        return t -> left.test(t) && right.test(t);
    }

    /** True when either predicate passes; {@code right} is not tested when {@code left} passes. */
    public static <T, E extends Throwable> FailablePredicate<T, E> or(FailablePredicate<T, E> left,
            FailablePredicate<? super T, E> right) {
        return t -> left.test(t) || right.test(t);
    }

    /**
     * Flips the result; a throw from predicate propagates.
     */
    public static <T, E extends Throwable> FailablePredicate<T, E> negate(FailablePredicate<T, E> predicate) {
        return t -> !predicate.test(t);
    }

    /** The pair passes when both of its predicates pass; {@code second} is skipped when {@code first} fails. */
    public static <T, E extends Throwable> boolean evaluate(FailablePredicate<? super T, E> first,
            FailablePredicate<? super T, E> second, T value) throws E {
        // Same result as and(first, second).test(value), without building a lambda.
        return first.test(value) && second.test(value);
    }
}
