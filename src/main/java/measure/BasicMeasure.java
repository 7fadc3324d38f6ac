package measure;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import widgets.ConstraintWidget;
import widgets.ConstraintWidget.DimensionBehaviour;
import widgets.ConstraintWidgetContainer;

/**
 * Measures the widgets of a constraint widget container.
 */
public final class BasicMeasure {

    public final ConstraintWidgetContainer layout;
    public interface Measurer {
    }

    public static final class MeasureSpec {
        public DimensionBehaviour horizontalBehavior;

        public DimensionBehaviour verticalBehavior;

        public int width;
        public int height;

        // outputs
        public int measuredWidth;
        public int measuredHeight;
        public boolean measureChanged;
        public boolean useBaseline;
        public int baseline;

        public int layoutPass;
    }


    // Used as a temporary list of ConstraintWidgets for measure
    public final ArrayList<ConstraintWidget> matchConstraintWidgets = new ArrayList<>();

    public BasicMeasure(ConstraintWidgetContainer widgetContainer) {
        layout = widgetContainer;
    }

    /**
     * This single spec is reused and overwritten by every measure() call; results are valid only
     * until the next call.
     */
    public final MeasureSpec measureSpec = new MeasureSpec();

    /**
     * Measure the given child widget with the measurer and apply the measured size.
     *
     * @param layoutPass pass number
     * @param widget     child widget to measure
     * @param measurer   measurer the measurer to get the measure done
     * @return true if the measurer reported a change, false otherwise
     */
    @SuppressWarnings("PointlessBooleanExpression")
    public final boolean measure(int layoutPass, ConstraintWidget widget, Measurer measurer) {
        measureSpec.horizontalBehavior = widget.V[0];
        measureSpec.verticalBehavior = widget.V[1];
        measureSpec.width = widget.u();
        measureSpec.height = widget.o();
        measureSpec.measureChanged = false;
        measureSpec.layoutPass = layoutPass;

        final boolean horizontalWrapMatchConstraints =
                measureSpec.horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                && widget.Z > 0;
        final boolean verticalWrapMatchConstraints =
                measureSpec.verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                && widget.Z > 0;

        // A MATCH_CONSTRAINT dimension is handed to the measurer as FIXED when Z > 0 and the
        // matching u entry is 4.
        if (horizontalWrapMatchConstraints && widget.u[0] == 4) {
            measureSpec.horizontalBehavior = ConstraintWidget.DimensionBehaviour.FIXED;
        }
        if (verticalWrapMatchConstraints && widget.u[1] == 4) {
            measureSpec.verticalBehavior = ConstraintWidget.DimensionBehaviour.FIXED;
        }

        ((ConstraintLayout.Measurer) measurer).measure(widget, measureSpec);

        widget.R(measureSpec.measuredWidth);
        widget.O(measureSpec.measuredHeight);
        widget.F = measureSpec.useBaseline;
        int baseline = measureSpec.baseline;
        widget.d0 = baseline;
        widget.F = baseline > 0;

        // Resetting the pass number means a later use of the spec does not inherit it.
        measureSpec.layoutPass = 0;
        // measureChanged was cleared above, so the result is true only if the measurer set it.
        return measureSpec.measureChanged;
    }

    /**
     * Helpers to set the final size of the container
     *
     * @param container    container to resize
     * @param optimization value to set on the layout before laying it out
     * @param width        computed width to set on the container
     * @param height       computed height to set on the container
     */
    public final void applyMeasuredSize(ConstraintWidgetContainer container, int optimization, int width, int height) {
        int originalWMin = container.e0;
        int originalHMin = container.f0;
        // e0 and f0 are cleared while R and O run, then restored, with negative originals restored
        // as 0.
        container.e0 = 0;
        container.f0 = 0;
        container.R(width);
        container.O(height);
        if (originalWMin < 0) {
            container.e0 = 0;
        } else {
            container.e0 = originalWMin;
        }
        if (originalHMin < 0) {
            container.f0 = 0;
        } else {
            container.f0 = originalHMin;
        }
        // The optimization is applied to this.layout, not to the container argument, and it is set
        // before U() runs.
        this.layout.z0 = optimization;
        this.layout.U();
    }

    /**
     * Collect the children of the container that have a MATCH_CONSTRAINT dimension
     *
     * @param container the container whose children are collected
     */
    public final void collectMatchConstraints(ConstraintWidgetContainer container) {
        // Collect all widgets that may require multiple passes to resolve the measure, in case
        // one of their dimension is set to MATCH_CONSTRAINTS
        final ArrayList matchConstraintList = this.matchConstraintWidgets;
        // The list is rebuilt on each call, in child order, with each widget added once if either
        // dimension is MATCH_CONSTRAINT. An empty container leaves the list empty.
        matchConstraintList.clear();
        final int count = container.w0.size();
        for (int i = 0; i < count; i++) {
            ConstraintWidget widget = container.w0.get(i);
            DimensionBehaviour horizontalBehavior = widget.V[0];
            DimensionBehaviour verticalBehavior = widget.V[1];
            if (horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                    || verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT) {
                matchConstraintList.add(widget);
            }
        }
        // y0.b is set even when no widget was collected.
        container.y0.b = true;
    }
}
