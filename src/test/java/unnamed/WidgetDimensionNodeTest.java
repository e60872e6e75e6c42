/*
 * Exercises how a widget's dimension run clamps sizes, resolves match-constraint sizes in four
 * modes, places itself between anchors and pushes resolved values on to dependent anchors. Each
 * widget gets Run nodes whose layout hooks do nothing, so the tests call the resolving methods
 * directly and set anchors and dimensions by hand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class WidgetDimensionNodeTest {
    private static final class Run extends LayoutWidget.VerticalRun {
        Run(LayoutWidget widget) {
            super(widget);
        }

        @Override public void applyDependencies() {}
        @Override public void updateDimension() {}
        @Override public void resolveOrientation() {}
        @Override public boolean canResolve() {
            return true;
        }
    }

    private static LayoutWidget widget() {
        LayoutWidget widget = new LayoutWidget();
        widget.horizontalRun = new Run(widget);
        widget.verticalRun = new Run(widget);
        return widget;
    }

    @Test
    public void clampsToTheAxisLimits() {
        LayoutWidget w = widget();
        w.minWidth = 50;
        w.maxWidth = 200;
        w.minHeight = 20;
        WidgetDimensionNode run = w.horizontalRun;
        // Orientation 0 uses the width limits: 10 rises to 50, 300 drops to 200 and 100 stays;
        // orientation 1 has only minHeight 20 set, so 300 passes.
        assertEquals(50, run.clampDimension(10, 0));
        assertEquals(200, run.clampDimension(300, 0));
        assertEquals(100, run.clampDimension(100, 0));
        assertEquals(20, run.clampDimension(10, 1));
        assertEquals(300, run.clampDimension(300, 1));
    }

    @Test
    public void matchConstraintModes() {
        LayoutWidget w = widget();
        w.maxWidth = 200;
        WidgetDimensionNode run = w.horizontalRun;
        // Mode 0 takes the available 500 and clamps it to maxWidth 200.
        run.resolveMatchConstraint(0, 500);
        assertEquals(200, run.getResolvedValue());

        run = new Run(w);
        run.resolutionMode = 1;
        run.dimension.preferredSize = 150;
        // Mode 1 takes the smaller of the preferred 150 and the available 120.
        run.resolveMatchConstraint(0, 120);
        assertEquals(120, run.getResolvedValue());

        run = new Run(w);
        run.resolutionMode = 2;
        w.percentWidth = 0.25f;
        w.parent = widget();
        // Mode 2 is a percent of the parent's width, so it stays unresolved until the parent's
        // dimension resolves; then 0.25 × 400 = 100, and the 999 is ignored.
        run.resolveMatchConstraint(0, 999);
        assertFalse(run.dimension.resolved);
        w.parent.horizontalRun.dimension.resolve(400);
        run.resolveMatchConstraint(0, 999);
        assertEquals(100, run.getResolvedValue());

        LayoutWidget r = widget();
        r.dimensionRatio = 1.5f;
        r.horizontalRun.dimensionBehavior = LayoutWidget.DimensionBehavior.MATCH_CONSTRAINT;
        r.horizontalRun.resolutionMode = 3;
        r.verticalRun.dimensionBehavior = LayoutWidget.DimensionBehavior.MATCH_CONSTRAINT;
        r.verticalRun.resolutionMode = 3;
        r.verticalRun.dimension.resolve(200);
        // With both axes in ratio mode neither can lead, so the width stays unresolved; once the
        // height is in mode 0 and resolved at 200, the width is 200 × 1.5 = 300.
        r.horizontalRun.resolveMatchConstraint(0, 999);
        assertFalse(r.horizontalRun.dimension.resolved);
        r.verticalRun.resolutionMode = 0;
        r.horizontalRun.resolveMatchConstraint(0, 999);
        assertEquals(300, r.horizontalRun.getResolvedValue());
        LayoutWidget tall = widget();
        tall.dimensionRatio = 1.5f;
        tall.horizontalRun.dimension.resolve(200);
        tall.verticalRun.resolutionMode = 3;
        // Orientation 1 divides instead: 200 / 1.5 = 133.33, cut to 133.
        tall.verticalRun.resolveMatchConstraint(1, 999);
        assertEquals(133, tall.verticalRun.getResolvedValue());
    }

    @Test
    public void placesBetweenResolvedAnchorsByBias() {
        LayoutWidget parent = widget();
        parent.horizontalRun.startAnchor.resolve(0);
        parent.horizontalRun.endAnchor.resolve(300);
        WidgetAnchor parentLeft = new WidgetAnchor(parent, WidgetAnchor.AnchorSide.LEFT);
        WidgetAnchor parentRight = new WidgetAnchor(parent, WidgetAnchor.AnchorSide.RIGHT);

        LayoutWidget w = widget();
        w.horizontalBias = 0.3f;
        WidgetAnchor left = new WidgetAnchor(w, WidgetAnchor.AnchorSide.LEFT);
        WidgetAnchor right = new WidgetAnchor(w, WidgetAnchor.AnchorSide.RIGHT);
        left.target = parentLeft;
        right.target = parentRight;
        WidgetDimensionNode run = w.horizontalRun;
        run.dimension.resolve(100);
        // Free space is 300 − 100 = 200; bias 0.3 puts 60 of it before the widget, so it spans 60
        // to 160.
        run.resolveBetween(run, left, right, 0);
        assertEquals(60, run.startAnchor.value);
        assertEquals(160, run.endAnchor.value);

        // Match constraint fills the space between the margins.
        Run fill = new Run(w);
        fill.dimensionBehavior = LayoutWidget.DimensionBehavior.MATCH_CONSTRAINT;
        left.margin = 10;
        right.margin = 20;
        // The size fills 300 minus the margins 10 and 20, giving 270, from 10 to 280.
        fill.resolveBetween(fill, left, right, 0);
        assertEquals(270, fill.getResolvedValue());
        assertEquals(10, fill.startAnchor.value);
        assertEquals(280, fill.endAnchor.value);

        // Both ends on one node: centred on it.
        Run centred = new Run(w);
        centred.dimension.resolve(40);
        parent.horizontalRun.startAnchor.value = 100;
        right.target = parentLeft;
        // Both ends now target the parent's start at 100, and the width 40 is centred on it as 80
        // to 120, despite the 0.3 bias and the margins.
        centred.resolveBetween(centred, left, right, 0);
        assertEquals(80, centred.startAnchor.value);
        assertEquals(120, centred.endAnchor.value);
    }

    @Test
    public void connectedNodesFollowTheirTargets() {
        LayoutWidget w = widget();
        WidgetDimensionNode run = w.horizontalRun;
        Run next = new Run(w);
        // next's start follows run's end plus 8; next's end waits for both run's end and its
        // dimension, then takes the end plus 2 × the dimension.
        run.connect(next.startAnchor, run.endAnchor, 8);
        run.connectWithDimension(next.endAnchor, run.endAnchor, 2, run.dimension);
        run.endAnchor.resolve(100);
        assertEquals(108, next.startAnchor.value);
        assertFalse(next.endAnchor.resolved);
        run.dimension.resolve(30);
        // 100 + 2 × 30 = 160.
        assertEquals(160, next.endAnchor.value);
    }
}
