package br.com.alvebex.stories.ui.views.loading;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The loading dialog's dismiss request: the user can't dismiss it, so it does nothing. */
final class LoadingDialogKt$LoadingDialog$1 implements Function0<Unit> {
    static final LoadingDialogKt$LoadingDialog$1 INSTANCE = new LoadingDialogKt$LoadingDialog$1();

    @Override
    public Unit invoke() {
        return Unit.INSTANCE;
    }
}
