package repository

import com.garreno.app.api.Api
import com.garreno.app.domain.ranking.model.RankingResponse
import com.garreno.app.domain.ranking.model.RankingRules

/** The gamification ranking and its rules, or null when the server does not give them. */
class RankingRepository(private val api: Api) {
    suspend fun getRanking(): RankingResponse? = api.getRanking().takeIf { it.isSuccessful }?.body()

    suspend fun getRankingRules(): RankingRules? = api.getRankingRules().takeIf { it.isSuccessful }?.body()
}
