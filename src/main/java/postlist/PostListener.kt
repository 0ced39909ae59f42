package postlist

/** What the feed's rows tell their screen: video and stories events, and the playing post opened. */
interface PostListener {
    fun onVideoStarted()
    fun onVideoPaused()
    fun onVideoResumed()
    fun onVideoCompleted()
    fun onVideoError()
    fun onPlayerReady()
    fun onFullscreenChanged()
    fun onStoriesHeaderClicked()
    fun onCreateStoryClicked()
    fun onVideoStateChanged(position: Int, unmuteAndPlay: Int, justCall: Boolean)
    fun onPostSelected()
}
