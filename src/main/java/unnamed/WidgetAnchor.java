/*
 * Ties the anchor to its widget and side, both fixed; target and margin are open fields set after
 * construction.
 */
package unnamed;

/** One side of a widget, optionally connected to a side of another widget with a margin. */
public class WidgetAnchor {
    public enum AnchorSide {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        BASELINE,
        CENTER
    }

    public final LayoutWidget owner;
    public final AnchorSide type;
    /**
     * Null while this side is not connected.
     */
    public WidgetAnchor target;
    public int margin;

    public WidgetAnchor(LayoutWidget owner, AnchorSide type) {
        this.owner = owner;
        this.type = type;
    }

    public int getMargin() {
        return margin;
    }
}
