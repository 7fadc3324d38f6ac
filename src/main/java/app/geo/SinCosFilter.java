package app.geo;

/**
 * Moving average filter for angular data with sine and cosine buffers.
 */
public final class SinCosFilter {
    /**
     * Averaging sines and cosines avoids wrap-around. 350° and 10° average to 0°, where a plain
     * mean gives 180°.
     */
    public final int size;

    public final double[] sinBuffer;
    public final double[] cosBuffer;

    public final double[][] sinHistory;
    public final double[][] cosHistory;

    public int index;

    /** Create a moving average with a buffer of exactly length samples, and initialise the buffer with the y array. */
    public SinCosFilter(int length, float[] y) {
        this.size = length;
        this.index = 0;

        // The buffers hold running sums over the window, so each mean is a buffer value divided by
        // size.
        sinBuffer = new double[y.length];
        cosBuffer = new double[y.length];

        sinHistory = new double[length][y.length];
        cosHistory = new double[length][y.length];

        for (int i = 0; i < y.length; ++i) {
            sinBuffer[i] = Math.sin(y[i]);
            cosBuffer[i] = Math.cos(y[i]);
        }
        for (int j = 0; j < length; ++j) {
            // Each row gets its own copy; a shared array would let one update overwrite every row.
            sinHistory[j] = sinBuffer.clone();
            cosHistory[j] = cosBuffer.clone();
        }
        // Scaling comes after the copies, so history keeps single samples while the buffers hold
        // their sum over all length rows.
        for (int i = 0; i < y.length; ++i) {
            sinBuffer[i] = Math.sin(y[i]) * length;
            cosBuffer[i] = Math.cos(y[i]) * length;
        }
    }

    /**
     * Get the average angle represented by the collection of sines and cosines that make up the filter buffers.
     */
    public final float[] getAngles() {
        float[] a = new float[sinBuffer.length];
        for (int i = 0; i < sinBuffer.length; ++i) {
            // atan2 returns angles in [-π, π].
            a[i] = (float) Math.atan2(sinBuffer[i] / size, cosBuffer[i] / size);
        }
        return a;
    }

    /**
     * Update the buffer with a new set of data, replacing the oldest samples.
     */
    public final void update(float[] y) {
        // y must not be longer than the constructor's array, or this throws
        // ArrayIndexOutOfBoundsException; a shorter y leaves the remaining entries unchanged.
        for (int i = 0; i < y.length; ++i) {
            double s = Math.sin(y[i]);
            double c = Math.cos(y[i]);
            sinBuffer[i] = sinBuffer[i] - sinHistory[index][i] + s;
            cosBuffer[i] = cosBuffer[i] - cosHistory[index][i] + c;
            sinHistory[index][i] = s;
            cosHistory[index][i] = c;
        }
        // Wrapping makes the next update overwrite the now-oldest row.
        if (++index >= sinHistory.length) {
            index = 0;
        }
    }
}
