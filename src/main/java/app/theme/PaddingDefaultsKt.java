package app.theme;

import material.ShapeSet;

import app.ui.shape.CornerShapeKt;
import shape.RoundedShape;

import units.DpUnit;

public abstract class PaddingDefaultsKt {
    private static final ShapeSet paddings;

    static {
        float f = 4;
        int marker = DpUnit.marker;
        // The first two corners share f, which is 4 dp; the third is 0 dp.
        RoundedShape ofDp = CornerShapeKt.ofDp(f);
        RoundedShape ofDp2 = CornerShapeKt.ofDp(f);
        RoundedShape ofDp3 = CornerShapeKt.ofDp(0);
        ShapeSet large = new ShapeSet(ofDp, ofDp2, ofDp3);
        paddings = large;
    }

    public static final ShapeSet getPaddings() {
        return paddings;
    }
}
