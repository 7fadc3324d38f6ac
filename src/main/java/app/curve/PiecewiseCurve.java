/*
 * Two-dimensional path made of segments between consecutive breakpoints. Each segment is either a
 * straight line or a quarter ellipse traversed at constant speed along its arc. The constructor
 * turns per-segment order codes into segment types. Each query finds the segment that holds t,
 * sets its angle for arc segments, and reads x, y or their slopes. Beyond the breakpoint range,
 * positions are extrapolated along the tangent at the nearest end, while slopes stay at that end's
 * value.
 */
package app.curve;

import java.util.Arrays;

public final class PiecewiseCurve extends Curve
{
    /**
     * Must be strictly increasing with at least two entries; getTimePoints hands out this same
     * array, so writing into it changes the curve.
     */
    public final double[] breakpoints;
    public final CurveSegment[] segments;

    /**
     * orderPairs needs one code per segment, and points one (x, y) pair per breakpoint, because
     * segment i reads points[i] and points[i + 1].
     */
    public PiecewiseCurve(int[] orderPairs, double[] breakpoints, double[][] points)
    {
        this.breakpoints = breakpoints;
        this.segments = new CurveSegment[breakpoints.length - 1];
        // lastKind remembers the latest arc direction for code 3 to flip; because it starts at 1,
        // the first code 3 yields type 2.
        int lastKind = 1;
        int segType = 1;
        for (int i = 0; i < segments.length; i++)
        {
            // Code 0 gives a straight line (type 3) and leaves lastKind alone, 1 and 2 set the arc
            // direction, 3 flips it, and any other code repeats the previous type. Example: codes
            // {3, 3, 0, 3} give types 2, 1, 3, 2.
            int type = orderPairs[i];
            if (type == 0)
            {
                segType = 3;
            }
            else if (type == 1)
            {
                segType = 1;
                lastKind = 1;
            }
            else if (type == 2)
            {
                segType = 2;
                lastKind = 2;
            }
            else if (type == 3)
            {
                lastKind = lastKind == 1 ? 2 : 1;
                segType = lastKind;
            }

            double s = breakpoints[i];
            double e = breakpoints[i + 1];
            segments[i] = new CurveSegment(segType, s, e, points[i][0], points[i][1], points[i + 1][0], points[i + 1][1]);
        }
    }

    /**
     * Returns x only. Below the first breakpoint, x continues along the tangent at start. Example:
     * a line with x going from 1 to 5 over t 0..2 has offsetX 2, so t = -1 gives 1 + (-1) * 2 =
     * -1.
     */
    public final double value(double t)
    {
        if (t < segments[0].start)
        {
            double startValue = segments[0].start;
            double dt = t - startValue;
            // For lines offsetX is the slope dx/dt, but for arcs it is the ellipse centre, so arcs
            // must go through updateAngle and getDx instead.
            if (segments[0].linear)
            {
                return segments[0].interpX(startValue) + dt * segments[0].offsetX;
            }
            segments[0].updateAngle(startValue);
            return segments[0].getX() + dt * segments[0].getDx();
        }
        if (t > segments[segments.length - 1].end)
        {
            double endValue = segments[segments.length - 1].end;
            double dt = t - endValue;
            int n = segments.length - 1;
            if (segments[n].linear)
            {
                return segments[n].interpX(endValue) + dt * segments[n].offsetX;
            }
            segments[n].updateAngle(endValue);
            return segments[n].getX() + dt * segments[n].getDx();
        }
        // The first segment whose end is at or past t owns it, so a t exactly on an inner
        // breakpoint belongs to the earlier segment.
        for (int i = 0; i < segments.length; i++)
        {
            if (t <= segments[i].end)
            {
                if (segments[i].linear)
                {
                    return segments[i].interpX(t);
                }
                segments[i].updateAngle(t);
                return segments[i].getX();
            }
        }
        // Reached only when t is NaN, since every comparison with NaN is false.
        return Double.NaN;
    }

    /**
     * Same segment choice and extrapolation as value, but x goes to output[0] and y to output[1].
     */
    public final void getPoint(double t, double[] output)
    {
        if (t < segments[0].start)
        {
            double startValue = segments[0].start;
            double dt = t - startValue;
            if (segments[0].linear)
            {
                output[0] = segments[0].interpX(startValue) + dt * segments[0].offsetX;
                output[1] = segments[0].interpY(startValue) + dt * segments[0].offsetY;
            }
            else
            {
                segments[0].updateAngle(startValue);
                output[0] = segments[0].getX() + dt * segments[0].getDx();
                output[1] = segments[0].getY() + dt * segments[0].getDy();
            }
        }
        else if (t > segments[segments.length - 1].end)
        {
            double endValue = segments[segments.length - 1].end;
            double dt = t - endValue;
            int n = segments.length - 1;
            if (segments[n].linear)
            {
                output[0] = segments[n].interpX(endValue) + dt * segments[n].offsetX;
                output[1] = segments[n].interpY(endValue) + dt * segments[n].offsetY;
            }
            else
            {
                // Passing t rather than end gives the same angle, because updateAngle clamps its
                // fraction to [0, 1].
                segments[n].updateAngle(t);
                output[0] = segments[n].getX() + dt * segments[n].getDx();
                output[1] = segments[n].getY() + dt * segments[n].getDy();
            }
        }
        else
        {
            for (int i = 0; i < segments.length; i++)
            {
                if (t <= segments[i].end)
                {
                    if (segments[i].linear)
                    {
                        output[0] = segments[i].interpX(t);
                        output[1] = segments[i].interpY(t);
                    }
                    else
                    {
                        segments[i].updateAngle(t);
                        output[0] = segments[i].getX();
                        output[1] = segments[i].getY();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Each coordinate is computed in double and narrowed to float only when stored.
     */
    public final void getPointF(double t, float[] output)
    {
        if (t < segments[0].start)
        {
            double startValue = segments[0].start;
            double dt = t - startValue;
            if (segments[0].linear)
            {
                output[0] = (float)(segments[0].interpX(startValue) + dt * segments[0].offsetX);
                output[1] = (float)(segments[0].interpY(startValue) + dt * segments[0].offsetY);
            }
            else
            {
                segments[0].updateAngle(startValue);
                output[0] = (float)(segments[0].getX() + dt * segments[0].getDx());
                output[1] = (float)(segments[0].getY() + dt * segments[0].getDy());
            }
        }
        else if (t > segments[segments.length - 1].end)
        {
            double endValue = segments[segments.length - 1].end;
            double dt = t - endValue;
            int n = segments.length - 1;
            if (segments[n].linear)
            {
                output[0] = (float)(segments[n].interpX(endValue) + dt * segments[n].offsetX);
                output[1] = (float)(segments[n].interpY(endValue) + dt * segments[n].offsetY);
            }
            else
            {
                segments[n].updateAngle(t);
                output[0] = (float)(segments[n].getX() + dt * segments[n].getDx());
                output[1] = (float)(segments[n].getY() + dt * segments[n].getDy());
            }
        }
        else
        {
            for (int i = 0; i < segments.length; i++)
            {
                if (t <= segments[i].end)
                {
                    if (segments[i].linear)
                    {
                        output[0] = (float)segments[i].interpX(t);
                        output[1] = (float)segments[i].interpY(t);
                    }
                    else
                    {
                        segments[i].updateAngle(t);
                        output[0] = (float)segments[i].getX();
                        output[1] = (float)segments[i].getY();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Clamping t into the range makes the slope outside it equal to the slope at the nearest end,
     * which is also the slope that value extrapolates with.
     */
    public final double derivative(double t)
    {
        if (t < segments[0].start)
        {
            t = segments[0].start;
        }
        if (t > segments[segments.length - 1].end)
        {
            t = segments[segments.length - 1].end;
        }
        for (int i = 0; i < segments.length; i++)
        {
            if (t <= segments[i].end)
            {
                if (segments[i].linear)
                {
                    return segments[i].offsetX;
                }
                segments[i].updateAngle(t);
                return segments[i].getDx();
            }
        }
        return Double.NaN;
    }

    /**
     * slope[0] receives dx/dt and slope[1] receives dy/dt, with the same clamping as derivative.
     */
    public final void getSlope(double t, double[] slope)
    {
        if (t < segments[0].start)
        {
            t = segments[0].start;
        }
        else if (t > segments[segments.length - 1].end)
        {
            t = segments[segments.length - 1].end;
        }
        for (int i = 0; i < segments.length; i++)
        {
            if (t <= segments[i].end)
            {
                if (segments[i].linear)
                {
                    slope[0] = segments[i].offsetX;
                    slope[1] = segments[i].offsetY;
                }
                else
                {
                    segments[i].updateAngle(t);
                    slope[0] = segments[i].getDx();
                    slope[1] = segments[i].getDy();
                }
                break;
            }
        }
    }

    public final double[] getTimePoints()
    {
        return this.breakpoints;
    }

    /**
     * Either a line interpolated directly, or a quarter ellipse with x = offsetX + dxScale sin θ
     * and y = offsetY + dyScale cos θ for θ in [0, π/2]. getX, getY, getDx and getDy read the sinT
     * and cosT left by updateAngle, so updateAngle must run first.
     */
    public static final class CurveSegment
    {
        /**
         * Scratch buffer of normalised cumulative arc length at one-degree steps, shared by every
         * segment; each arc constructor overwrites it, and only that segment's table keeps the
         * result.
         */
        public static final double[] arcLengths;
        public final double start;
        public final double end;
        public final double invRange;
        /**
         * Set for type 3, and also when x or y changes by less than 0.001.
         */
        public boolean linear;
        /**
         * For lines these hold dx/dt and dy/dt; for arcs they hold the ellipse centre.
         */
        public double offsetX;
        public double offsetY;
        /**
         * True for type 1, where θ = 0 lies at p2 and θ = π/2 at p1, so updateAngle measures t
         * back from end and the slopes change sign.
         */
        public final boolean reversed;
        /**
         * 101 entries that map the arc-length fraction i / 100 to the angle fraction θ / (π/2).
         */
        public double[] table;
        public double arcLength;
        public double startX;
        public double endX;
        public double startY;
        public double endY;
        public double dxScale;
        public double dyScale;
        public double sinT;
        public double cosT;
        /**
         * Arc length per unit of t: the constant speed that getDx and getDy scale the unit tangent
         * to.
         */
        public final double scale;

        public CurveSegment(int type, double s, double e, double p1x, double p1y, double p2x, double p2y)
        {
            linear = false;
            reversed = type == 1;
            start = s;
            end = e;
            invRange = 1.0 / (e - s);
            if (3 == type)
            {
                linear = true;
            }
            double deltaX = p2x - p1x;
            double deltaY = p2y - p1y;
            // With either extent under 0.001 the ellipse is nearly flat, and at one end both
            // tangent components in getDx and getDy approach zero, so the segment is drawn
            // straight.
            if (!linear)
            {
                if ((Math.abs(deltaX) < 0.001)
                        || (Math.abs(deltaY) < 0.001))
                {
                    linear = true;
                }
            }
            if (!linear)
            {
                this.table = new double[101];
                // For type 2, θ = 0 gives (p1x, p2y - deltaY) = p1 and θ = π/2 gives (p1x +
                // deltaX, p2y) = p2. Type 1 flips both scales and the centre, so θ = 0 gives p2
                // and θ = π/2 gives p1.
                double sign1 = this.reversed ? -1 : 1;
                double sign2 = this.reversed ? 1 : -1;
                double dxDelta = deltaX;
                double dyDelta = deltaY;
                this.dxScale = sign1 * dxDelta;
                this.dyScale = sign2 * dyDelta;
                this.offsetX = this.reversed ? p2x : p1x;
                this.offsetY = this.reversed ? p1y : p2y;
                // From here p1y holds the signed height p1y - p2y; offsetY was already read from
                // the original value.
                p1y -= p2y;
                double arcLengthSum = 0.0;
                double lastX = 0.0;
                double lastY = 0.0;
                // Sums chord lengths between 91 samples, one per degree. Slot 0 is never written
                // and stays 0, so after the division below the entries rise from 0 to exactly 1.
                for (int i = 0; i < 91; i++)
                {
                    double phi = Math.toRadians(90.0 * i / 90);
                    double scaledX = Math.sin(phi) * deltaX;
                    double scaledY = Math.cos(phi) * p1y;
                    if (i > 0)
                    {
                        double diffX = scaledX - lastX;
                        double diffY = scaledY - lastY;
                        arcLengthSum += Math.hypot(diffX, diffY);
                        arcLengths[i] = arcLengthSum;
                    }
                    lastX = scaledX;
                    lastY = scaledY;
                }
                this.arcLength = arcLengthSum;
                for (int i = 0; i < 91; i++)
                {
                    arcLengths[i] /= arcLengthSum;
                }
                // Inverts that mapping by interpolating between the bracketing degree samples.
                // Example: a ratio between arcLengths[10] and arcLengths[11] makes binarySearch
                // return -12, so j = 12, lowerBound = 10, and the result falls between 10/90 and
                // 11/90.
                for (int i = 0; i < this.table.length; i++)
                {
                    double ratio = (double)i / (this.table.length - 1);
                    int idx = Arrays.binarySearch(arcLengths, ratio);
                    if (idx >= 0)
                    {
                        this.table[i] = idx / 90.0;
                    }
                    else if (idx == -1)
                    {
                        this.table[i] = 0.0;
                    }
                    else
                    {
                        int j = -idx;
                        double lowerBound = (j - 2);
                        double div = j - 1;
                        double frac = arcLengths[j - 2];
                        double segmentLength = arcLengths[(int)div] - frac;
                        this.table[i] = (lowerBound + (ratio - frac) / segmentLength) / 90;
                    }
                }
                this.scale = this.arcLength * this.invRange;
            }
            else
            {
                this.linear = true;
                this.startX = p1x;
                this.startY = p1y;
                this.endX = p2x;
                this.endY = p2y;
                // Example: p1 (0, 0) to p2 (4, 3) over t 0..2 gives arcLength 5, scale 2.5,
                // offsetX 2 and offsetY 1.5.
                this.arcLength = Math.hypot(deltaY, deltaX);
                this.scale = this.arcLength * this.invRange;
                this.offsetX = deltaX / (this.end - this.start);
                this.offsetY = deltaY / (this.end - this.start);
            }
        }

        /**
         * Takes the ellipse's derivative with respect to θ, normalises it to unit length and
         * multiplies by scale, so its size is always the arc speed; reversed segments negate it
         * because θ falls as t rises.
         */
        public final double getDx()
        {
            double dx = this.dxScale * this.cosT;
            double dy = -this.dyScale * this.sinT;
            // Never zero here, because both scales are at least 0.001 in size and sin and cos are
            // never both 0.
            double hypot = Math.hypot(dx, dy);
            double scale = this.scale / hypot;
            return (this.reversed ? -dx : dx) * scale;
        }

        public final double getDy()
        {
            double dx = this.dxScale * this.cosT;
            double dy = -this.dyScale * this.sinT;
            double hypot = Math.hypot(dx, dy);
            double scale = this.scale / hypot;
            return (this.reversed ? -dy : dy) * scale;
        }

        /**
         * Lines only, since startX and endX are unset for arcs; t outside start..end extrapolates.
         */
        public final double interpX(double t)
        {
            double frac = (t - this.start) * this.invRange;
            return this.startX + (this.endX - this.startX) * frac;
        }

        public final double interpY(double t)
        {
            double frac = (t - this.start) * this.invRange;
            return this.startY + (this.endY - this.startY) * frac;
        }

        /**
         * Turns t into a 0..1 fraction, counted from end when reversed, clamps it, and maps it
         * through table so that equal steps in t cover equal arc length.
         */
        public final void updateAngle(double t)
        {
            double s;
            if (this.reversed)
            {
                s = this.end - t;
            }
            else
            {
                s = t - this.start;
            }
            s *= this.invRange;
            if (s <= 0.0)
            {
                s = 0.0;
            }
            else
            {
                if (s >= 1.0)
                {
                    s = 1.0;
                }
                else
                {
                    // Example: s = 0.255 gives 25.5, so lowIdx is 25 and diff is 0.5, halfway
                    // between table[25] and table[26]; because s < 1, lowIdx + 1 is at most 100.
                    int lowIdx = (int)(s * (this.table.length - 1));
                    double diff = s * (this.table.length - 1) - lowIdx;
                    s = this.table[lowIdx] + (this.table[lowIdx + 1] - this.table[lowIdx]) * diff;
                }
            }
            double angle = s * 1.5707963267948966;
            this.sinT = Math.sin(angle);
            this.cosT = Math.cos(angle);
        }

        public final double getX()
        {
            return this.offsetX + this.dxScale * this.sinT;
        }

        public final double getY()
        {
            return this.offsetY + this.dyScale * this.cosT;
        }

        static
        {
            arcLengths = new double[91];
        }
    }
}
