package uistate

/** What the ranking screens show: loading or failed, for the ranking and for its rules, or nothing ranked yet. */
data class RankingUiState(
    val loading: Boolean,
    val error: Boolean,
    val rulesLoading: Boolean,
    val rulesError: Boolean,
    val empty: Boolean
)
