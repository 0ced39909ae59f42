/*
 * Holds the ranking screen's state: a MutableStateFlow of RankingUiState exposed read-only through
 * stateFlow, a Compose snapshot state for the latest RankingResponse, and a snapshot list of rule
 * strings. Loading is delegated to RankingLoadsKt, which receives this view model and reaches its
 * repository and mutable flow through the static accessors. Compose readers of getRankingResponse
 * are notified when a new response is stored.
 */
package br.com.alvebex.gamification.ranking.viewmodel;

import androidx.compose.runtime.ParcelableSnapshotMutableState;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.lifecycle.ViewModel;

import com.garreno.app.domain.ranking.model.RankingResponse;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import repository.RankingRepository;
import uistate.RankingUiState;

public final class RankingViewModel extends ViewModel {
    private final StateFlow<RankingUiState> stateFlow;
    private final MutableStateFlow<RankingUiState> mutableState;
    private final ParcelableSnapshotMutableState rankingResponse;
    private final RankingRepository repository;
    private SnapshotStateList<String> rules;

    public RankingViewModel(RankingRepository repository) {
        this.repository = repository;
        // Starts with all five flags false; what each flag means is defined by RankingUiState.
        this.mutableState = StateFlowKt.MutableStateFlow(new RankingUiState(false, false, false, false, false));
        // asStateFlow gives collectors a read-only view, so emissions come only through
        // mutableState.
        this.stateFlow = FlowKt.asStateFlow(this.mutableState);
        // Starts null until a load stores a response; under structural equality, setting a
        // response equal to the current one does not notify readers.
        this.rankingResponse = (ParcelableSnapshotMutableState) SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
        this.rules = new SnapshotStateList<>();
    }

    public final RankingResponse getRankingResponse() {
        return (RankingResponse) this.rankingResponse.getValue();
    }

    public final void setRankingResponse(RankingResponse rankingResponse) {
        this.rankingResponse.setValue(rankingResponse);
    }

    /**
     * These static accessors let RankingLoadsKt reach private fields from outside the class.
     */
    public static final RankingRepository getRepository(RankingViewModel viewModel) {
        return viewModel.repository;
    }

    public static final MutableStateFlow<RankingUiState> getMutableState(RankingViewModel viewModel) {
        return viewModel.mutableState;
    }

    public final void loadRanking() {
        // Each call launches a new coroutine, so repeated calls start separate loads.
        RankingLoadsKt.getRanking(this);
    }

    public final void loadRankingRules() {
        RankingLoadsKt.getRankingRules(this);
    }

    public final SnapshotStateList<String> getRules() {
        return this.rules;
    }

    public final StateFlow<RankingUiState> getStateFlow() {
        return this.stateFlow;
    }

    /**
     * Replaces the list reference itself, so getRules returns the latest list while holders of the
     * old one keep the old contents.
     */
    public final void setRules(SnapshotStateList<String> newRules) {
        this.rules = newRules;
    }
}
