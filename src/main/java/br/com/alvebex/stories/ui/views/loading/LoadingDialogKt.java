package br.com.alvebex.stories.ui.views.loading;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.window.AndroidDialog_androidKt;

public abstract class LoadingDialogKt {
    /**
     * In i each parameter has a 3-bit slot of change flags; in i2 bit n marks parameter n as
     * defaulted.
     */
    public static final void LoadingDialog(String str, float f, float f2, float f3, float f4, float f5, float f6, Composer composer, int i, int i2) {
        int i3;
        String str2;
        composer = composer.startRestartGroup(-1810581708);
        // Bit n of i2 marks parameter n as taking its default value.
        int i6 = i2 & 1;
        if (i6 != 0) {
            i3 = i | 6;
        } else {
            // For str, 4 means changed, 2 means unchanged, and 6 is forced when it is defaulted.
            i3 = (i & 14) == 0 ? (composer.changed(str) ? 4 : 2) | i : i;
        }
        int i7 = i2 & 2;
        if (i7 != 0) {
            i3 |= 48;
        } else if ((i & 112) == 0) {
            // Same scheme shifted three bits per parameter: for f, 48 when defaulted, 32 when
            // changed, 16 when unchanged.
            i3 |= composer.changed(f) ? 32 : 16;
        }
        int i8 = i2 & 4;
        if (i8 != 0) {
            i3 |= 384;
        } else if ((896 & i) == 0) {
            i3 |= composer.changed(f2) ? 256 : 128;
        }
        int i9 = i2 & 8;
        if (i9 != 0) {
            i3 |= 3072;
        } else if ((i & 7168) == 0) {
            i3 |= composer.changed(f3) ? 2048 : 1024;
        }
        int i10 = i2 & 16;
        if (i10 != 0) {
            i3 |= 24576;
        } else if ((57344 & i) == 0) {
            i3 |= composer.changed(f4) ? 16384 : 8192;
        }
        int i11 = i2 & 32;
        if (i11 != 0) {
            i3 |= 196608;
        } else if ((458752 & i) == 0) {
            i3 |= composer.changed(f5) ? 131072 : 65536;
        }
        int i12 = i2 & 64;
        if (i12 != 0) {
            i3 |= 1572864;
        } else if ((3670016 & i) == 0) {
            i3 |= composer.changed(f6) ? 1048576 : 524288;
        }
        // 599186 is 2 in every slot (2+16+128+1024+8192+65536+524288), meaning all unchanged, so
        // the body is skipped.
        if ((2995931 & i3) == 599186 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            // When skipping, str2 keeps the passed str because nothing is redrawn.
            str2 = str;
        } else {
            // Defaults are applied only on the drawing path: the text, then 16, 56, 56, 32, 32 and
            // 40 dp.
            str2 = i6 != 0 ? "Carregando..." : str;
            if (i7 != 0) {
                Dp.Companion marker = Dp.Companion;
                f = 16;
            }
            if (i8 != 0) {
                Dp.Companion marker = Dp.Companion;
                f2 = 56;
            }
            if (i9 != 0) {
                Dp.Companion marker = Dp.Companion;
                f3 = 56;
            }
            if (i10 != 0) {
                Dp.Companion marker = Dp.Companion;
                f4 = 32;
            }
            if (i11 != 0) {
                f5 = 32;
                Dp.Companion marker = Dp.Companion;
            }
            if (i12 != 0) {
                Dp.Companion marker = Dp.Companion;
                f6 = 40;
            }
            Composer.Companion groupMarker = Composer.Companion;
            // The content lambda takes f4 before f3 and f6 before f5, so the order here must match
            // it.
            AndroidDialog_androidKt.Dialog(LoadingDialogKt$LoadingDialog$1.INSTANCE, null, (kotlin.jvm.functions.Function2) ComposableLambdaKt.composableLambda(composer, -888065717, true, new LoadingDialogKt$LoadingDialog$2(f, f2, f4, f3, f6, f5, str2, i3)), composer, 390, 2);
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            // The restart gets the original i and i2, so defaults are resolved again on
            // recomposition.
            scope.updateScope(new LoadingDialogKt$LoadingDialog$3(str2, f, f2, f3, f4, f5, f6, i, i2));
        }
    }
}
