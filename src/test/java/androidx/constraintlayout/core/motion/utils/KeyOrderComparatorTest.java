/*
 * Checks that KeyOrderComparator orders WavePoints by their first constructor argument, in
 * ascending order, and ignores the other four values.
 */
package androidx.constraintlayout.core.motion.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class KeyOrderComparatorTest {

    @Test
    @SuppressWarnings("unchecked")
    public void ordersWavePointsByPosition() {
        KeyCycleOscillator.WavePoint a = new KeyCycleOscillator.WavePoint(30, 0, 0, 0, 0);
        KeyCycleOscillator.WavePoint b = new KeyCycleOscillator.WavePoint(10, 0, 0, 0, 0);
        KeyCycleOscillator.WavePoint c = new KeyCycleOscillator.WavePoint(20, 0, 0, 0, 0);
        List<KeyCycleOscillator.WavePoint> points = Arrays.asList(a, b, c);
        // Positions 30, 10, 20 must come out as 10, 20, 30; List.sort works in place on the
        // Arrays.asList view.
        points.sort(new KeyOrderComparator());
        assertEquals(Arrays.asList(b, c, a), points);
        // The same position with different other values compares as 0.
        assertEquals(0, new KeyOrderComparator().compare(a, new KeyCycleOscillator.WavePoint(30, 1, 1, 1, 1)));
    }
}
