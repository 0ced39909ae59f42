package com.garreno.app.domain.ranking.model

/** The gamification ranking: the user's own place and points, and the leaders. */
data class RankingResponse(val position: Int? = null, val points: Int? = null, val users: List<RankingUser> = emptyList())

data class RankingUser(val position: Int? = null, val name: String? = null, val image: String? = null, val points: Int? = null)

/** The rules of the ranking: how points are earned. */
data class RankingRules(val rules: List<String> = emptyList())
