/*
 * Picks black or white text for a given background colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {

    /**
     * Color.WHITE for a dark colour and Color.BLACK for a light one, by the colour's perceived
     * brightness (ITU-R BT.601 weights).
     */
    public static int getContrastColor(int color) {
        // Example: #3f51b5 gives 0.299·63 + 0.587·81 + 0.114·181 ≈ 87, which is under 128, so
        // white. A value of exactly 128 gives black. Alpha is ignored.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness < 128 ? Color.WHITE : Color.BLACK;
    }
}
