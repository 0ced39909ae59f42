package br.com.alvebex.stories;

import lambdas.ComposableLambdas;

public abstract class StoriesActivitySingletons {
    /**
     * Built once at class load and shared by every use.
     */
    public static androidx.compose.runtime.internal.a_2 lambda_1 = ComposableLambdas.composableLambdaInstance(-321690986, ComposableSingletons$StoriesActivityKt$lambda_1$1.INSTANCE, false);
}
