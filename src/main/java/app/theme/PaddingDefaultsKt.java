/*
 * Builds one Material Shapes set at class load and exposes it through getPaddings. The Shapes
 * constructor takes small, medium and large in that order, so small and medium use
 * CornerShapeKt.ofDp(4) and large uses ofDp(0).
 */
package app.theme;

import androidx.compose.material.Shapes;

import app.ui.shape.CornerShapeKt;
import androidx.compose.foundation.shape.RoundedCornerShape;

import androidx.compose.ui.unit.Dp;

public abstract class PaddingDefaultsKt {
    private static final Shapes paddings;

    static {
        float f = 4;
        Dp.Companion marker = Dp.Companion;
        RoundedCornerShape ofDp = CornerShapeKt.ofDp(f);
        RoundedCornerShape ofDp2 = CornerShapeKt.ofDp(f);
        RoundedCornerShape ofDp3 = CornerShapeKt.ofDp(0);
        Shapes large = new Shapes(ofDp, ofDp2, ofDp3);
        paddings = large;
    }

    public static final Shapes getPaddings() {
        return paddings;
    }
}
