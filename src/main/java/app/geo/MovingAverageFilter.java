package app.geo;

/** Moving average for floating-point inputs. (This code is not suitable for angles!) */
public final class MovingAverageFilter {
    public final int size;           // filter size
    public final double[] sums;      // sum of all the samples in the time window
    public final float[][] history;  // the samples in the time window
    public int index;                // current position in the time window

    /** Create a moving average with a buffer of exactly length samples, and initialise the buffer with the y array. */
    public MovingAverageFilter(int size, float[] y) {
        // size must be at least 1. With 0, every sum is 0 and getAverage returns 0/0, which is
        // NaN.
        this.size = size;
        this.index = 0;
        this.sums = new double[y.length];
        this.history = new float[size][y.length];

        for (int j = 0; j < size; ++j) {
            this.history[j] = y.clone();
        }
        for (int i = 0; i < y.length; ++i) {
            // The starting sums match the filled history. With size 4 and y = 2.5, the sum is 10
            // and the average is 2.5.
            this.sums[i] = y[i] * size;
        }
    }

    /** Get the average of the values in the buffer. */
    public final float[] getAverage() {
        float[] a = new float[sums.length];
        for (int i = 0; i < sums.length; ++i) {
            a[i] = (float) (sums[i] / size);
        }
        return a;
    }

    /**
     * Update the buffer with a new set of data, replacing the oldest samples.
     */
    public final void update(float[] y) {
        for (int i = 0; i < y.length; ++i) {
            // Swapping out the oldest sample keeps each update constant-time, whatever the window
            // size.
            sums[i] = sums[i] - history[index][i] + y[i];
            history[index][i] = y[i];
        }
        // Wrapping makes the next update overwrite the now-oldest row.
        if (++index >= history.length) {
            index = 0;
        }
    }
}
