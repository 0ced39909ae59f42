/*
 * Builds two Koin modules once at class load from the ranking declaration lambdas, one for general
 * definitions and one for view models, and hands the same instances to every caller.
 */
package br.com.alvebex.gamification.ranking.di;

import org.koin.core.module.Module;
import org.koin.dsl.ModuleDSLKt;

public abstract class RankingDiModule {
    private static final Module rankingModule;
    private static final Module rankingViewModelModule;

    static {
        // Passing false as createdAtStart means none of these definitions are built eagerly when
        // Koin starts.
        rankingModule = ModuleDSLKt.module(false, RankingDeclarationsKt.getRankingDeclarations());
        rankingViewModelModule = ModuleDSLKt.module(false, RankingDeclarationsKt.getRankingViewModelDeclarations());
    }

    public static final Module getRankingModule() {
        return rankingModule;
    }

    public static final Module getRankingViewModelModule() {
        return rankingViewModelModule;
    }
}
