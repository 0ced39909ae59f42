/*
 * Creates the stories Koin modules once during static initialization, one from the general
 * declarations and one from the view model declarations, and returns those same instances from
 * both getters.
 */
package br.com.alvebex.stories.di;

import org.koin.core.module.Module;
import org.koin.dsl.ModuleDSLKt;

public abstract class StoriesDiModule {
    private static final Module storiesModule;
    private static final Module storiesViewModelModule;

    static {
        // The false argument is createdAtStart, so definitions here are built lazily on first
        // request.
        storiesModule = ModuleDSLKt.module(false, StoriesDeclarationsKt.getStoriesDeclarations());
        storiesViewModelModule = ModuleDSLKt.module(false, StoriesDeclarationsKt.getStoriesViewModelDeclarations());
    }

    public static final Module getStoriesModule() {
        return storiesModule;
    }

    public static final Module getStoriesViewModelModule() {
        return storiesViewModelModule;
    }
}
