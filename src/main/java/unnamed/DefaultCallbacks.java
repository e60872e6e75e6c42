/*
 * Lifecycle hooks for load, attach, resume, pause and detach; each takes a MeasureContext and a
 * WidgetMeasure and does nothing, so any caller routed here gets no effect.
 */
package unnamed;

public final class DefaultCallbacks {

    public static void onLoad(MeasureContext context, WidgetMeasure widget) {
        // no-op
    }

    public static void onAttach(MeasureContext context, WidgetMeasure widget) {
        // no-op
    }

    public static void onResume(MeasureContext context, WidgetMeasure widget) {
        // no-op
    }

    public static void onPause(MeasureContext context, WidgetMeasure widget) {
        // no-op
    }

    public static void onDetach(MeasureContext context, WidgetMeasure widget) {
        // no-op
    }
}
