package br.com.alvebex.stories.ui.views.loading;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.window.AndroidDialog_androidKt;

public abstract class LoadingDialogKt {
    /**
     * In changed, each parameter has a 3-bit slot of change flags; in defaults, bit n marks
     * parameter n as defaulted.
     */
    public static final void LoadingDialog(String text, float padding, float width, float height, float indicatorWidth, float indicatorHeight, float spacing, Composer composer, int changed, int defaults) {
        int dirty;
        String shownText;
        composer = composer.startRestartGroup(-1810581708);
        // Bit n of defaults marks parameter n as taking its default value.
        int textDefaulted = defaults & 1;
        if (textDefaulted != 0) {
            dirty = changed | 6;
        } else {
            // For text, 4 means changed, 2 means unchanged, and 6 is forced when it is defaulted.
            dirty = (changed & 14) == 0 ? (composer.changed(text) ? 4 : 2) | changed : changed;
        }
        int paddingDefaulted = defaults & 2;
        if (paddingDefaulted != 0) {
            dirty |= 48;
        } else if ((changed & 112) == 0) {
            // Same scheme shifted three bits per parameter: for padding, 48 when defaulted, 32 when
            // changed, 16 when unchanged.
            dirty |= composer.changed(padding) ? 32 : 16;
        }
        int widthDefaulted = defaults & 4;
        if (widthDefaulted != 0) {
            dirty |= 384;
        } else if ((896 & changed) == 0) {
            dirty |= composer.changed(width) ? 256 : 128;
        }
        int heightDefaulted = defaults & 8;
        if (heightDefaulted != 0) {
            dirty |= 3072;
        } else if ((changed & 7168) == 0) {
            dirty |= composer.changed(height) ? 2048 : 1024;
        }
        int indicatorWidthDefaulted = defaults & 16;
        if (indicatorWidthDefaulted != 0) {
            dirty |= 24576;
        } else if ((57344 & changed) == 0) {
            dirty |= composer.changed(indicatorWidth) ? 16384 : 8192;
        }
        int indicatorHeightDefaulted = defaults & 32;
        if (indicatorHeightDefaulted != 0) {
            dirty |= 196608;
        } else if ((458752 & changed) == 0) {
            dirty |= composer.changed(indicatorHeight) ? 131072 : 65536;
        }
        int spacingDefaulted = defaults & 64;
        if (spacingDefaulted != 0) {
            dirty |= 1572864;
        } else if ((3670016 & changed) == 0) {
            dirty |= composer.changed(spacing) ? 1048576 : 524288;
        }
        // 599186 is 2 in every slot (2+16+128+1024+8192+65536+524288), meaning all unchanged, so
        // the body is skipped.
        if ((2995931 & dirty) == 599186 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            // When skipping, shownText keeps the passed text because nothing is redrawn.
            shownText = text;
        } else {
            // Defaults are applied only on the drawing path: the text, then 16, 56, 56, 32, 32 and
            // 40 dp.
            shownText = textDefaulted != 0 ? "Carregando..." : text;
            if (paddingDefaulted != 0) {
                padding = 16;
            }
            if (widthDefaulted != 0) {
                width = 56;
            }
            if (heightDefaulted != 0) {
                height = 56;
            }
            if (indicatorWidthDefaulted != 0) {
                indicatorWidth = 32;
            }
            if (indicatorHeightDefaulted != 0) {
                indicatorHeight = 32;
            }
            if (spacingDefaulted != 0) {
                spacing = 40;
            }
            // The content lambda takes indicatorWidth before height and spacing before
            // indicatorHeight, so the order here must match it.
            AndroidDialog_androidKt.Dialog(LoadingDialogDismiss.INSTANCE, null, (kotlin.jvm.functions.Function2) ComposableLambdaKt.composableLambda(composer, -888065717, true, new LoadingDialogBody(padding, width, indicatorWidth, height, spacing, indicatorHeight, shownText, dirty)), composer, 390, 2);
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            // The restart gets the original changed and defaults, so defaults are resolved again on
            // recomposition.
            scope.updateScope(new LoadingDialogRestart(shownText, padding, width, height, indicatorWidth, indicatorHeight, spacing, changed, defaults));
        }
    }
}
