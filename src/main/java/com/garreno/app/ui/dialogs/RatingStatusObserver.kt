package com.garreno.app.ui.dialogs

import androidx.lifecycle.Observer
import com.garreno.app.api.Resource
import com.garreno.persistence.model.Rating
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult

/**
 * Closes the dialog with the saved rating on success, shows the loading layout while
 * loading and closes the dialog without a rating on error.
 */
internal class RatingStatusObserver(private val fragment: RatingDialogFragment) : Observer<Resource<*>?> {

    override fun onChanged(resource: Resource<*>?) {
        // Emissions are assumed non-null; a null value throws here.
        when (resource!!.status) {
            Resource.Status.SUCCESS -> {
                // A success without data hides the loading layout and leaves the dialog open.
                val finalRating = (resource.data as Rating?) ?: return run { fragment.binding.loadingLayout.root.visibility = View.GONE }
                fragment.setFragmentResult(
                    "request_key_lesson_rating",
                    bundleOf(
                        "rating" to finalRating,
                        "is_force_rating" to fragment.args.isForceRating
                    )
                )
                fragment.navigator().close()
            }

            Resource.Status.LOADING -> fragment.binding.loadingLayout.root.visibility = View.VISIBLE

            Resource.Status.ERROR -> {
                // An error closes the dialog exactly as the close button does, without a rating.
                RatingDialogFragment.submitRating(fragment)
            }
        }
    }
}
