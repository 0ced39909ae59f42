/*
 * Shows the ranking in a ComposeView. The fragment takes its RankingViewModel from Koin and hands
 * it to RankingScreen, which starts the load, shows the user's own place and each ranked user,
 * then draws RankingRulesScreen below with the same view model. Both screens watch that model's
 * one stateFlow, so the ranking's flags and the rules' flags arrive through the same state.
 */
package br.com.alvebex.gamification.ranking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import br.com.alvebex.gamification.ranking.rules.RankingRulesScreen
import br.com.alvebex.gamification.ranking.viewmodel.RankingViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The ranking: the user's own place, the users by position with their points, then the rules. */
class RankingFragment : Fragment() {

    private val viewModel: RankingViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent { RankingScreen(viewModel) } }
}

@Composable
fun RankingScreen(viewModel: RankingViewModel) {
    LaunchedEffect(Unit) { viewModel.loadRanking() }
    // The response is read as a plain property, not collected. It shows up because getRanking
    // stores it before updating the state, and that state change recomposes this screen.
    val state by viewModel.stateFlow.collectAsState()
    val ranking = viewModel.rankingResponse
    Column(Modifier.verticalScroll(rememberScrollState())) {
        Column(Modifier.padding(16.dp)) {
            Text("Ranking", style = MaterialTheme.typography.h6)
            if (state.loading) CircularProgressIndicator()
            if (state.error) Text("Não foi possível carregar o ranking.")
            if (state.empty) Text("Ninguém pontuou ainda.")
            // Example: position 3 with null points reads as "Sua posição: 3º, 0 pontos"; with no
            // position the line is left out.
            ranking?.position?.let { Text("Sua posição: ${it}º, ${ranking.points ?: 0} pontos") }
            ranking?.users?.forEach { Text("${it.position}º ${it.name}: ${it.points ?: 0} pontos", Modifier.padding(top = 8.dp)) }
        }
        RankingRulesScreen(viewModel)
    }
}
