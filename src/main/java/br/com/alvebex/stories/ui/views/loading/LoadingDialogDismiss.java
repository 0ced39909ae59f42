package br.com.alvebex.stories.ui.views.loading;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The loading dialog's dismiss request: the user can't dismiss it, so it does nothing. */
final class LoadingDialogDismiss implements Function0<Unit> {
    static final LoadingDialogDismiss INSTANCE = new LoadingDialogDismiss();

    @Override
    public Unit invoke() {
        return Unit.INSTANCE;
    }
}
