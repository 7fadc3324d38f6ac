package measure;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;

import java.util.ArrayList;

/**
 * Measures the widgets of a constraint widget container.
 */
public final class BasicMeasure {

    public final ConstraintWidgetContainer layout;
    // Used as a temporary list of ConstraintWidgets for measure
    public final ArrayList<ConstraintWidget> matchConstraintWidgets = new ArrayList<>();

    public BasicMeasure(ConstraintWidgetContainer widgetContainer) {
        layout = widgetContainer;
    }

    /**
     * This single spec is reused and overwritten by every measure() call; results are valid only
     * until the next call.
     */
    public final androidx.constraintlayout.core.widgets.analyzer.BasicMeasure.Measure measureSpec =
            new androidx.constraintlayout.core.widgets.analyzer.BasicMeasure.Measure();

    /**
     * Measure the given child widget with the measurer and apply the measured size.
     *
     * @param layoutPass pass number
     * @param widget     child widget to measure
     * @param measurer   measurer the measurer to get the measure done
     * @return true if the measurer reported a change, false otherwise
     */
    @SuppressWarnings("PointlessBooleanExpression")
    public final boolean measure(int layoutPass, ConstraintWidget widget,
            androidx.constraintlayout.core.widgets.analyzer.BasicMeasure.Measurer measurer) {
        measureSpec.horizontalBehavior = widget.getHorizontalDimensionBehaviour();
        measureSpec.verticalBehavior = widget.getVerticalDimensionBehaviour();
        measureSpec.horizontalDimension = widget.getWidth();
        measureSpec.verticalDimension = widget.getHeight();
        measureSpec.measuredNeedsSolverPass = false;
        measureSpec.measureStrategy = layoutPass;

        final boolean horizontalWrapMatchConstraints =
                measureSpec.horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                && widget.mDimensionRatio > 0;
        final boolean verticalWrapMatchConstraints =
                measureSpec.verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                && widget.mDimensionRatio > 0;

        // A MATCH_CONSTRAINT dimension is handed to the measurer as FIXED when the dimension ratio is
        // above 0 and the matching resolved default is 4 (MATCH_CONSTRAINT_RATIO_RESOLVED).
        if (horizontalWrapMatchConstraints && widget.mResolvedMatchConstraintDefault[0] == 4) {
            measureSpec.horizontalBehavior = ConstraintWidget.DimensionBehaviour.FIXED;
        }
        if (verticalWrapMatchConstraints && widget.mResolvedMatchConstraintDefault[1] == 4) {
            measureSpec.verticalBehavior = ConstraintWidget.DimensionBehaviour.FIXED;
        }

        measurer.measure(widget, measureSpec);

        widget.setWidth(measureSpec.measuredWidth);
        widget.setHeight(measureSpec.measuredHeight);
        widget.setHasBaseline(measureSpec.measuredHasBaseline);
        int baseline = measureSpec.measuredBaseline;
        widget.setBaselineDistance(baseline);
        widget.setHasBaseline(baseline > 0);

        // Resetting the pass number means a later use of the spec does not inherit it.
        measureSpec.measureStrategy = 0;
        // measuredNeedsSolverPass was cleared above, so the result is true only if the measurer set it.
        return measureSpec.measuredNeedsSolverPass;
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
        int originalWMin = container.getMinWidth();
        int originalHMin = container.getMinHeight();
        // The minimum sizes are cleared while the size is set, then restored, with negative originals restored
        // as 0.
        container.setMinWidth(0);
        container.setMinHeight(0);
        container.setWidth(width);
        container.setHeight(height);
        if (originalWMin < 0) {
            container.setMinWidth(0);
        } else {
            container.setMinWidth(originalWMin);
        }
        if (originalHMin < 0) {
            container.setMinHeight(0);
        } else {
            container.setMinHeight(originalHMin);
        }
        // The optimization is applied to this.layout, not to the container argument, and it is set
        // before layout() runs.
        this.layout.setPass(optimization);
        this.layout.layout();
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
        final int count = container.mChildren.size();
        for (int i = 0; i < count; i++) {
            ConstraintWidget widget = container.mChildren.get(i);
            DimensionBehaviour horizontalBehavior = widget.getHorizontalDimensionBehaviour();
            DimensionBehaviour verticalBehavior = widget.getVerticalDimensionBehaviour();
            if (horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
                    || verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT) {
                matchConstraintList.add(widget);
            }
        }
        // The dependency graph is invalidated even when no widget was collected.
        container.invalidateGraph();
    }
}
