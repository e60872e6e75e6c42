/*
 * Static helpers for Commons Lang's FailableIntConsumer: a no-op accept and a chaining andThen.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableIntConsumer;

/** Helper methods for {@link FailableIntConsumer}, used by {@link RethrowingIntConsumer}. */
public final class IntConsumerSupport {

    private IntConsumerSupport() {
    }

    /** Takes the value and does nothing with it (the no-op consumer). */
    public static void accept(int value) {
        // no-op
    }

    /** Accepts with {@code consumer}, then with {@code after}. */
    public static <E extends Throwable> FailableIntConsumer<E> andThen(FailableIntConsumer<E> consumer,
            FailableIntConsumer<E> after) {
        // after runs only once consumer returns normally; a throw from consumer skips after and
        // propagates.
        return value -> {
            consumer.accept(value);
            after.accept(value);
        };
    }
}
