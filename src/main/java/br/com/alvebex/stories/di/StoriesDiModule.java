package br.com.alvebex.stories.di;

import dsl.ModuleDsl;
import modules.Module;

public abstract class StoriesDiModule {
    private static final Module storiesModule;
    private static final Module storiesViewModelModule;

    static {
        // Both modules are built once at class load and returned unchanged by the getters.
        storiesModule = ModuleDsl.module(StoriesDiModuleKt$storiesModule$1.INSTANCE);
        storiesViewModelModule = ModuleDsl.module(StoriesDiModuleKt$storiesViewModelModule$1.INSTANCE);
    }

    public static final Module getStoriesModule() {
        return storiesModule;
    }

    public static final Module getStoriesViewModelModule() {
        return storiesViewModelModule;
    }
}
