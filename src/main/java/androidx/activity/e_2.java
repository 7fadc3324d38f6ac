package androidx.activity;

/**
 * Text helper of the main screen refresh (b_2 case 11): a sensor accuracy outside -1..3 is shown
 * as its number after the given prefix.
 */
public final class e_2 {
    private e_2() {
    }

    public static String e(String prefix, int value) {
        return prefix + value;
    }
}
