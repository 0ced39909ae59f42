package br.com.alvebex.stories.ui.views.loading;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Draws the loading dialog again with the arguments it was first given. */
final class LoadingDialogKt$LoadingDialog$3 implements Function2<Composer, Integer, Unit> {
    private final String str;
    private final float f;
    private final float f2;
    private final float f3;
    private final float f4;
    private final float f5;
    private final float f6;
    private final int changed;
    private final int defaults;

    LoadingDialogKt$LoadingDialog$3(String str, float f, float f2, float f3, float f4, float f5, float f6, int changed, int defaults) {
        this.str = str;
        this.f = f;
        this.f2 = f2;
        this.f3 = f3;
        this.f4 = f4;
        this.f5 = f5;
        this.f6 = f6;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public Unit invoke(Composer composer, Integer ignored) {
        LoadingDialogKt.LoadingDialog(str, f, f2, f3, f4, f5, f6, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return Unit.INSTANCE;
    }
}
