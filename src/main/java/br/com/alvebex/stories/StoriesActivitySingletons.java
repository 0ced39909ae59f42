/*
 * Caches one composable lambda from StoriesActivityKt at class load, so every composition reuses
 * that same instance.
 */
package br.com.alvebex.stories;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class StoriesActivitySingletons {
    public static ComposableLambda storiesNameBand = ComposableLambdaKt.composableLambdaInstance(-321690986, false, StoriesActivityKt.getStoriesNameBand());
}
