/*
 * Creates composable lambdas for the rules screen once at class load, so compositions reuse the
 * same instances; the title and error lambdas are published as static fields.
 */
package br.com.alvebex.gamification.ranking.rules;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class RankingRulesSingletons {
    /**
     * Each call passes a group key and false for tracking; the bodies come from
     * RankingRulesScreenKt.
     */
    public static ComposableLambda rulesTitle = ComposableLambdaKt.composableLambdaInstance(902869908, false, RankingRulesScreenKt.getRulesTitle());
    public static ComposableLambda rulesError = ComposableLambdaKt.composableLambdaInstance(20213554, false, RankingRulesScreenKt.getRulesError());

    static {
        ComposableLambdaKt.composableLambdaInstance(-229665832, false, RankingRulesScreenKt.getRulesLoading());
    }
}
