/*
 * Holds the loading dialog's text and sizes so the dialog can run its content as a composable
 * lambda. Each invoke either skips, when Compose reports nothing changed, or calls
 * LoadingDialogContent.
 */
package br.com.alvebex.stories.ui.views.loading;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** The loading dialog's content: its text and sizes, drawn by LoadingDialogContent. */
final class LoadingDialogBody implements Function2<Composer, Integer, Unit> {
    private final float padding;
    private final float width;
    private final float indicatorWidth;
    private final float height;
    private final float spacing;
    private final float indicatorHeight;
    private final String text;
    private final int changed;

    /**
     * Takes indicatorWidth before height and spacing before indicatorHeight; invoke reorders them
     * for LoadingDialogContent.
     */
    LoadingDialogBody(float padding, float width, float indicatorWidth, float height, float spacing, float indicatorHeight, String text, int changed) {
        this.padding = padding;
        this.width = width;
        this.indicatorWidth = indicatorWidth;
        this.height = height;
        this.spacing = spacing;
        this.indicatorHeight = indicatorHeight;
        this.text = text;
        this.changed = changed;
    }

    @Override
    public Unit invoke(Composer composer, Integer changedFlags) {
        // 2 in the first slot means unchanged: a skipping composer keeps what it drew.
        if ((changedFlags & 11) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // LoadingDialogContent takes text first, then padding, width, height, indicatorWidth,
            // indicatorHeight and spacing, so the fields are passed in that order here.
            LoadingDialogContentKt.LoadingDialogContent(text, padding, width, height, indicatorWidth, indicatorHeight, spacing, composer, 0);
        }
        return Unit.INSTANCE;
    }
}
