package postlist

/** What the feed's rows tell their screen: video and stories events (a group opens the viewer), and the playing post opened. */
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

    /** The viewer opens at the group tapped (position within storiesGroups). */
    fun openStories(position: Int, storiesGroups: Array<com.garreno.app.ui.stories.model.Stories>)
    fun onVideoStateChanged(position: Int, unmuteAndPlay: Int, justCall: Boolean)
    fun onPostSelected()
}
