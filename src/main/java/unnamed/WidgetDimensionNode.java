/*
 * Handles one axis of a widget's layout solve: it holds a size node plus start and end position
 * nodes, and fills them in once the positions they depend on are known. Subclasses link nodes with
 * connect or connectWithDimension, which record both the target side and the dependent side of
 * each link, and they implement the abstract steps. Sizes come from resolveMatchConstraint, which
 * picks its method by resolutionMode, and from clampDimension; resolveBetween then places start
 * and end between two resolved targets. Each widget has a horizontalRun and a verticalRun, which
 * the lookup methods reach on target widgets.
 */
package unnamed;

public abstract class WidgetDimensionNode implements ConstraintListener {
    public NodeGroup runGroup;
    public LayoutWidget widget;
    public SizeNode dimension = new SizeNode(this);
    public int offset = 0;
    /**
     * Chooses how resolveMatchConstraint sizes the axis: 0 fills the space given, 1 uses the
     * preferred size, 2 a percentage of the parent and 3 the dimension ratio; any other value
     * leaves the size unresolved.
     */
    public int resolutionMode;
    public boolean resolved = false;
    public LayoutWidget.DimensionBehavior dimensionBehavior;
    public LayoutNode startAnchor = new LayoutNode(this);
    public LayoutNode endAnchor = new LayoutNode(this);
    public Anchoring anchorType =  Anchoring.NONE;

    /**
     * Empty default callbacks; a run that does not override them ignores these notifications.
     */
    @Override
    public void onResolved(ConstraintListener dependency) {
    }

    public void onDependencyChanged(ConstraintListener dependency) {
    }

    public void onWidgetUpdated(ConstraintListener dependency) {
    }

    public enum Anchoring {
        NONE,
        START,
        END,
        CENTER
    }

    public WidgetDimensionNode(LayoutWidget widget) {
        this.widget = widget;
    }

    public abstract void applyDependencies();

    public abstract void updateDimension();

    public abstract void resolveOrientation();

    public abstract boolean canResolve();

    /**
     * Links both ways: node lists target as a target with a fixed margin, and target lists node
     * as a dependent.
     */
    public final void connect(LayoutNode node, LayoutNode target, int margin) {
        node.targets.add(target);
        node.margin = margin;
        target.dependents.add(node);
    }

    /**
     * Here the margin is stored as marginFactor times marginDimension instead of a fixed margin.
     */
    public final void connectWithDimension(LayoutNode node, LayoutNode target, int marginFactor, SizeNode marginDimension) {
        node.targets.add(target);
        node.targets.add(this.dimension);
        node.marginFactor = marginFactor;
        node.marginDimension = marginDimension;
        target.dependents.add(node);
        marginDimension.dependents.add(node);
    }

    /**
     * Orientation 0 means width and any other value means height. The value is raised to the
     * minimum and capped by the maximum only when that maximum is above zero: with min 10 and max
     * 0, 5 becomes 10; with max 40, 60 becomes 40.
     */
    public final int clampDimension(int value, int orientation) {
        int max;
        int clampedVal;
        if (orientation == 0) {
            max = this.widget.maxWidth;
            clampedVal = Math.max(this.widget.minWidth, value);
            if (max > 0) {
                clampedVal = Math.min(max, clampedVal);
            }
            if (clampedVal != value) {
                value = clampedVal;
            }
        } else {
            max = this.widget.maxHeight;
            clampedVal = Math.max(this.widget.minHeight, value);
            if (max > 0) {
                clampedVal = Math.min(max, clampedVal);
            }
            if (clampedVal != value) {
                value = clampedVal;
            }
        }
        return value;
    }

    /**
     * Maps the side of the anchor's target to the matching node on the target widget's horizontal
     * or vertical run. Returns null when the anchor has no target, and also for any side the
     * switch does not list.
     */
    public final LayoutNode getTargetAnchor(WidgetAnchor anchor) {
        LayoutNode node = null;
        if (anchor.target == null) {
            return null;
        }
        LayoutWidget targetWidget = anchor.target.owner;
        WidgetAnchor.AnchorSide side = anchor.target.type;
        switch (side) {
            case LEFT:
                node = targetWidget.horizontalRun.startAnchor;
                break;
            case RIGHT:
                node = targetWidget.horizontalRun.endAnchor;
                break;
            case TOP:
                node = targetWidget.verticalRun.startAnchor;
                break;
            case BASELINE:
                node = targetWidget.verticalRun.baseline;
                break;
            case BOTTOM:
                node = targetWidget.verticalRun.endAnchor;
                break;
        }
        return node;
    }

    /**
     * The run is chosen by the orientation passed in, not by the side; left and top then map to
     * its start, and right and bottom to its end. Baseline and any other side give null.
     */
    public final LayoutNode getTargetAnchorForAxis(WidgetAnchor anchor, int orientation) {
        LayoutNode node = null;
        if (anchor.target == null) {
            return null;
        }
        LayoutWidget targetWidget = anchor.target.owner;
        WidgetDimensionNode run;
        if (orientation == 0) {
            run = targetWidget.horizontalRun;
        } else {
            run = targetWidget.verticalRun;
        }
        WidgetAnchor.AnchorSide side = anchor.target.type;
        switch (side) {
            case LEFT:
            case TOP:
                node = run.startAnchor;
                break;
            case RIGHT:
            case BOTTOM:
                node = run.endAnchor;
                break;
        }
        return node;
    }

    /**
     * An unresolved size also returns 0, so a 0 alone does not show whether the size is known.
     */
    public long getResolvedValue() {
        if (this.dimension.resolved) {
            return this.dimension.value;
        }
        return 0;
    }

    public boolean isResolved() {
        return this.resolved;
    }

    /**
     * Mode 1 takes the clamped preferred size limited by parentSize: preferred 120 with max 100
     * and parentSize 80 gives 80. Mode 2 waits until the parent's size on the same axis is
     * resolved and rounds half up, so 302 at 0.25 gives 76.
     */
    public final void resolveMatchConstraint(int orientation, int parentSize) {
        if (this.resolutionMode != 0) {
            if (this.resolutionMode == 1) {
                // Preferred size, clamped and limited to the available size.
                int size = clampDimension(this.dimension.preferredSize, orientation);
                this.dimension.resolve(Math.min(size, parentSize));
                return;
            } else if (this.resolutionMode == 2) {
                // Fraction of the parent's size on the same axis.
                LayoutWidget parent = this.widget.getParent();
                if (parent != null) {
                    WidgetDimensionNode parentDimension = (orientation == 0) ? parent.horizontalRun : parent.verticalRun;
                    if (parentDimension.dimension.resolved) {
                        float percent = (orientation == 0) ? this.widget.percentWidth : this.widget.percentHeight;
                        int value = (int) (parentDimension.dimension.value * percent + 0.5f);
                        this.dimension.resolve(clampDimension(value, orientation));
                    }
                }
                return;
            } else if (this.resolutionMode != 3) {
                return;
            } else {
                // Size follows the other axis through the dimension ratio.
                if (this.widget.horizontalRun.dimensionBehavior == LayoutWidget.DimensionBehavior.MATCH_CONSTRAINT
                        && this.widget.horizontalRun.resolutionMode == 3
                        && this.widget.verticalRun.dimensionBehavior == LayoutWidget.DimensionBehavior.MATCH_CONSTRAINT
                        && this.widget.verticalRun.resolutionMode == 3) {
                    // Reached when both axes are ratio-driven: neither size can be derived from
                    // the other, so both stay unresolved.
                    return;
                }
                WidgetDimensionNode other = (orientation == 0) ? this.widget.verticalRun : this.widget.horizontalRun;
                if (other.dimension.resolved) {
                    float ratio = this.widget.getDimensionRatio();
                    int value;
                    // Height is the other side divided by the ratio, and width is the other side
                    // times it; with ratio 2.0, a height of 50 gives a width of 100, and a width
                    // of 100 gives a height of 50.
                    if (orientation == 1) {
                        value = (int) (other.dimension.value / ratio + 0.5f);
                    } else {
                        value = (int) (ratio * other.dimension.value + 0.5f);
                    }
                    this.dimension.resolve(value);
                }
                return;
            }
        }
        // Mode 0 ends here and takes the whole parentSize, clamped to the widget's limits.
        this.dimension.resolve(clampDimension(parentSize, orientation));
    }

    /**
     * Acts only when both targets are already resolved. The start is the target plus the margin
     * and the end is the target minus the margin; the gap between them is offered as available
     * space to a match-constraint size that is still unresolved.
     */
    public void resolveBetween(ConstraintListener run, WidgetAnchor start, WidgetAnchor end, int orientation) {
        LayoutNode startTarget = getTargetAnchor(start);
        LayoutNode endTarget = getTargetAnchor(end);
        if (startTarget.resolved && endTarget.resolved) {
            int startAnchorPosition = startTarget.value + start.getMargin();
            int endAnchorPosition = endTarget.value - end.getMargin();
            int distance = endAnchorPosition - startAnchorPosition;
            if (!this.dimension.resolved && this.dimensionBehavior == LayoutWidget.DimensionBehavior.MATCH_CONSTRAINT) {
                resolveMatchConstraint(orientation, distance);
            }
            // If the size fills the gap exactly, the anchors take the ends of the gap; otherwise
            // the leftover space is split by bias. With start 10, end 110, size 60 and bias 0.5:
            // 10 + 0.5 + 40 * 0.5 = 30.5, truncated to 30, and the end becomes 90.
            if (this.dimension.resolved) {
                if (this.dimension.value == distance) {
                    this.startAnchor.resolve(startAnchorPosition);
                    this.endAnchor.resolve(endAnchorPosition);
                    return;
                }
                float bias;
                if (orientation == 0) {
                    bias = this.widget.getHorizontalBias();
                } else {
                    bias = this.widget.getVerticalBias();
                }
                // When both sides are tied to the same node, the widget is centered on it and the
                // margins are ignored: target 100 and size 40 give start 80 and end 120.
                if (startTarget == endTarget) {
                    startAnchorPosition = startTarget.value;
                    endAnchorPosition = endTarget.value;
                    bias = 0.5f;
                }
                int value = (int) (startAnchorPosition + .5f + (endAnchorPosition - startAnchorPosition - this.dimension.value) * bias);
                this.startAnchor.resolve(value);
                this.endAnchor.resolve(this.startAnchor.value + this.dimension.value);
            }
        }
    }

}
