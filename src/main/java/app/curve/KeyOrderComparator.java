package app.curve;

import java.util.Comparator;

/**
 * Orders key points by ascending position. Equal positions compare as 0.
 */
public final class KeyOrderComparator implements Comparator
{
    @Override
    public final int compare(Object lhs, Object rhs)
    {
        KeyFrames.KeyPoint b1 = (KeyFrames.KeyPoint)lhs;
        KeyFrames.KeyPoint b2 = (KeyFrames.KeyPoint)rhs;
        return b1.position == b2.position ? 0 : (b1.position < b2.position ? -1 : 1);
    }
}
