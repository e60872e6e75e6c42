/*
 * Checks how the package's failable functional helpers compose, using Apache Commons Lang failable
 * interfaces as inputs. It covers PairedPredicate and DelegatingBiPredicate with negate, or and
 * and, and RethrowingLongPredicate letting a checked exception through unchanged. It also covers
 * three consumers whose andThen hands the value on, and the andThen, compose and identity of
 * FailableDoubleOperators. Each test traces known inputs through small lambdas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;
import org.apache.commons.lang3.function.FailableLongPredicate;
import org.apache.commons.lang3.function.FailablePredicate;
import org.junit.Test;

public class FunctionHelpersTest {

    @Test
    public void predicatesCompose() throws Throwable {
        FailablePredicate<Object, Exception> positive = v -> (Integer) v > 0;
        FailablePredicate<Object, Exception> even = v -> (Integer) v % 2 == 0;
        // both holds only when the two predicates do: 4 passes, 3 fails for being odd, and -2
        // fails for being negative.
        PairedPredicate both = new PairedPredicate(positive, even);
        assertTrue(both.test(4));
        assertFalse(both.test(3));
        assertFalse(both.test(-2));
        assertTrue(both.negate().test(3));
        // -3 fails both predicates, but the or branch accepts it.
        assertTrue(both.or(v -> (Integer) v < 0).test(-3));
        assertFalse(both.and(v -> (Integer) v > 10).test(4));
        assertTrue(both.and(v -> (Integer) v > 10).test(12));

        // With no arguments it tests equality, and two nulls count as equal.
        DelegatingBiPredicate same = new DelegatingBiPredicate();
        assertTrue(same.test("a", "a"));
        assertTrue(same.test(null, null));
        assertFalse(same.test("a", "b"));
        assertTrue(same.negate().test("a", "b"));
        // "a" and null are not equal, but the or branch b == null holds.
        assertTrue(same.or((a, b) -> b == null).test("a", null));
        assertFalse(same.and((a, b) -> a == null).test("a", "a"));
    }

    @Test
    public void rethrowingWrappersPassCheckedExceptionsUnwrapped() throws Throwable {
        IOException boom = new IOException("boom");
        FailableLongPredicate<IOException> inner = v -> {
            if (v < 0) {
                throw boom;
            }
            return v > 10;
        };
        // Wraps a predicate that throws for negatives and otherwise tests v > 10.
        RethrowingLongPredicate big = new RethrowingLongPredicate(inner);
        assertTrue(big.test(11));
        assertTrue(big.negate().test(5));
        assertTrue(big.or(v -> v == 5).test(5));
        assertFalse(big.and(v -> v < 20).test(30));
        try {
            // The IOException must reach the caller as the same object, not wrapped, and the same
            // must hold through and().
            big.test(-1);
            fail();
        } catch (Throwable t) {
            assertSame(boom, t);
        }
        try {
            big.and(v -> true).test(-1);
            fail();
        } catch (Throwable t) {
            assertSame(boom, t);
        }
    }

    @Test
    public void consumersHandOnToAfter() throws Throwable {
        List<Object> seen = new ArrayList<>();
        // seen ends up with a Double 2.5, an Integer 7 and a Long 9, in call order, so each
        // andThen hands the value on in its own type.
        new RethrowingDoubleConsumer().andThen(v -> seen.add(v)).accept(2.5);
        new RethrowingIntConsumer().andThen(v -> seen.add(v)).accept(7);
        new LongConsumerAdapter().andThen(v -> seen.add(v)).accept(9L);
        assertEquals(Arrays.asList(2.5, 7, 9L), seen);
    }

    @Test
    public void operatorsComposeInOrder() throws Throwable {
        FailableDoubleUnaryOperator<RuntimeException> plusOne = v -> v + 1;
        FailableDoubleUnaryOperator<RuntimeException> twice = v -> v * 2;
        // andThen applies plusOne first, giving (3 + 1) * 2 = 8; compose applies twice first,
        // giving 3 * 2 + 1 = 7; a delta of 0 demands exact results.
        assertEquals(8, FailableDoubleOperators.andThen(plusOne, twice).applyAsDouble(3), 0);
        assertEquals(7, FailableDoubleOperators.compose(plusOne, twice).applyAsDouble(3), 0);
        assertEquals(3, FailableDoubleOperators.identity().applyAsDouble(3), 0);
    }
}
