package com.garreno.app.ui.main.community

/** Reloads the feed from its first page once the list has laid out. */
class ResetFeedRunnable(private val fragment: BaseCommunityFragment) : Runnable {
    override fun run() = fragment.resetFeed(false)
}
