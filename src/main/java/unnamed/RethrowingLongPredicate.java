/*
 * Wraps a FailableLongPredicate so that test declares no checked exceptions. Evaluation and the
 * and, negate and or combinators are all delegated to LongPredicateSupport, which receives either
 * the wrapped predicate or this wrapper. Any Throwable raised during test is rethrown as is.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableLongPredicate;

public final class RethrowingLongPredicate implements FailableLongPredicate {
    public final FailableLongPredicate predicate;

    public RethrowingLongPredicate(final FailableLongPredicate predicate) {
        this.predicate = predicate;
    }

    @Override
    public FailableLongPredicate and(final FailableLongPredicate other) {
        return LongPredicateSupport.and(this, other);
    }

    @Override
    public FailableLongPredicate negate() {
        return LongPredicateSupport.negate(this);
    }

    @Override
    public FailableLongPredicate or(final FailableLongPredicate other) {
        return LongPredicateSupport.or(this, other);
    }

    @Override
    public final boolean test(long value) {
        try {
            return LongPredicateSupport.test(predicate, value);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The unchecked cast is erased, so a checked Throwable escapes test unwrapped, and the return
     * type exists only so the call can follow throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
}
