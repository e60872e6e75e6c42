package unnamed;

/** The context a measure pass runs in, handed to the {@link DefaultCallbacks}; it holds nothing yet. */
public class MeasureContext {
}
