package app.theme;

import androidx.compose.material.Typography;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;

public abstract class TextStyleDefaultsKt {
    private static final Typography textStyle;

    static {
        FontFamily family = FontFamily.Companion.getDefault();
        FontWeight weight = FontWeight.Companion.getNormal();
        long fontSize = TextUnitKt.getSp(16);
        // Only the 16 sp size, the weight and the family are given; the rest keep their defaults.
        TextStyle bodyStyle = TextStyles.textStyle(fontSize, weight, family);
        // bodyStyle is body1; the other styles keep Material's defaults.
        textStyle = TextStyles.typography(bodyStyle);
    }

    public static final Typography getTextStyle() {
        return textStyle;
    }
}
