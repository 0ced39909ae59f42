/*
 * Starts Koin with the app's own module plus the ranking and stories modules, then initialises
 * OneSignal push messaging with the app id from resources.
 */
package com.garreno.app

import android.app.Application
import br.com.alvebex.gamification.ranking.di.RankingDiModule
import br.com.alvebex.stories.di.StoriesDiModule
import com.garreno.app.di.appModule
import com.onesignal.OneSignal
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.fragment.koin.fragmentFactory
import org.koin.core.context.startKoin

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Koin must start before any screen asks for a dependency; fragmentFactory lets the
        // fragment definitions in appModule build fragments.
        startKoin {
            androidContext(this@App)
            fragmentFactory()
            modules(appModule, RankingDiModule.getRankingModule(), RankingDiModule.getRankingViewModelModule(), StoriesDiModule.getStoriesModule(), StoriesDiModule.getStoriesViewModelModule())
        }
        OneSignal.initWithContext(this)
        OneSignal.setAppId(getString(R.string.onesignal_app_id))
    }
}
