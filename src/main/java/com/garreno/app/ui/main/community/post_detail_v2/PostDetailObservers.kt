/*
 * Observers that the post detail screen attaches to its view model's LiveData, each turning a
 * value into a UI change on PostDetailFragmentV2 or into a log line. Request outcomes arrive as
 * Resource values and are split by status: success updates the screen, error shows a snackbar or
 * is only logged, and loading toggles a progress indicator. The results nobody waits for share
 * LoggedResultObserver, which logs failures only while at least one logger is registered.
 */
package com.garreno.app.ui.main.community.post_detail_v2

import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.logging.LogRegistry
import com.garreno.app.R
import com.garreno.app.api.Resource
import com.garreno.persistence.model.Post
import com.garreno.persistence.model.PostComment
import com.google.android.material.snackbar.Snackbar

/** Hands each value on to observer. */
class LiveDataObserver<T>(private val observer: Observer<T>) : Observer<T> {
    override fun onChanged(value: T) = observer.onChanged(value)
}

/** Results nobody on the screen waits for (the count changed already): a failure is logged. */
open class LoggedResultObserver<T>(private val what: String) : Observer<Resource<T>> {
    override fun onChanged(value: Resource<T>) {
        // Nothing is built or logged unless a logger exists; a failure with no error object logs
        // "null" as its message.
        if (value.status == Resource.Status.ERROR && LogRegistry.getLoggerCount() > 0) LogRegistry.log("$what failed: ${value.error?.message}")
    }
}

/**
 * Each object is a single shared instance; they differ only in the label put before "failed".
 */
object LikeResultObserver : LoggedResultObserver<Post>("like")
object UnlikeResultObserver : LoggedResultObserver<Post>("unlike")
object ShareResultObserver : LoggedResultObserver<Post>("share")
object ReportResultObserver : LoggedResultObserver<Unit>("report")
object TrackingResultObserver : LoggedResultObserver<Post>("view")

/** The loaded post replaces the one the screen was opened with; a failure says so. */
class PostResultObserver(private val fragment: PostDetailFragmentV2) : Observer<Resource<Post>> {
    override fun onChanged(value: Resource<Post>) {
        when (value.status) {
            // A success without data changes nothing, and loading states are ignored here.
            Resource.Status.SUCCESS -> value.data?.let { fragment.setPost(it) }
            Resource.Status.ERROR -> errorSnackbar(fragment.binding.recycler, "Ops, algo deu errado. Tente novamente.")
            else -> {}
        }
    }
}

class PostLoadingObserver(private val fragment: PostDetailFragmentV2) : Observer<Boolean> {
    /**
     * true shows the screen's loading state, false hides it.
     */
    override fun onChanged(value: Boolean) = if (value) fragment.showLoading() else fragment.hideLoading()
}

class CommentsLoadingObserver(private val fragment: PostDetailFragmentV2) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        // Only the start of a load is logged, with the post id, or "null" when no post is set.
        if (value && LogRegistry.getLoggerCount() > 0) LogRegistry.log("loading comments of ${fragment.getPost()?.id}")
    }
}

/** The popup says whom the comment answers. */
class ReplyTargetObserver(private val fragment: PostDetailFragmentV2) : Observer<PostComment?> {
    override fun onChanged(value: PostComment?) {
        // A null target means a plain comment, so the hint returns to the default text.
        fragment.binding.commentPopup.input.text.hint =
            if (value == null) "Escreva um comentário" else "Responder a ${value.appuser?.name.orEmpty()}"
    }
}

/** A comment to edit puts its text in the popup. */
class EditTargetObserver(private val fragment: PostDetailFragmentV2) : Observer<PostComment?> {
    override fun onChanged(value: PostComment?) {
        // A null target leaves the input's current text as it is.
        value?.let { fragment.binding.commentPopup.input.text.setText(it.content.orEmpty()) }
    }
}

/** kind 0: an edited comment (shown in place, and the popup closes); kind 2: an error message. */
class EditAndErrorObserver(private val fragment: PostDetailFragmentV2, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Kind 2 expects a String; any other kind, not only 0, reads the value as a Resource.
        if (kind == 2) {
            (value as? String)?.let { errorSnackbar(fragment.binding.recycler, it) }
            return
        }
        // Values that are not Resources are dropped.
        val result = value as? Resource<*> ?: return
        val progress = fragment.binding.commentPopup.progress
        when (result.status) {
            Resource.Status.LOADING -> progress.show()
            Resource.Status.SUCCESS -> {
                progress.hide()
                (result.data as? PostComment)?.let { fragment.replaceComment(it) }
                // The popup closes after the comment is swapped in place, and also when the data
                // is not a PostComment.
                fragment.hideCommentInput()
            }
            // An error only stops the progress; this branch does not show its text.
            Resource.Status.ERROR -> progress.hide()
        }
    }
}

/**
 * Shows a short snackbar over view, with its background tinted in the app's error color.
 */
internal fun errorSnackbar(view: View, text: String) = Snackbar.make(view, text, Snackbar.LENGTH_SHORT).apply {
    this.view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.error_background))
}.show()
