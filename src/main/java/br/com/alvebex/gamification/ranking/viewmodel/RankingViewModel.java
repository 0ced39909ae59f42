package br.com.alvebex.gamification.ranking.viewmodel;

import androidx.compose.runtime.ParcelableSnapshotMutableState;
import androidx.compose.runtime.l_2;
import androidx.compose.runtime.snapshots.h_2;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.o_2;

import com.garreno.app.domain.ranking.model.RankingResponse;

import kotlinx.coroutines.flow.N_2;
import kotlinx.coroutines.flow.y_2;

import repository.RankingRepository;
import uistate.RankingUiState;

/**
 * Holds ranking screen state; loads run as coroutines launched on a scope obtained from this view
 * model.
 */
public final class RankingViewModel extends ViewModel {
    private final N_2 stateFlow;
    private final y_2 mutableState;
    private final ParcelableSnapshotMutableState rankingResponse$delegate;
    private final RankingRepository repository;
    private h_2 rules;

    public RankingViewModel(RankingRepository repository) {
        this.repository = repository;
        // The initial UI state has all five flags false.
        this.mutableState = kotlinx.coroutines.flow.h_2.b(new RankingUiState(false, false, false, false, false));
        // Derived from mutableState; callers get this flow, not the mutable one.
        this.stateFlow = kotlinx.coroutines.flow.h_2.h(this.mutableState);
        // Snapshot state starting at null, so getRankingResponse returns null until a response is
        // set.
        this.rankingResponse$delegate = l_2.x(null);
        this.rules = new h_2();
    }

    public final RankingResponse getRankingResponse() {
        return (RankingResponse) this.rankingResponse$delegate.getValue();
    }

    public final void setRankingResponse(RankingResponse rankingResponse) {
        this.rankingResponse$delegate.setValue(rankingResponse);
    }

    /**
     * Static accessors let the coroutine bodies reach these private fields.
     */
    public static final RankingRepository access$getRepository$p(RankingViewModel viewModel) {
        return viewModel.repository;
    }

    public static final y_2 access$getMutableState$p(RankingViewModel viewModel) {
        return viewModel.mutableState;
    }

    public final void loadRanking() {
        // Each call launches a new coroutine, so repeated calls start separate loads; the trailing
        // 3 marks the two nulls as defaults.
        kotlinx.coroutines.l_2.F(o_2.n(this), null, null, new RankingViewModel$getRanking$1(this, null), 3);
    }

    public final void loadRankingRules() {
        kotlinx.coroutines.l_2.F(o_2.n(this), null, null, new RankingViewModel$getRankingRules$1(this, null), 3);
    }

    public final h_2 getRules() {
        return this.rules;
    }

    public final N_2 getStateFlow() {
        return this.stateFlow;
    }

    /**
     * Replaces the holder outright; getRules returns whatever was set last.
     */
    public final void setRules(h_2 newRules) {
        this.rules = newRules;
    }
}
