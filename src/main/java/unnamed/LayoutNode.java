/*
 * A node in a dependency graph of positions: resolve fixes its value once and notifies every
 * dependent, which may then resolve in turn, so values spread through the graph as their inputs
 * become known.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A position on one axis (a start, end or baseline of a run). It follows its targets: once all of
 * them are resolved it resolves at the first target's value plus its margin, or plus
 * marginFactor times marginDimension's value when that is set, and then tells its dependents.
 */
public class LayoutNode implements ConstraintListener {
    public final WidgetDimensionNode run;
    public final List<LayoutNode> targets = new ArrayList<>();
    public final List<ConstraintListener> dependents = new ArrayList<>();
    public int margin;
    public int marginFactor;
    public SizeNode marginDimension;
    public boolean resolved;
    public int value;

    public LayoutNode(WidgetDimensionNode run) {
        this.run = run;
    }

    /** Fixes the value once; a resolved node keeps its value. */
    public void resolve(int value) {
        // The guard also keeps a cycle of nodes from notifying each other endlessly.
        if (resolved) {
            return;
        }
        this.value = value;
        resolved = true;
        for (ConstraintListener dependent : dependents) {
            dependent.onResolved(this);
        }
    }

    @Override
    public void onResolved(ConstraintListener dependency) {
        // A node with no targets waits for an explicit resolve call.
        if (resolved || targets.isEmpty()) {
            return;
        }
        for (LayoutNode target : targets) {
            if (!target.resolved) {
                return;
            }
        }
        // Only the first target's value counts. Example: target at 100, marginFactor 2 and
        // marginDimension value 8 give 116; with no marginDimension and margin 8 it gives 108.
        resolve(targets.get(0).value + (marginDimension != null ? marginFactor * marginDimension.value : margin));
    }
}
