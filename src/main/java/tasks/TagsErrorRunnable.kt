package tasks

import com.garreno.app.ui.main.community.create_post.CreatePostFragment

/** Asks for the community tags again after they failed to load. */
class TagsErrorRunnable(private val fragment: CreatePostFragment) : Runnable {
    override fun run() {
        if (fragment.view != null) fragment.viewModel.refreshTags()
    }
}
