package br.com.alvebex.gamification.ranking.rules;

import lambdas.ComposableLambdas;

public abstract class RankingRulesSingletons {
    /**
     * Each lambda is built once at class load and shared by every caller.
     */
    public static androidx.compose.runtime.internal.a_2 lambda_1 = ComposableLambdas.composableLambdaInstance(902869908, ComposableSingletons$RankingRulesScreenKt$lambda_1$1.INSTANCE, false);
    public static androidx.compose.runtime.internal.a_2 lambda_2 = ComposableLambdas.composableLambdaInstance(20213554, ComposableSingletons$RankingRulesScreenKt$lambda_2$1.INSTANCE, false);

    static {
        // Built for the call only; the result is never stored in a field.
        ComposableLambdas.composableLambdaInstance(-229665832, ComposableSingletons$RankingRulesScreenKt$lambda_3$1.INSTANCE, false);
    }
}
