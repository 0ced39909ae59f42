package br.com.alvebex.gamification.ranking.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Loads the ranking into the view model: loading while it runs, then the response, empty or error. */
fun getRanking(viewModel: RankingViewModel) {
    val state = RankingViewModel.getMutableState(viewModel)
    viewModel.viewModelScope.launch {
        state.update { it.copy(loading = true, error = false) }
        val response = try {
            RankingViewModel.getRepository(viewModel).getRanking()
        } catch (e: Exception) {
            null
        }
        viewModel.rankingResponse = response
        state.update { it.copy(loading = false, error = response == null, empty = response?.users?.isEmpty() == true) }
    }
}

/** Loads the ranking's rules into the view model's rules list. */
fun getRankingRules(viewModel: RankingViewModel) {
    val state = RankingViewModel.getMutableState(viewModel)
    viewModel.viewModelScope.launch {
        state.update { it.copy(rulesLoading = true, rulesError = false) }
        val rules = try {
            RankingViewModel.getRepository(viewModel).getRankingRules()
        } catch (e: Exception) {
            null
        }
        rules?.let { viewModel.rules.clear(); viewModel.rules.addAll(it.rules) }
        state.update { it.copy(rulesLoading = false, rulesError = rules == null) }
    }
}
