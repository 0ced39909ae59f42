package app.theme;

import font.FontFamilies;
import font.FontFamilyRef;
import font.FontWeightRef;

import material.TypeScale;

import text.TextStyleSpec;

import units.TextUnits;

public abstract class TextStyleDefaultsKt {
    private static final TypeScale textStyle;

    static {
        FontFamilyRef family = FontFamilies.family();
        FontWeightRef weight = FontWeightRef.weight();
        long fontSize = TextUnits.sp(16);
        // Only the 16 sp size, the weight and the family are given; the other arguments are zero
        // or null.
        TextStyleSpec bodyStyle = new TextStyleSpec(0L, fontSize, weight, null, family, 0L, null, null, 0L, null, 4194265);
        // bodyStyle goes in the third slot, and the first two are null.
        textStyle = new TypeScale(null, null, bodyStyle, 15871);
    }

    public static final TypeScale getTextStyle() {
        return textStyle;
    }
}
