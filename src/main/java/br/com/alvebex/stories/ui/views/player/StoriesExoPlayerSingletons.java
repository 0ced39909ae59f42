/*
 * Builds four composable lambdas from StoriesExoPlayerKt once at class load and exposes them as
 * mutable static fields, so composables share single instances instead of creating new ones on
 * each recomposition.
 */
package br.com.alvebex.stories.ui.views.player;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class StoriesExoPlayerSingletons {
    /**
     * Each call passes a group key and false for tracking; the lambda bodies live in
     * StoriesExoPlayerKt.
     */
    public static ComposableLambda playerBackdrop = ComposableLambdaKt.composableLambdaInstance(1039971035, false, StoriesExoPlayerKt.getPlayerBackdrop());
    public static ComposableLambda playerLoading = ComposableLambdaKt.composableLambdaInstance(936674841, false, StoriesExoPlayerKt.getPlayerLoading());
    public static ComposableLambda playerError = ComposableLambdaKt.composableLambdaInstance(1118229, false, StoriesExoPlayerKt.getPlayerError());
    public static ComposableLambda playerMissing = ComposableLambdaKt.composableLambdaInstance(2096953780, false, StoriesExoPlayerKt.getPlayerMissing());
}
