/*
 * Reacts to the tag-loading Resource stream for CreatePostFragment. Loading shows an overlay;
 * success stores the usable tags in the view model and toggles the tag input; failure shows an
 * error snackbar and schedules TagsErrorRunnable.
 */
package com.garreno.app.ui.main.community.create_post

import com.garreno.app.R

import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.garreno.app.api.Resource.Status
import com.garreno.persistence.model.CommunityTag
import com.google.android.material.snackbar.Snackbar
import com.garreno.app.api.Resource
import tasks.TagsErrorRunnable

class CreatePostStateObserver(
    private val fragment: CreatePostFragment
): Observer<Resource<*>> {
    override fun onChanged(value: Resource<*>) {
        val t = value
        when (t.status) {
            Status.LOADING -> fragment.binding.loadingLayout
                .root.setVisibility(View.VISIBLE)
            Status.SUCCESS -> {
                // Null data returns at once, leaving the loading overlay visible.
                var responseList = t.data as ArrayList<CommunityTag>? ?: return
                if (!fragment.session().isAdmin()) {
                    // Non-admins keep only tags whose users_can_post is exactly true. For example,
                    // tags flagged true, false and null leave just the first.
                    responseList = ArrayList(responseList.filter { it.users_can_post == true })
                }
                fragment.viewModel.setTags(ArrayList(responseList))
                fragment.binding.tagInput
                    .setVisibility(if (fragment.viewModel.getTags().isNullOrEmpty()) View.GONE else View.VISIBLE)
                fragment.binding.loadingLayout.root.setVisibility(View.GONE)
            }
            Status.ERROR -> {
                val view = fragment.binding.loadingLayout.root
                val snackbar = Snackbar
                    .make(view, "Ops, algo deu errado. Tente novamente mais tarde", Snackbar.LENGTH_SHORT)
                snackbar.view.setBackgroundColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.error
                    )
                )
                snackbar.show()
                // Runs the runnable 1500 ms later on the fragment's handler. This branch does not
                // hide the loading overlay itself.
                fragment.mainHandler.postDelayed(TagsErrorRunnable(fragment), 1500)
            }
        }
    }
}
