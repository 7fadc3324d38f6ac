/*
 * Orders KeyCycleOscillator wave points by ascending mPosition, returning 0 for equal positions;
 * an argument that is not a WavePoint fails with ClassCastException.
 */
package androidx.constraintlayout.core.motion.utils;

import java.util.Comparator;

public final class KeyOrderComparator implements Comparator
{
    @Override
    public final int compare(Object lhs, Object rhs)
    {
        KeyCycleOscillator.WavePoint b1 = (KeyCycleOscillator.WavePoint)lhs;
        KeyCycleOscillator.WavePoint b2 = (KeyCycleOscillator.WavePoint)rhs;
        return b1.mPosition == b2.mPosition ? 0 : (b1.mPosition < b2.mPosition ? -1 : 1);
    }
}
