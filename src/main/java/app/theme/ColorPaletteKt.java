/*
 * Holds four Compose color values computed once at class load and exposed by plain getters: three
 * are built from fixed packed ARGB longs, and one is taken from ColorDefaults.
 */
package app.theme;

import androidx.compose.ui.graphics.ColorKt;
import colors.ColorDefaults;

public abstract class ColorPaletteKt {
    private static final long colorDeep;
    private static final long colorMid;
    private static final long colorSoft;
    private static final long defaultColor;

    static {
        colorSoft = ColorKt.Color(4290479868L);
        colorMid = ColorKt.Color(4281794739L);
        colorDeep = ColorKt.Color(4278442693L);
        // ColorDefaults is called only this once; getDefaultColor returns this stored value rather
        // than asking again, so later calls always see the same color.
        long color = ColorDefaults.defaultColor();
        defaultColor = color;
    }

    public static final long getColorDeep() {
        return colorDeep;
    }

    public static final long getColorMid() {
        return colorMid;
    }

    public static final long getColorSoft() {
        return colorSoft;
    }

    public static final long getDefaultColor() {
        return defaultColor;
    }
}
