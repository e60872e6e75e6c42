/*
 * Adapts DoubleConsumerSupport to FailableDoubleConsumer with an accept that declares no checked
 * exceptions.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoubleConsumer;

public final class RethrowingDoubleConsumer implements FailableDoubleConsumer {
    @Override
    public final void accept(double t) {
        try {
            DoubleConsumerSupport.accept(t);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public FailableDoubleConsumer andThen(final FailableDoubleConsumer after) {
        return DoubleConsumerSupport.andThen(this, after);
    }

    /**
     * The cast to T is erased, so the original Throwable propagates unchanged even when it is
     * checked.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
}
