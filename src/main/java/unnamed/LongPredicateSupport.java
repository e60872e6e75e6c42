/*
 * Static combinators over Commons Lang's FailableLongPredicate that build short-circuiting
 * lambdas, plus test, a direct call to a predicate that keeps its checked exception type E.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableLongPredicate;

/** Helper methods for {@link FailableLongPredicate}, used by {@link RethrowingLongPredicate}. */
public final class LongPredicateSupport {

    private LongPredicateSupport() {
    }

    /** True when both predicates pass; {@code right} is not tested when {@code left} fails. */
    public static <E extends Throwable> FailableLongPredicate<E> and(FailableLongPredicate<E> left,
            FailableLongPredicate<E> right) {
        // Nothing is tested when the lambda is built, only when it is called.
        return value -> left.test(value) && right.test(value);
    }

    /** True when either predicate passes; {@code right} is not tested when {@code left} passes. */
    public static <E extends Throwable> FailableLongPredicate<E> or(FailableLongPredicate<E> left,
            FailableLongPredicate<E> right) {
        return value -> left.test(value) || right.test(value);
    }

    /**
     * Flips the result; a throw from predicate propagates.
     */
    public static <E extends Throwable> FailableLongPredicate<E> negate(FailableLongPredicate<E> predicate) {
        return value -> !predicate.test(value);
    }

    /** Asks {@code predicate} about the value; whatever it throws goes on unchanged. */
    public static <E extends Throwable> boolean test(FailableLongPredicate<E> predicate, long value) throws E {
        // Same as predicate.test(value); a null predicate throws NullPointerException here.
        return predicate.test(value);
    }
}
