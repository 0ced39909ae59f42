package postlist

import com.garreno.app.ui.main.community.ResetFeedRunnable
import com.garreno.app.utils.views.CustomBottomNavigation
import com.google.android.material.snackbar.Snackbar

/** A feed screen's own views, as the shared feed code drives them. */
interface CommunityListeners {
    fun hideEmptyState()
    fun setErrorVisible(value: Boolean)
    fun setLoadingVisible(value: Boolean)
    fun stopRefreshing()
    fun showSnackbar(message: String, f: Snackbar.() -> Unit, view: CustomBottomNavigation?)
    /** The row at adapterPosition shows its cover again; a screen overrides this or showCoverAt. */
    fun refreshViewHolder(adapterPosition: Int): Unit = showCoverAt(adapterPosition)
    fun showCoverAt(position: Int): Unit = refreshViewHolder(position)

    /** Runs runnable once the list has laid out; a screen overrides this or postToRecycler. */
    fun postOnList(runnable: ResetFeedRunnable): Unit = postToRecycler(runnable)
    fun postToRecycler(runnable: ResetFeedRunnable): Unit = postOnList(runnable)

    fun snackFromRecycler(message: String, f: (Snackbar) -> Unit, view: CustomBottomNavigation?) = showSnackbar(message, f, view)

    fun showProgress(show: Boolean) = setLoadingVisible(show)

    /** The feed shows no row of its own while the next page loads. */
    fun setLoadingMore(loading: Boolean) {}

    /** Nothing to show: no loading and no error; retry reloads. */
    fun showEmptyState(retry: () -> Unit) {
        setLoadingVisible(false)
        setErrorVisible(false)
    }

    /** A page failed: the error with its retry replaces the loading. */
    fun onLoadFailed() {
        stopRefreshing()
        setLoadingVisible(false)
        setErrorVisible(true)
    }

    fun releaseVideoAt(position: Int): Unit = refreshViewHolder(position)
}
