package unnamed;

import org.apache.commons.lang3.function.FailableLongConsumer;

/**
 * A {@link FailableLongConsumer} that hands each value to
 * {@code FailableLongConsumers.consume}.
 */
public final class LongConsumerAdapter implements FailableLongConsumer {
    /**
     * Every value is passed unchanged to FailableLongConsumers.consume.
     */
    @Override
    public final void accept(long value) throws Throwable {
        FailableLongConsumers.consume(value);
    }

    @Override
    public FailableLongConsumer andThen(FailableLongConsumer after) {
        return FailableLongConsumers.andThen(this, after);
    }
}
