/*
 * Static helpers for Commons Lang's FailableDoubleConsumer: a no-op accept and a chaining andThen.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoubleConsumer;

/** Helper methods for {@link FailableDoubleConsumer}, used by {@link RethrowingDoubleConsumer}. */
public final class DoubleConsumerSupport {

    private DoubleConsumerSupport() {
    }

    /** Takes the value and does nothing with it (the no-op consumer). */
    public static void accept(double value) {
        // no-op
    }

    /** Accepts with {@code consumer}, then with {@code after}. */
    public static <E extends Throwable> FailableDoubleConsumer<E> andThen(FailableDoubleConsumer<E> consumer,
            FailableDoubleConsumer<E> after) {
        // after runs only once consumer returns normally; if consumer throws, the exception
        // propagates and after never sees the value.
        return value -> {
            consumer.accept(value);
            after.accept(value);
        };
    }
}
