/*
 * Turns Resource updates from the post detail view model into changes on the fragment. The kind
 * picks the stream: 0 is comment pages, 1 a created comment or reply, 2 a deleted comment, and any
 * other value reply pages. Success data is cast to the type that kind expects, so each observer
 * must be registered on a matching stream. Loading in kinds 0, 2 and replies clears the view
 * model's load-more flag, which stops CommentsScrollListener from requesting pages meanwhile.
 * Errors show a snackbar with the error background color.
 */
package com.garreno.app.ui.main.community.post_detail_v2

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.garreno.app.R
import com.garreno.app.api.Resource.Status
import com.garreno.persistence.model.ErrorResponse
import com.garreno.persistence.model.PostComment
import com.google.android.material.snackbar.Snackbar
import app.logging.LogRegistry
import com.garreno.app.api.Resource

class PostDetailObserver<T : Any>(private val fragment: PostDetailFragmentV2, private val kind: Int) : Observer<Resource<T>> {

    override fun onChanged(value: Resource<T>) {
        when (kind) {
            // comments
            0 -> {
                when (value.status) {
                    Status.SUCCESS -> {
                        // Null data returns at once, with no change to the list or the flag.
                        val list = value.data as ArrayList<PostComment>? ?: return
                        fragment.appendCommentsPage(list)
                    }

                    Status.LOADING -> {
                        // A loading row goes at the list end, and the flag is cleared while this
                        // page is in flight.
                        fragment.addLoadingItem()
                        fragment.viewModel.canLoadMore().value = false
                    }

                    Status.ERROR -> {
                        // The loading row is removed, but this branch leaves the load-more flag
                        // false.
                        fragment.removeLoadingItem()
                        val loadingLayout = fragment.binding.loadingLayout
                        val snackbar = Snackbar.make(loadingLayout, "Não foi possível carregar os comentários", Snackbar.LENGTH_SHORT)
                        snackbar.view.setBackgroundColor(ContextCompat.getColor(loadingLayout.context, R.color.error_background))
                        snackbar.show()
                    }

                    else -> {

                    }
                }
            }
            // created comment or reply
            1 -> {
                when (value.status) {
                    Status.SUCCESS -> {

                        val item = value.data as PostComment? ?: return
                        // The reply target is read at this moment. Its id places the new item
                        // under that comment; null places it at top level.
                        fragment.addHeaderAdapter()
                        val replyingTo = fragment.replyTarget.value
                        fragment.addCommentOrReply(item, replyingTo?.id)
                        fragment.hideCommentInput()
                        // The post's count goes up by one, with null taken as 0: null becomes 1
                        // and 4 becomes 5.
                        fragment.getPost()?.run {
                            comments_count = (comments_count ?: 0) + 1
                        }
                        // A copy gives the header adapter a new instance in place of the one just
                        // mutated.
                        fragment.postAdapter?.submitList(listOf(fragment.getPost()?.copy()))
                    }

                    Status.ERROR -> {
                        // An error without an ErrorResponse body, as a network failure gives,
                        // gets the retry snackbar.
                        val errorBase: ErrorResponse? = value.error
                        // Progress is hidden before the status check, so it stops in both
                        // branches.
                        fragment.binding.commentPopup.progress.hide()
                        when (errorBase?.statusCode) {
                            // A 406 status closes the comment input with no message. Any other
                            // code shows the retry snackbar.
                            406 -> {
                                fragment.hideCommentInput()
                            }
                            else -> {
                                val root = fragment.binding.commentPopup.root
                                val snackbar = Snackbar.make(root, "Ops, algo deu errado. Tente novamente.", Snackbar.LENGTH_SHORT)
                                snackbar.view.setBackgroundColor(ContextCompat.getColor(root.context, R.color.error_background))
                                snackbar.show()
                            }
                        }

                    }

                    Status.LOADING -> {
                        // Unlike the other kinds, loading here leaves the load-more flag alone and
                        // only shows the popup's progress.
                        fragment.binding.commentPopup.progress.show()
                    }

                    else -> {}
                }
            }

            // deleted comment
            2 -> {
                when (value.status) {
                    Status.SUCCESS -> {
                        val data = value.data as PostComment? ?: return
                        // The removed comment comes back as data and is taken out of the
                        // fragment's list.
                        fragment.removeComment(data)
                    }

                    Status.LOADING -> {

                        // Paging is paused while the delete runs. Of this kind's branches, only
                        // the error branch sets the flag back to true.
                        fragment.viewModel.canLoadMore().value = false

                    }

                    Status.ERROR -> {
                        // The pages may load again, and the user is told the delete failed.
                        fragment.viewModel.canLoadMore().value = true
                        val loadingLayout = fragment.binding.loadingLayout
                        val snackbar = Snackbar.make(loadingLayout, "Ops, algo deu errado. Tente novamente.", Snackbar.LENGTH_SHORT)
                        snackbar.view.setBackgroundColor(ContextCompat.getColor(loadingLayout.context, R.color.error_background))
                        snackbar.show()
                    }

                    else -> {}
                }
            }

            // replies
            else -> {

                when (value.status) {
                    Status.SUCCESS -> {
                        val list = value.data as ArrayList<PostComment>? ?: return
                        if (list.isNotEmpty()) {
                            // The header adapter is added only when the page has replies. An empty
                            // page still goes through appendCommentsPage.
                            fragment.addHeaderAdapter()
                        }
                        fragment.appendCommentsPage(list)
                        // The message string is built only when a logger is registered.
                        if (LogRegistry.getLoggerCount() > 0) {
                            LogRegistry.log("total comments = ${fragment.getCommentAdapter()?.itemCount}")
                        }
                    }

                    Status.LOADING -> {
                        // The load-more flag is cleared, but no loading row is added, unlike kind
                        // 0.
                        fragment.viewModel.canLoadMore().value = false
                    }

                    // Neither the loading row nor the load-more flag is touched here.
                    Status.ERROR -> {
                        val loadingLayout = fragment.binding.loadingLayout
                        val snackbar = Snackbar.make(loadingLayout, "Não foi possível carregar os comentários", Snackbar.LENGTH_SHORT)
                        snackbar.view.setBackgroundColor(ContextCompat.getColor(loadingLayout.context, R.color.error_background))
                        snackbar.show()
                    }

                    else -> {}
                }
            }
        }

    }

}
