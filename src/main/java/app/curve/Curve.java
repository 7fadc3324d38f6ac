/*
 * Abstract curve over a time parameter t that answers value, point, slope and time-point queries.
 * The static factory picks an implementation from a type code. The nested classes either return
 * fixed values or pass every query to a ConstraintLayout CurveFit built from the same time and
 * value arrays.
 */
package app.curve;

import androidx.constraintlayout.core.motion.utils.CurveFit;
import androidx.constraintlayout.core.motion.utils.LinearCurveFit;
import androidx.constraintlayout.core.motion.utils.MonotonicCurveFit;

public abstract class Curve
{
    public static Curve create(int len, double[] time, double[][] values)
    {
        // A single time point always gives a constant curve, whatever len says. Otherwise 0
        // selects a monotonic spline, 2 a constant curve and any other value a linear fit.
        // Example: create(0, {0.5}, v) returns a curve fixed at v[0].
        int type = time.length == 1 ? 2 : len;
        if (type == 0)
        {
            return new SplineCurve(time, values);
        }
        if (type == 2)
        {
            return new ConstantCurve(time[0], values[0]);
        }
        return new LinearCurve(time, values);
    }

    public abstract double value(double t);

    public abstract void getPoint(double t, double[] out);

    public abstract void getPointF(double t, float[] out);

    public abstract double derivative(double t);

    public abstract void getSlope(double t, double[] out);

    public abstract double[] getTimePoints();

    /**
     * Curve that ignores t. constant holds the single time point and constants the values at it,
     * so point queries return those values and slopes are zero.
     */
    public static final class ConstantCurve extends Curve
    {
        public final double constant;
        public final double[] constants;

        public ConstantCurve(double constant, double[] constants)
        {
            this.constant = constant;
            this.constants = constants;
        }

        /**
         * out needs at least constants.length slots, and each value is narrowed to float.
         */
        public final void getPointF(double t, float[] out)
        {
            for (int i = 0; i < constants.length; i++)
            {
                out[i] = (float)constants[i];
            }
        }

        public final void getSlope(double t, double[] out)
        {
            for (int i = 0; i < constants.length; i++)
            {
                out[i] = 0.0;
            }
        }

        public final double[] getTimePoints()
        {
            // A new one-element array is built on each call.
            return new double[] {this.constant};
        }

        public final double value(double t)
        {
            // Only the first dimension is returned, matching FitCurve.value, which reads dimension
            // 0.
            return constants[0];
        }

        public final void getPoint(double t, double[] out)
        {
            double[] arr = this.constants;
            System.arraycopy(arr, 0, out, 0, arr.length);
        }

        @Override
        public final double derivative(double t)
        {
            return 0.0;
        }
    }

    /**
     * A Curve computed by one of ConstraintLayout's curve fits.
     */
    public static class FitCurve extends Curve
    {
        public final CurveFit fit;

        public FitCurve(CurveFit fit)
        {
            this.fit = fit;
        }

        public final double value(double t)
        {
            // Dimension 0 only; getPoint fills every dimension.
            return fit.getPos(t, 0);
        }

        public final void getPoint(double t, double[] out)
        {
            fit.getPos(t, out);
        }

        public final void getPointF(double t, float[] out)
        {
            fit.getPos(t, out);
        }

        public final double derivative(double t)
        {
            return fit.getSlope(t, 0);
        }

        public final void getSlope(double t, double[] out)
        {
            fit.getSlope(t, out);
        }

        public final double[] getTimePoints()
        {
            return fit.getTimePoints();
        }
    }

    /**
     * Monotonic spline through the points (MonotonicCurveFit).
     */
    public static final class SplineCurve extends FitCurve
    {
        public SplineCurve(double[] time, double[][] values)
        {
            super(new MonotonicCurveFit(time, values));
        }
    }

    /**
     * Straight lines between the points (LinearCurveFit).
     */
    public static final class LinearCurve extends FitCurve
    {
        public LinearCurve(double[] time, double[][] values)
        {
            super(new LinearCurveFit(time, values));
        }
    }
}
