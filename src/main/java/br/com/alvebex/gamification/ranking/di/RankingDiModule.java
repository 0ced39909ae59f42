package br.com.alvebex.gamification.ranking.di;

import dsl.ModuleDsl;
import modules.Module;

public abstract class RankingDiModule {
    private static final Module rankingModule;
    private static final Module rankingViewModelModule;

    static {
        // Both modules are built once at class load, and each getter always returns the same
        // instance.
        rankingModule = ModuleDsl.module(RankingDiModuleKt$rankingModule$1.INSTANCE);
        rankingViewModelModule = ModuleDsl.module(RankingDiModuleKt$rankingViewModelModule$1.INSTANCE);
    }

    public static final Module getRankingModule() {
        return rankingModule;
    }

    public static final Module getRankingViewModelModule() {
        return rankingViewModelModule;
    }
}
