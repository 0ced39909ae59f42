package br.com.alvebex.stories.ui.views.player;

import lambdas.ComposableLambdas;

public abstract class StoriesExoPlayerSingletons {
    /**
     * All four are built once at class load and shared by every caller instead of being created
     * per composition.
     */
    public static androidx.compose.runtime.internal.a_2 lambda_1 = ComposableLambdas.composableLambdaInstance(1039971035, ComposableSingletons$StoriesExoPlayerKt$lambda_1$1.INSTANCE, false);
    public static androidx.compose.runtime.internal.a_2 lambda_2 = ComposableLambdas.composableLambdaInstance(936674841, ComposableSingletons$StoriesExoPlayerKt$lambda_2$1.INSTANCE, false);
    public static androidx.compose.runtime.internal.a_2 lambda_3 = ComposableLambdas.composableLambdaInstance(1118229, ComposableSingletons$StoriesExoPlayerKt$lambda_3$1.INSTANCE, false);
    public static androidx.compose.runtime.internal.a_2 lambda_4 = ComposableLambdas.composableLambdaInstance(2096953780, ComposableSingletons$StoriesExoPlayerKt$lambda_4$1.INSTANCE, false);
}
