/*
 * A one-argument failable predicate that holds two predicates and forwards its test and its
 * combinators to static FailablePredicates methods, so this class adds no logic of its own.
 */
package unnamed;

import org.apache.commons.lang3.function.FailablePredicate;

/**
 * A predicate built from two predicates; testing a value is handed to
 * {@code FailablePredicates.evaluate} together with both of them.
 */
public final class PairedPredicate implements FailablePredicate {

    /**
     * Both predicates are fixed at construction and passed on every test.
     */
    public final FailablePredicate first;
    public final FailablePredicate second;


    public PairedPredicate(FailablePredicate first, FailablePredicate second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public FailablePredicate and(FailablePredicate predicate) {
        return FailablePredicates.and(this, predicate);
    }

    @Override
    public FailablePredicate negate() {
        return FailablePredicates.negate(this);
    }

    @Override
    public FailablePredicate or(FailablePredicate predicate) {
        return FailablePredicates.or(this, predicate);
    }

    @Override
    public final boolean test(Object value) throws Throwable {
        // The outcome rests entirely on how evaluate combines first, second and the value.
        return FailablePredicates.evaluate(first, second, value);
    }
}
