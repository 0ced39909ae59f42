package br.com.alvebex.gamification.ranking.di

import br.com.alvebex.gamification.ranking.viewmodel.RankingViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import repository.RankingRepository

/** What RankingDiModule's two modules hold: the repository, and the view model. */
val rankingDeclarations: Module.() -> Unit = {
    single { RankingRepository(get()) }
}

val rankingViewModelDeclarations: Module.() -> Unit = {
    viewModel { RankingViewModel(get()) }
}
