/*
 * Reads the primary colour attribute from a context's theme, and returns 0 when the theme does not
 * define it.
 */
package solvavel.frases.cristianas;

import android.content.Context;
import android.content.res.TypedArray;

public final class ThemeColors {

    private ThemeColors() {
    }

    /** The primary colour of the screen's theme. */
    public static int getColor(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[] { android.R.attr.colorPrimary });
        int color = attributes.getColor(0, 0);
        attributes.recycle();
        return color;
    }
}
