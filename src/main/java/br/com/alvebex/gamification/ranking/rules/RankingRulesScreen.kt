/*
 * Draws the ranking's rules as a bulleted list under a title. It starts the rules load when it
 * enters composition and shows the loading indicator or the error from the view model's
 * rulesLoading and rulesError flags. The title and error parts are called through
 * RankingRulesSingletons, cast back to composable lambdas, while the loading part is this file's
 * own val.
 */
package br.com.alvebex.gamification.ranking.rules

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import br.com.alvebex.gamification.ranking.viewmodel.RankingViewModel

/** The title, the error and the loading parts of the rules screen, held once in RankingRulesSingletons. */
val rulesTitle: @Composable () -> Unit = { Text("Regras do ranking", style = MaterialTheme.typography.h6) }
val rulesError: @Composable () -> Unit = { Text("Não foi possível carregar as regras.") }
val rulesLoading: @Composable () -> Unit = { CircularProgressIndicator() }

/** How points are earned in the ranking, as the view model loads them. */
@Suppress("UNCHECKED_CAST")
@Composable
fun RankingRulesScreen(viewModel: RankingViewModel) {
    LaunchedEffect(Unit) { viewModel.loadRankingRules() }
    val state by viewModel.stateFlow.collectAsState()
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        (RankingRulesSingletons.rulesTitle as @Composable () -> Unit)()
        if (state.rulesLoading) rulesLoading()
        if (state.rulesError) (RankingRulesSingletons.rulesError as @Composable () -> Unit)()
        // A failed load leaves the list as it was, so earlier rules stay under the error message;
        // a successful one replaces them all.
        viewModel.rules.forEach { Text("• $it", Modifier.padding(top = 8.dp)) }
    }
}
