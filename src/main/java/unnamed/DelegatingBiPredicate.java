/*
 * A two-argument failable predicate whose test and combinators all forward to static
 * FailableBiPredicates methods, passing this instance as the left operand so that composed
 * predicates keep it.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableBiPredicate;

/**
 * A {@link FailableBiPredicate} whose test is answered by
 * {@code FailableBiPredicates.evaluate}.
 */
public final class DelegatingBiPredicate implements FailableBiPredicate {
    @Override
    public FailableBiPredicate and(FailableBiPredicate predicate) {
        return FailableBiPredicates.and(this, predicate);
    }

    @Override
    public FailableBiPredicate negate() {
        return FailableBiPredicates.negate(this);
    }

    @Override
    public FailableBiPredicate or(FailableBiPredicate predicate) {
        return FailableBiPredicates.or(this, predicate);
    }

    @Override
    public final boolean test(Object first, Object second) throws Throwable {
        // Both arguments reach evaluate unchanged, and any Throwable it raises propagates to the
        // caller.
        return FailableBiPredicates.evaluate(first, second);
    }
}
