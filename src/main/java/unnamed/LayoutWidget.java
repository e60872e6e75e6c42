/*
 * Plain data for one widget in the layout solver: public fields with defaults of full percent
 * sizes, centered biases and a 1:1 ratio, read through a few getters. A widget points to its
 * parent and to its two runs, which are not created here.
 */
package unnamed;

/**
 * A widget as its dimension runs see it: size limits (a max of 0 or less is no limit), percent
 * sizes, biases, the width/height ratio, its parent and one run per axis. The runs are abstract:
 * the caller sets them.
 */
public class LayoutWidget {
    public enum DimensionBehavior {
        FIXED,
        WRAP_CONTENT,
        MATCH_CONSTRAINT,
        MATCH_PARENT
    }

    public WidgetDimensionNode horizontalRun;
    /**
     * Typed as VerticalRun so the baseline node can be reached.
     */
    public VerticalRun verticalRun;
    public LayoutWidget parent;
    public int minWidth;
    public int maxWidth;
    public int minHeight;
    public int maxHeight;
    public float percentWidth = 1f;
    public float percentHeight = 1f;
    public float horizontalBias = 0.5f;
    public float verticalBias = 0.5f;
    /** Width divided by height. */
    public float dimensionRatio = 1f;

    public LayoutWidget getParent() {
        return parent;
    }

    public float getDimensionRatio() {
        return dimensionRatio;
    }

    public float getHorizontalBias() {
        return horizontalBias;
    }

    public float getVerticalBias() {
        return verticalBias;
    }

    /** The vertical run also has a baseline node. */
    public abstract static class VerticalRun extends WidgetDimensionNode {
        /**
         * Built with the run itself as owner, so every vertical run has its baseline from
         * construction on.
         */
        public LayoutNode baseline = new LayoutNode(this);

        public VerticalRun(LayoutWidget widget) {
            super(widget);
        }
    }
}
