/*
 * Adapts IntConsumerSupport.accept to FailableIntConsumer with an accept that declares no checked
 * exceptions, rethrowing any Throwable unchanged.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableIntConsumer;

public final class RethrowingIntConsumer implements FailableIntConsumer {
    @Override
    public final void accept(int t) {
        try {
            IntConsumerSupport.accept(t);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public FailableIntConsumer andThen(final FailableIntConsumer after) {
        return IntConsumerSupport.andThen(this, after);
    }

    /**
     * The RuntimeException return type only lets the caller write throw; the method itself never
     * returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
}
