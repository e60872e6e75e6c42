/*
 * Static helpers for Commons Lang's FailableLongConsumer: a no-op consume and a chaining andThen.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableLongConsumer;

/** Helper methods for {@link FailableLongConsumer}, used by {@link LongConsumerAdapter}. */
public final class FailableLongConsumers {

    private FailableLongConsumers() {
    }

    /** Takes the value and does nothing with it (the no-op consumer). */
    public static void consume(long value) {
        // no-op
    }

    /** Accepts with {@code consumer}, then with {@code after}. */
    public static <E extends Throwable> FailableLongConsumer<E> andThen(FailableLongConsumer<E> consumer,
            FailableLongConsumer<E> after) {
        // after runs only once consumer returns normally; a throw from consumer skips after and
        // propagates.
        return value -> {
            consumer.accept(value);
            after.accept(value);
        };
    }
}
