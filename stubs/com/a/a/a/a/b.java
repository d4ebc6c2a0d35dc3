// Stand-in for the obfuscated colour generator of the letter-tile library: a colour picked
// from a fixed palette by the text's hash, so the same text always gets the same colour.
package com.a.a.a.a;

public class b {
    private static final int[] COLORS = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D,
            0xFFBA68C8, 0xFF4DB6AC, 0xFFF06292, 0xFF7986CB};

    public static int a(String key) {
        return COLORS[Math.abs(key.hashCode() % COLORS.length)];
    }
}
