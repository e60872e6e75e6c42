/*
 * Adds one public int to LayoutNode; the constructor only passes the run on.
 */
package unnamed;

/** The size of a run on its axis; preferredSize is what match-constraint mode 1 asks for. */
public class SizeNode extends LayoutNode {
    public int preferredSize;

    public SizeNode(WidgetDimensionNode run) {
        super(run);
    }
}
