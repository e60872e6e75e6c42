package unnamed;

/** The widget being measured, handed to the {@link DefaultCallbacks}; it holds nothing yet. */
public class WidgetMeasure {
}
