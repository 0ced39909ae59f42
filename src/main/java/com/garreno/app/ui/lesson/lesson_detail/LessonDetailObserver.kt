/*
 * Acts as one Observer type reused for many lesson-detail LiveData sources, where the integer kind
 * fixed at construction decides how each incoming value is cast and which fragment or binding
 * updates follow. Kind 0 takes download items, kind 1 a count, and kind 2 and any kind outside 0
 * to 11 take a comment for the popup. Kinds 3 to 11 take Resource results for favoriting,
 * unfavoriting, two comment-list sources, sending a comment, lesson access, fetching a comment,
 * replying and editing. Incoming values are cast with as, so pairing a kind with the wrong source
 * throws ClassCastException. Every branch reads or writes fragment state such as binding,
 * currentDownloadItem, the lesson and viewModel.loading, so it relies on the fragment's view
 * existing when a value arrives.
 */
package com.garreno.app.ui.lesson.lesson_detail

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.garreno.app.R
import com.garreno.app.api.Resource.Status
import lessondetail.LessonDetailRunnable
import lessondetail.LessonDetailAdapter.FavoriteRequestState
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.LessonDetailItem
import com.garreno.persistence.model.PostComment
import com.google.android.material.snackbar.Snackbar
import com.garreno.app.api.Resource
import extensions.loadImage

/**
 * Observer for the lesson detail screen; [kind] selects which source it handles.
 */
@Suppress("UNCHECKED_CAST")
class LessonDetailObserver(
    private val fragment: LessonDetailFragment,
    private val kind: Int
) : Observer<Any?> {

    override fun onChanged(data: Any?) {
        when (kind) {
            0 -> {
                // Only the List type is checked at runtime. Element types are not checked.
                data as List<DownloadItem>
                // With no stored download, a placeholder item with download_status -1 is used, so
                // currentDownloadItem is never null after this.
                fragment.currentDownloadItem = if (data.isNotEmpty()) data[0] else DownloadItem(download_status = -1)
                // The adapter always gets exactly one item. The lesson is copied, so later
                // in-place changes to the fragment's lesson, such as the favorite flag, do not
                // alter the item already submitted.
                fragment.getAdapter()?.submitList(
                    listOf(
                        LessonDetailItem(
                            lesson = fragment.getLesson().copy(),
                            downloadItem = fragment.currentDownloadItem
                        )
                    )
                )
                // This runs after submitList, so the fragment sees the updated
                // currentDownloadItem.
                fragment.onDownloadItemLoaded()
            }
            1 -> {
                // The cast is unchecked, so a null or non-Int value throws here.
                fragment.updateCount(data as Int)
            }
            2 -> {
                updateCommentPopup(data as PostComment?)
            }
            3, 4, 5, 6, 7, 8, 9, 10, 11 -> {
                handleResource(data as Resource<*>)
            }
            else -> {
                // Kinds outside 0 to 11 also reach the popup, where they take the branch that
                // fills the comment input, because only kind 2 is handled separately there.
                updateCommentPopup(data as PostComment?)
            }
        }
    }

    /**
     * Kind 2 shows or hides the reply banner for the comment being answered. Every other kind that
     * reaches here loads an existing comment's text into the input, shows the input container and
     * hides the reply banner. In both branches a null value only hides the matching container.
     */
    private fun updateCommentPopup(data: PostComment?) {
        val binding = fragment.binding
        when (kind) {
            2 -> {
                if (data == null) {
                    binding.commentPopup.replyContainer.visibility = View.GONE
                } else {
                    binding.commentPopup.replyContainer.visibility = View.VISIBLE
                    binding.commentPopup.replyingToText.text = "Respondendo ${data.appuser?.name}"
                    binding.commentPopup.replyUserName.text = data.appuser?.name.toString()
                    binding.commentPopup.replyCommentText.text = data.comment
                    binding.commentPopup.commentUserAvatarReply.loadImage(
                        data.appuser?.image.toString(),
                        placeholder = R.drawable.placeholder_avatar
                    )
                }
            }
            else -> {
                if (data == null) {
                    binding.commentPopup.commentContainer.visibility = View.GONE
                } else {
                    // A null comment counts as length 0 and leaves the input empty, so no selection
                    // is set.
                    val length = data.comment?.length ?: 0
                    binding.commentPopup.commentInput.text.setText(data.comment.orEmpty())
                    if (length > 0) binding.commentPopup.commentInput.text.setSelection(length)
                    binding.commentPopup.commentContainer.visibility = View.VISIBLE
                    binding.commentPopup.replyContainer.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Each Resource kind reacts to its own status. Most ERROR branches act only when the resource
     * carries an error. The LOADING branches of kinds 5, 6 and 9 set viewModel.loading to false,
     * which closes the gate that CommentsScrollListener checks before paging.
     */
    private fun handleResource(resource: Resource<*>) {
        val binding = fragment.binding
        when (kind) {
            // Kind 3 handles adding the favorite. LOADING puts the adapter's favorite control into
            // LOADING. SUCCESS with data marks the lesson and its stored download as favorite.
            // ERROR with an error payload returns the control to NORMAL and shows an error
            // snackbar over the recycler.
            3 -> {
                when (resource.status) {
                    Status.LOADING -> {
                        fragment.getAdapter()?.updateFavoriteState(FavoriteRequestState.LOADING)
                    }
                    Status.SUCCESS -> {
                        if (resource.data != null) {
                            // This updates the fragment's lesson in place. The copy held by the
                            // adapter keeps its old flag.
                            fragment.getLesson().favorite = true
                            fragment.viewModel.updateDownloadFavorite(
                                fragment.requireContext(),
                                fragment.currentDownloadItem,
                                true
                            )
                            // The loading state ends in FAVORITE, which redraws item 0, the only
                            // item the adapter holds, 500 ms later on the main looper.
                            Handler(Looper.getMainLooper()).postDelayed(LessonDetailRunnable(fragment, 0), 500)
                        }
                    }
                    Status.ERROR -> {
                        if (resource.error != null) {
                            fragment.getAdapter()?.updateFavoriteState(FavoriteRequestState.NORMAL)
                            val root = binding.recycler
                            Snackbar.make(root, "Ops, algo deu errado. Tente novamente.", Snackbar.LENGTH_SHORT).apply {
                                view.setBackgroundColor(ContextCompat.getColor(root.context, R.color.error))
                                show()
                            }
                        }
                    }
                    else -> {}
                }
            }
            // Kind 4 mirrors kind 3 for removing the favorite. On SUCCESS it sets NORMAL
            // immediately instead of through a delayed runnable. On ERROR it sets INITIAL_FAVORITE
            // and shows the snackbar on the binding root.
            4 -> {
                when (resource.status) {
                    Status.LOADING -> {
                        fragment.getAdapter()?.updateFavoriteState(FavoriteRequestState.LOADING)
                    }
                    Status.SUCCESS -> {
                        if (resource.data != null) {
                            fragment.getLesson().favorite = false
                            fragment.viewModel.updateDownloadFavorite(
                                fragment.requireContext(),
                                fragment.currentDownloadItem,
                                false
                            )
                            fragment.getAdapter()?.updateFavoriteState(FavoriteRequestState.NORMAL)
                        }
                    }
                    Status.ERROR -> {
                        if (resource.error != null) {
                            fragment.getAdapter()?.updateFavoriteState(FavoriteRequestState.INITIAL_FAVORITE)
                            val root = binding.root
                            Snackbar.make(root, "Ops, algo deu errado. Tente novamente.", Snackbar.LENGTH_SHORT).apply {
                                view.setBackgroundColor(ContextCompat.getColor(root.context, R.color.error))
                                show()
                            }
                        }
                    }
                    else -> {}
                }
            }
            // Kind 5 receives a comment list. A non-empty result calls showCommentsLoading before
            // setComments, an empty list still goes to setComments, and data that is not an
            // ArrayList is ignored.
            5 -> {
                when (resource.status) {
                    Status.SUCCESS -> {
                        val comments = resource.data as? ArrayList<PostComment?>
                        if (comments != null) {
                            if (comments.isNotEmpty()) {
                                fragment.showCommentsLoading()
                            }
                            fragment.setComments(comments)
                        }
                    }
                    // Closing the gate here stops scrolling from requesting another page while
                    // this one is pending.
                    Status.LOADING -> fragment.viewModel.loading.value = false
                    else -> {}
                }
            }
            // Kind 6 also receives comment lists. Unlike kind 5, it hides the comments loading
            // view on LOADING, and on any ERROR it shows the error state and a snackbar, even when
            // there is no error payload.
            6 -> {
                when (resource.status) {
                    Status.SUCCESS -> {
                        val comments = resource.data as? ArrayList<PostComment?>
                        if (comments != null) {
                            fragment.setComments(comments)
                        }
                    }
                    Status.LOADING -> {
                        fragment.hideCommentsLoading()
                        fragment.viewModel.loading.value = false
                    }
                    Status.ERROR -> {
                        fragment.showCommentsError()
                        val root = binding.recycler
                        Snackbar.make(root, "Não foi possível carregar os comentários", Snackbar.LENGTH_SHORT).apply {
                            view.setBackgroundColor(ContextCompat.getColor(root.context, R.color.error))
                            show()
                        }
                    }
                    else -> {}
                }
            }
            // Kind 7 handles the result of sending a comment. SUCCESS shows the comments loading
            // view, adds the comment with the id of the currently selected comment (null if none
            // is selected) and closes the popup. LOADING starts the input's progress.
            7 -> {
                when (resource.status) {
                    Status.SUCCESS -> {
                        val comment = resource.data as? PostComment
                        if (comment != null) {
                            fragment.showCommentsLoading()
                            // The selected comment is read at the moment of success, not when the
                            // comment was sent.
                            fragment.addComment(comment, fragment.getSelectedComment().value?.id)
                            fragment.hideCommentPopup()
                        }
                    }
                    Status.LOADING -> {
                        binding.commentPopup.commentInput.startLoading()
                    }
                    Status.ERROR -> {
                        val errorMsg = resource.error
                        if (errorMsg != null) {
                            binding.commentPopup.commentInput.hideProgress()
                            // A status of 406 closes the popup without a snackbar. Any other code,
                            // including a null one, shows the error snackbar inside the popup.
                            if (errorMsg.statusCode?.toInt() == 406) {
                                fragment.hideCommentPopup()
                            } else {
                                val root = binding.commentPopup.root
                                Snackbar.make(root, "Ops, algo deu errado. Tente novamente.", Snackbar.LENGTH_SHORT).apply {
                                    view.setBackgroundColor(ContextCompat.getColor(root.context, R.color.error))
                                    show()
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
            // Kind 8 calls showLockedContent when the loaded lesson's can_access is true or
            // missing. Only an explicit false, or a missing lesson, skips it. For example, action
            // = null gives null != false, so the content is shown.
            8 -> {
                if (resource.status == Status.SUCCESS) {
                    val data = resource.data as? Lesson
                    if (data != null && data.action?.can_access != false) {
                        fragment.showLockedContent()
                    }
                } else if (resource.status == Status.ERROR) {
                    val errorMsg = resource.error
                }
            }
            // Kind 9 loads a fetched comment into the popup on SUCCESS and closes the paging gate
            // on LOADING.
            9 -> {
                when (resource.status) {
                    Status.SUCCESS -> {
                        val comment = resource.data as? PostComment
                        if (comment != null) {
                            fragment.updateCommentPopup(comment)
                        }
                    }
                    Status.LOADING -> {
                        fragment.viewModel.loading.value = false
                    }
                    Status.ERROR -> {
                        val errorMsg = resource.error
                    }
                    else -> {}
                }
            }
            // Kind 10 handles a reply. On SUCCESS with any data, it passes the fragment's current
            // comment value, not the returned data, to setReplyComment and closes the popup. If
            // that value is null, nothing changes.
            10 -> {
                when (resource.status) {
                    Status.SUCCESS -> {
                        if (resource.data != null) {
                            val reply = fragment.getCommentLiveData().value
                            if (reply != null) {
                                fragment.setReplyComment(reply)
                                fragment.hideCommentPopup()
                            }
                        }
                    }
                    Status.ERROR -> {
                        binding.commentPopup.commentInput.startLoading()
                        if (resource.error != null) {
                            binding.commentPopup.commentInput.hideProgress()
                            val root = binding.commentPopup.root
                            Snackbar.make(root, "Ops, algo deu errado. Tente novamente.", Snackbar.LENGTH_SHORT).apply {
                                view.setBackgroundColor(ContextCompat.getColor(root.context, R.color.error))
                                show()
                            }
                        }
                    }
                    Status.LOADING -> {
                        binding.commentPopup.commentInput.startLoading()
                    }
                    else -> {}
                }
            }
            else -> {
                when (resource.status) {
                    Status.SUCCESS -> {
                        val editedComment = resource.data as? PostComment
                        if (editedComment != null) {
                            val existing = fragment.getCommentLiveData().value
                            val updated = existing?.copy(comment = editedComment.comment)
                            if (updated != null) {
                                fragment.editComment(updated)
                                fragment.hideCommentPopup()
                            }
                        }
                    }
                    Status.ERROR -> {
                        binding.commentPopup.commentInput.startLoading()
                        val errorMsg = resource.error
                        if (errorMsg != null) {
                            binding.commentPopup.commentInput.hideProgress()
                            if (errorMsg.statusCode?.toInt() == 406) {
                                fragment.hideCommentPopup()
                            } else {
                                val root = binding.commentPopup.root
                                Snackbar.make(root, "Ops, algo deu errado. Tente novamente.", Snackbar.LENGTH_SHORT).apply {
                                    view.setBackgroundColor(ContextCompat.getColor(root.context, R.color.error))
                                    show()
                                }
                            }
                        }
                    }
                    Status.LOADING -> {
                        binding.commentPopup.commentInput.startLoading()
                    }
                    else -> {}
                }
            }
        }
    }
}
