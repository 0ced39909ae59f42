/*
 * Keeps the arguments of one LoadingDialog call so that call can be made again when its scope is
 * redrawn. Each invoke passes the same text, sizes and defaults back to LoadingDialog.
 */
package br.com.alvebex.stories.ui.views.loading;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Draws the loading dialog again with the arguments it was first given. */
final class LoadingDialogRestart implements Function2<Composer, Integer, Unit> {
    private final String text;
    private final float padding;
    private final float width;
    private final float height;
    private final float indicatorWidth;
    private final float indicatorHeight;
    private final float spacing;
    private final int changed;
    private final int defaults;

    /**
     * Takes the sizes in LoadingDialog's own order, so invoke passes them straight through.
     */
    LoadingDialogRestart(String text, float padding, float width, float height, float indicatorWidth, float indicatorHeight, float spacing, int changed, int defaults) {
        this.text = text;
        this.padding = padding;
        this.width = width;
        this.height = height;
        this.indicatorWidth = indicatorWidth;
        this.indicatorHeight = indicatorHeight;
        this.spacing = spacing;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public Unit invoke(Composer composer, Integer ignored) {
        LoadingDialogKt.LoadingDialog(text, padding, width, height, indicatorWidth, indicatorHeight, spacing, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return Unit.INSTANCE;
    }
}
